/*
 * Writes a byte array to a file path, replacing any existing content, and reports success as a
 * boolean instead of throwing.
 */
package com.cyrenia.lang.io;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileSaver {
	
	private static int BUFFER_SIZE = 65536;
	
	@Override
	public final void finalize() {
	}
	
	/**
	 * Open and write errors are printed and make the result false; the finally block still closes
	 * both streams, and a failure while closing also makes it false.
	 */
	public static boolean writeBytes(byte[] data, String absPath) {
		boolean ret = true;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(absPath);			// write to file
			bos = new BufferedOutputStream(fos, BUFFER_SIZE);	// buffer the file stream
			bos.write(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		return ret;
	}

}
