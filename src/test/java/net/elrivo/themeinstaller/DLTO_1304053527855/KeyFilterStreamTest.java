/*
 * Checks that KeyFilterOutputStream and KeyFilterInputStream undo each other with the same key
 * over 10000 random bytes written and read in uneven chunks, and that both refuse a null key or an
 * empty one.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

public class KeyFilterStreamTest {
	private final byte[] mKey = "themelauncher".getBytes();

	@Test
	public void roundTripInAnyChunks() throws IOException {
		byte[] data = new byte[10000];
		new Random(7).nextBytes(data);

		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		KeyFilterOutputStream out = new KeyFilterOutputStream(encoded, mKey);
		out.write(data[0]);
		out.write(data, 1, 4999);	// over the 4 KiB buffer
		out.write(data, 5000, 5000);
		out.close();
		// The key is 13 bytes, so byte 20 must be XORed with key byte 20 % 13 = 7; byte 20 lies in
		// the second write, so the key position carries on across write calls.
		assertEquals((byte) (data[20] ^ mKey[20 % mKey.length]), encoded.toByteArray()[20]);

		KeyFilterInputStream in = new KeyFilterInputStream(new ByteArrayInputStream(encoded.toByteArray()), mKey);
		byte[] decoded = new byte[data.length];
		decoded[0] = (byte) in.read();
		int n = 1;
		// Reads at most 777 bytes at a time and stops on a count of 0 or less; once n reaches
		// 10000 the requested length is 0.
		for(int count; (count = in.read(decoded, n, Math.min(777, data.length - n))) > 0; ) {
			n += count;
		}
		assertEquals(-1, in.read());
		assertArrayEquals(data, decoded);
	}

	@Test
	public void refusesNullAndEmptyKeys() {
		assertThrows(NullPointerException.class, () -> new KeyFilterInputStream(new ByteArrayInputStream(mKey), null));
		assertThrows(IllegalArgumentException.class, () -> new KeyFilterInputStream(new ByteArrayInputStream(mKey), new byte[0]));
		assertThrows(NullPointerException.class, () -> new KeyFilterOutputStream(new ByteArrayOutputStream(), null));
		assertThrows(IllegalArgumentException.class, () -> new KeyFilterOutputStream(new ByteArrayOutputStream(), new byte[0]));
	}
}
