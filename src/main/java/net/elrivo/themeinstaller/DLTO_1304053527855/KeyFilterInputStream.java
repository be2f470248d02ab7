/*
 * Wraps an input stream and XORs each byte read with a key byte chosen by its stream position,
 * cycling through the key; with the same key it reverses KeyFilterOutputStream.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyFilterInputStream extends FilterInputStream {

	private long mCurrentPosition = 0;
	private final byte[] mKey;
	
	public KeyFilterInputStream(InputStream in, byte[] key) {
		super(in);
		
		if(key == null) {
			throw new NullPointerException("key argument must be non-null");
		}
		if(key.length == 0) {
			throw new IllegalArgumentException(
				"key argument must have at least 1 item");
		}
		
		// Copies the key so later changes to the caller's array do not alter decoding.
		mKey = key.clone();
	}

	private byte getKeyOnPos(long position) {
		// Key index wraps: with a 3-byte key, position 7 uses key[1].
		return mKey[(int)(position % mKey.length)];
	}

	public boolean markSupported() {
		return false;
	}

	public int read() throws IOException {
		int ret = in.read();
		
		if(ret == -1) {
			return ret;
		}
		
		// Masks to 0..255 so a decoded byte is never mistaken for the -1 end-of-stream value.
		return (getKeyOnPos(mCurrentPosition++) ^ ret) & 0xFF;
	}

	public int read(byte[] buffer, int offset, int count) throws IOException {
		int readCount = in.read(buffer, offset, count);

		if(readCount != -1) {
			for(int i = 0; i < readCount; i++) {
				buffer[offset + i] = (byte)(buffer[offset + i] ^ getKeyOnPos(mCurrentPosition++));
			}
		}
		
		return readCount;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public long skip(long byteCount) throws IOException {
		mCurrentPosition += byteCount;
		return super.skip(byteCount);
	}

}
