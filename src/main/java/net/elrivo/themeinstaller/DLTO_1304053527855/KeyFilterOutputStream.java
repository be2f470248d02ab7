/*
 * Wraps an output stream and XORs each byte written with a key byte picked by its stream position,
 * cycling through the key, so KeyFilterInputStream with the same key restores the data. Array
 * writes pass through a fixed 4 KB scratch buffer, leaving the caller's array unchanged.
 */
package net.elrivo.themeinstaller.DLTO_1304053527855;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class KeyFilterOutputStream extends FilterOutputStream {
	private static final int INTERNAL_BUFFER_SIZE = 4 * 1024;
	
	private long mCurrentPosition = 0;
	private byte[] mInternalBuffer = new byte[INTERNAL_BUFFER_SIZE];
	private final byte[] mKey;
	
	public KeyFilterOutputStream(OutputStream out, byte[] key) {
		super(out);
		
		if(key == null) {
			throw new NullPointerException("key argument must be non-null");
		}
		if(key.length == 0) {
			throw new IllegalArgumentException(
				"key argument must have at least 1 item");
		}
		
		mKey = key.clone();
	}

	private byte getKeyOnPos(long position) {
		return mKey[(int)(position % mKey.length)];
	}
	
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		// Larger writes are split into 4096-byte pieces plus a remainder, e.g. 10000 bytes as
		// 4096, 4096, 1808, so each fits the scratch buffer; the position still advances in order.
		if(count > INTERNAL_BUFFER_SIZE) {
			// split up into smaller chunks
			int newBufferPos = 0;
			
			while( (count - newBufferPos) > INTERNAL_BUFFER_SIZE) {
				write(buffer, offset + newBufferPos, INTERNAL_BUFFER_SIZE);
				newBufferPos += INTERNAL_BUFFER_SIZE;
			}
			
			write(buffer, offset + newBufferPos, count - newBufferPos);
		} else {
			for(int i = 0; i < count; i++) {
				mInternalBuffer[i] = (byte)(buffer[offset + i] ^ getKeyOnPos(mCurrentPosition++));
			}
			
			out.write(mInternalBuffer, 0, count);
		}
	}

	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	public void write(int oneByte) throws IOException {
		oneByte ^= getKeyOnPos(mCurrentPosition++);
		out.write(oneByte);
	}



}
