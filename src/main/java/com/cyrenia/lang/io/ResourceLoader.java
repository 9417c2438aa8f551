package com.cyrenia.lang.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {
	
	private static int BUFFER_SIZE = 65536;
	
	@Override
	public final void finalize() {
	}

	/**
	 * Returns -1 when the resource is missing or its stream fails to close. The size comes from
	 * available().
	 */
	private static int contextLoaderSize(String absPath) {
		int itemSize = -1;
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		InputStream is = cl.getResourceAsStream(absPath);
		try {
			// A missing resource yields a null stream, so this NullPointerException is the
			// not-found path.
			itemSize = is.available();						// gets resource size
		}	 catch (NullPointerException e) {				// resource not found
		}	 catch (FileNotFoundException e) {
		} catch (IOException e) {}
		finally {
			try {										// we close the stream
				is.close();
			} catch (NullPointerException | IOException e) {
				itemSize = -1;
			}
		}
		return itemSize;
	}
	
	private static int systemLoaderSize(String absPath) {
		int itemSize = -1;
		InputStream is = ClassLoader.getSystemResourceAsStream(absPath);
		try {
			itemSize = is.available();						// gets resource size
		}	 catch (NullPointerException e) {				// resource not found
		}	 catch (FileNotFoundException e) {
		} catch (IOException e) {}
		finally {
			try {										// we close the stream
				is.close();
			} catch (NullPointerException | IOException e) {
				itemSize = -1;
			}
		}
		return itemSize;
	}
		
	/**
	 * Lookup order is the file system path, then the context class loader, then the system class
	 * loader. Returns -1 if none of them has the resource.
	 */
	private static int sizeOf(String absPath) {
		int itemSize = -1;
		File file = new File(absPath);						// we initiate it like a file
		itemSize = (int) file.length();						// gets the size
		// length() gives 0 for a missing file, so existence is checked separately; an existing
		// empty file keeps size 0.
		if (!file.exists())									// has it failed to find the file?
			itemSize = -1;
		// is it part of the JAR ?
		if (itemSize != -1) return itemSize;
		itemSize = contextLoaderSize(absPath);
		if (itemSize != -1) return itemSize;
		itemSize = systemLoaderSize(absPath);
		return itemSize;
	}
	
	private static InputStream openStream(String absPath) {
		// Only file system paths open here. For classpath-only resources this returns null, and
		// readBytes falls back to the class loaders.
		if (sizeOf(absPath) == -1) return null;
		FileInputStream fis = null;
		try {										// now let's see if we should open it as a file
			fis = new FileInputStream(absPath);					// try to open up a connection via file stream!
		} catch (FileNotFoundException e) {
			fis = null;
		}
		return fis;
	}
	
	public static byte[] readFile(File file) {
		return readBytes(file.getAbsolutePath());
	}
	
	public static byte[] readBytes(String absPath) {
		byte[] mainBuffer = null;					// our main byte array to load files to
		InputStream fis;							// stream which loads the file
		int itemSize = sizeOf(absPath);							// the size of the array we need to copy bytes into during this method
		if (itemSize == -1) return null;

		// is it a path(not inside JAR) ?
		String resource = absPath;
		// The fallbacks follow sizeOf's order, and each sizeOf call opens and closes the resource
		// again.
		if ((fis = openStream(absPath)) == null) {
			if (sizeOf(resource) == -1)
				fis = null;
			else
				fis = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		}
		if (fis == null) {
			if (sizeOf(resource) == -1)
				fis = null;
			else
				fis = ClassLoader.getSystemResourceAsStream(resource);
		}
	
		if (fis == null) return null;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(fis, BUFFER_SIZE);		// we open a buffered channel to the stream
			// The array is sized by the earlier lookup and filled by repeated read calls.
			byte[] temp = new byte[itemSize];
			int off = 0, n;
			while (off < itemSize && (n = bis.read(temp, off, itemSize - off)) != -1)
				off += n;
			mainBuffer = temp;						// only kept once the read has succeeded
		} catch (FileNotFoundException e) {
		}	 catch (IOException e) {
		}	 finally {
			try {
				if (bis != null) bis.close();
				// Closing the buffered stream also closes fis, so the second close has no further
				// effect.
				if (fis != null) fis.close();
			} catch (Exception e) { }
		}
		return mainBuffer;
	}
	
}
