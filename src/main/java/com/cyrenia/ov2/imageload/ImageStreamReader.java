/*
 * Reads a fixed number of bytes from an image stream into an array and caches it, so later readAll
 * calls return the same array. The constructor marks a markable stream and reads an unmarkable one
 * to the end at once. release closes the stream and drops the cache. A lock shared by all
 * instances lets only one thread copy bytes at a time.
 */
package com.cyrenia.ov2.imageload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

final class ImageStreamReader {
	private File file = null;
	private InputStream stream = null;
	private FileInputStream fileStream = null;
	private int length = 0;
	private int position = 0;
	private byte[] cachedBytes = null;
	private static Object readLock = new Object();

	/**
	 * @param length
	 *            InputStreamから読み込むバイト数です。
	 */
	public ImageStreamReader(File file, InputStream stream, int length) {
		this.file = file;
		this.length = length;
		this.stream = stream;
		if (this.stream instanceof FileInputStream) {
			this.fileStream = (FileInputStream) stream;
			this.fileStream.mark(0x10000);
		} else if (this.stream.markSupported()) {
			this.stream.mark(0x10000);
		} else {
			// An unmarkable stream is consumed here, once, and readAll later returns this cached
			// array.
			this.cachedBytes = readAll();
		}
	}

	/**
	 * 読み込み済みのストリームを開放します。
	 * 
	 */
	private void closeStream() {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (IOException ex) {
			}
			this.stream = null;
			this.fileStream = null;
		}
	}

	/**
	 * ストリームを閉じ、保持しているデータを破棄します。
	 * 
	 */
	public final void release() {
		closeStream();
		this.cachedBytes = null;
		this.file = null;
	}

	/**
	 * リセット可能なとき、ストリームの先頭になるようにリセットします。<br>
	 * 
	 * @return 成功した場合true
	 */
	private boolean resetStream(int offset) {
		// With no bytes to read there is nothing to rewind.
		if (this.length <= 0) {
			return false;
		}
		if (this.cachedBytes != null) {
			this.position = 0;
			return true;
		} else if (this.position <= 0) {
			try {
				this.stream.skip(0 - this.position);
			} catch (IOException ex) {
				return false;
			}
			this.position = 0;
			return true;
		}
		if (this.fileStream != null) {
			closeStream();
			try {
				this.stream = this.fileStream = new FileInputStream(this.file);
			} catch (FileNotFoundException ex) {
			}
		} else {
			if (this.stream.markSupported() == false) {
				return false;
			}
			try {
				this.stream.reset();
			} catch (IOException ex) {
			}
		}
		this.position = 0;
		try {
			this.stream.skip(this.position);
		} catch (IOException ex) {
			return false;
		}
		return true;
	}

	/**
	 * 読み込みを行います。<br>
	 */
	public final byte[] readAll() {
		if (this.cachedBytes != null) {
			return this.cachedBytes;
		}
		resetStream(0);
		BufferedInputStream reader = null;
		try {
			reader = new BufferedInputStream(this.stream, 65536);
			byte[] buffer = new byte[this.length];
			synchronized (readLock) {
				int offset = 0;
				// read may return fewer bytes than asked, so it loops; an early end of stream
				// leaves the tail zero, e.g. 600 bytes for length 1000 leave 400 zeros.
				while (offset < buffer.length) {
					int count = reader.read(buffer, offset, buffer.length - offset);
					if (count < 0) {
						break;
					}
					offset += count;
				}
			}
			this.cachedBytes = buffer;
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ee) {
			}
		}
		// If reading threw, no cache was set and null is returned.
		return this.cachedBytes;
	}
}
