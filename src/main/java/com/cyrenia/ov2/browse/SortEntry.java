/*
 * Orders files by name without the extension, then by extension, both compared with
 * JapaneseSortKey. The name is split at the last dot: "a.b.jpg" gives "a.b" and "jpg", and a name
 * with no dot gets an empty extension.
 */
package com.cyrenia.ov2.browse;

import com.cyrenia.util.Orderable;
import com.cyrenia.utility.JapaneseSortKey;

import java.io.File;

final class SortEntry implements Orderable {
	/**
	 * ファイル名（拡張子を除く）
	 */
	private JapaneseSortKey name;

	/**
	 * 拡張子
	 */
	private JapaneseSortKey extension;

	SortEntry(final File file1) {
		String fil2 = null;
		fil2 = file1.getName();

		int k;

		if ((k = fil2.lastIndexOf(".")) == -1) {
			name = new JapaneseSortKey(fil2);
			extension = new JapaneseSortKey("");
			return;
		} else {
			name = new JapaneseSortKey(fil2.substring(0, k));
			extension = new JapaneseSortKey(fil2.substring(k + 1));
		}
	}

	@Override
	public int compareTo(Orderable o) {
		//名前の比較
		int c = name.compareTo(((SortEntry) o).name);

		//名前が同じ場合
		if (c == 0) {
			return this.extension.compareTo(((SortEntry) o).extension);
		}

		return c;
	}
	}
