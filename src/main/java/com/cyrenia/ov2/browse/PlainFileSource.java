/*
 * Serves ordinary files and folders from disk, showing only names that pass the extension filter.
 * A folder resolves to its first listed file. A regular file resolves to itself and lists its
 * filtered siblings. A path that is neither is rejected, so accepts, getLastModified, getLength
 * and openStream return false, -1 or null for it.
 */
package com.cyrenia.ov2.browse;

import com.cyrenia.imaging.ExtensionFilter;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 通常ファイルを扱うクラス
 */
public final class PlainFileSource implements FileSource {
	private ExtensionFilter listFilter = new ExtensionFilter(FileDialog.LOAD);

	@Override
	public boolean accepts(File f) {
		// Accepts any regular file, and any folder with at least one filtered entry.
		if (resolveFile(f) != null) {
			return true;
		}

		return false;
	}

	/**
	 * 最終変更日時を返す
	 */
	@Override
	public long getLastModified(File f) {
		File f2 = resolveFile(f);

		if (f2 == null) {
			return -1;
		}

		return f2.lastModified();
	}

	/**
	 * ファイルの最終更新時刻を配列で取得する
	 */
	@Override
	public long[] getModifiedTimes(File f0) {
		File[] list;

		// The times follow listFiles' order, so times[i] belongs to the i-th listed file.
		if ((list = listFiles(f0)) == null) {
			return null;
		}

		long[] modifiedTimes = new long[list.length];

		for (int i = 0; i < list.length; i++) {
			modifiedTimes[i] = list[i].lastModified();
		}

		return modifiedTimes;
	}

	/**
	 * 文件のサイズを取得する
	 */
	@Override
	public int getLength(File f) {
		File f2 = resolveFile(f);
		if (f2 == null) { return -1; }
		// File.length is a long and is narrowed to int here.
		return (int) f2.length();
	}

	@Override
	public void close() {
		//何もしない
	}

	@Override

	public  InputStream openStream(File f) {
		File file = resolveFile(f);
		if (file == null) {
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			is = null;
		}
		return is;
	}

	@Override
	public File resolveFile(File file) {
		if (file.isFile()) {
			return file;
		}

		File[] list;
		if ((list = listFiles(file)) != null && list.length > 0) {
			return list[0];
		}

		return null;
	}

	@Override
	public File[] listFiles(File file) {
		if (file.isDirectory()) {
			return file.listFiles(listFilter);
		} else if (file.isFile()) {
			// For a file, its siblings are listed, so the current file is part of its own listing.
			return file.getParentFile().listFiles(listFilter);
		} else {
			return null;
		}
	}
}
