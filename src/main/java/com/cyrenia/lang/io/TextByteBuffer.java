package com.cyrenia.lang.io;

import com.cyrenia.imaging2.GifDecoder;

public final class TextByteBuffer {
	private byte[] buffer;
	private int length;
	/**
	 * Shared by all empty buffers. It is never written to, because any non-empty write first
	 * allocates a new array.
	 */
	private static byte[] EMPTY = new byte[0];
	
	/**
	 * <p> Creates a new, empty TextByteBuffer.
	**/
	public TextByteBuffer() {
		this.buffer = EMPTY;
		this.length = 0;
	}
	
	/**
	 * <p> Creates and encodes a new TextByteBuffer.
	**/
	public TextByteBuffer(String initialData) {
		buffer = EMPTY;
		length = 0;
		byte[] bytes = GifDecoder.encodeString(initialData, "UTF-8");
		concat(bytes, 0, bytes.length);
	}
	
	/**
	 * <p> Copies bytes into this buffer at the given offset, growing it if needed.
	 * @param newBytes - Bytes to append
	 * @param offset - Offset in this buffer to write to
	 * @param length - Number of bytes to append
	**/
	private void concat(byte[] newBytes, int offset, int length) {
		// The array grows to exactly offset + length with no spare room, so every growing write
		// reallocates. For example, 4 bytes at offset 3 give a 7-byte array.
		int totLen = offset + length;
		if (this.length < totLen) {							// if we need to make it bigger
			if (this.length != totLen) {					// if we actually need to increase the size
				byte[] temp = new byte[totLen];				// create a new larger array
				System.arraycopy(buffer, 0, temp, 0, totLen > this.length ? this.length : totLen);		// copy bytes 
				buffer = null;								// assign old array to garbage collection
				buffer = temp;								// assign new, larger array
				this.length = totLen;						// increase length appropriately
			}
		}
		System.arraycopy(newBytes, 0, buffer, offset, length);	// append bytes
		totLen = newBytes.length;
	}

	public final String[] getLines() {
		// Copies only the written bytes, so the split sees exactly the buffer's content.
		byte[] temp = new byte[length];
		int length2 = length;
		int offset2 = 0;
		if (offset2 + length2 > length)
			length2 = length - offset2;
		System.arraycopy(buffer, offset2, temp, 0, length2);
		return GifDecoder.splitLines(temp);
	}
}
