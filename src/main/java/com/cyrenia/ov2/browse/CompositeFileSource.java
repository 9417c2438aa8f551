/*
 * Routes every file operation to one of two delegates: the zip-archive source is asked first, then
 * the plain-file source, and the first that accepts the path handles the call. Each public method
 * runs findSourceIndex again, so acceptance is re-checked per call, and choosing a delegate closes
 * the other one, which releases any archive the zip source had open. When neither delegate accepts
 * a path, methods return -1 or null.
 */
package com.cyrenia.ov2.browse;

import java.io.File;
import java.io.InputStream;

/**
 * 複合ファイル
 */
public final class CompositeFileSource implements FileSource {
	/**
	 * Order matters: index 0 (zip) wins over index 1 (plain), so a path inside an archive is never
	 * treated as a plain file.
	 */
	private FileSource[] sources = new FileSource[2];
	CompositeFileSource() {
		sources[0] = new ZipFileSource();
		sources[1] = new PlainFileSource();
	}

	@Override
	public boolean accepts(File file) {
		if (findSourceIndex(file) != -1) {
			return true;
		}
		return false;
	}

	@Override
	public long getLastModified(File file) {
		int idx = -1;
		if ((idx = findSourceIndex(file)) == -1) {
			return -1;
		}

		return sources[idx].getLastModified(file);
	}

	@Override
	public long[] getModifiedTimes(File file) {
		int idx = -1;
		if ((idx = findSourceIndex(file)) == -1) {
			return null;
		}

		return sources[idx].getModifiedTimes(file);
	}

	@Override
	public File[] listFiles(File file) {
		int idx = -1;
		if ((idx = findSourceIndex(file)) == -1) {
			return null;
		}

		return sources[idx].listFiles(file);
	}

	@Override
	public File resolveFile(File file) {
		int idx = -1;
		if ((idx = findSourceIndex(file)) == -1) {
			return null;
		}

		return sources[idx].resolveFile(file);
	}

	@Override
	public int getLength(File file) {
		int idx = -1;

		if ((idx = findSourceIndex(file)) == -1) {
			return -1;
		}

		return sources[idx].getLength(file);
	}

	@Override
	public void close() {
		for (int i = 0; i < sources.length; i++) {
			sources[i].close();
		}
	}

	@Override
	public InputStream openStream(File file) {
		int idx = -1;
		if ((idx = findSourceIndex(file)) == -1) {
			return null;
		}

		return sources[idx].openStream(file);
	}

	/**
	 * ソースのインデックスを返す
	 */
	private int findSourceIndex(File file) {
		int idx = 0;
		//ファイルを処理できるソースを探す
		for (idx = 0; idx < sources.length; idx++) {
			if (sources[idx].accepts(file)) {
				break;
			}
		}


		if (idx == sources.length) {
			return -1;
		}

		//処理に必要でないソースを閉じる
		int idx2 = idx;

		for (int j = 0; j < sources.length; j++) {
			if (j == idx2) { continue; }
			sources[j].close();
		}

		return idx;
	}
}
