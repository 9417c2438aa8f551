/*
 * Keeps the listing of one folder or archive in a chosen order and answers position and neighbour
 * queries on it. Each query calls update, which asks the composite source for the files around the
 * given one. The cached copy and modified times are replaced only when the paths differ from last
 * time, and the list is re-sorted when the listing or the sort mode changed. The sorted order is
 * stored as code-point arrays in pathIds, which indexOf, getPosition, neighbor and bringToFront
 * work on. indexOf remembers the last hit in currentIndex and searches near it first.
 */
package com.cyrenia.ov2.browse;

import com.cyrenia.util.SortMathUtil;
import com.cyrenia.util.SortOrder;
import com.cyrenia.utility.CodePoints;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.imaging.ImageDecoder;
import com.cyrenia.lang.io.ResourceLoader;

import java.io.File;
import java.util.Random;

/**
 * ファイルリストを扱うクラス。リストのソートなどを行う
 */
public final class FileListNavigator {
	/**
	 * 最大探索数
	 */
	private int maxSearch = 20;

	/**
	 * 現在のファイル
	 */
	private int currentIndex = 0;

	/**
	 * Copy of the last listing in source order, taken before sorting; update compares new listings
	 * against it and reload re-lists from its first entry.
	 */
	private File[] files = new File[0];

	/**
	 * Index-aligned with files, because both come from the same source listing; refreshed only
	 * when the listing changes.
	 */
	private long[] modifiedTimes = new long[0];

	/**
	 * The sorted navigation order, one code-point array per path; positions and neighbours are
	 * indexes into this array.
	 */
	private int[][] pathIds = new int[0][];

	/**
	 * Cleared by a listing change or a new sort mode, so the next update re-sorts.
	 */
	private boolean sorted = false;

	private SortMode sortMode = SortMode.NAME;

	private SortDirection sortDirection = SortDirection.ASENDING;

	private CompositeFileSource sources = new CompositeFileSource();

	public FileListNavigator() {
	}

	/**
	 * ファイルを読み込む
	 */
	public ImageFile loadEntry(File file) {
		ImageFile entry = new ImageFile();
		entry.setFile(file);

		entry.setByteSize(lengthOf(file));

		entry.setStream(sources.openStream(file));
		// The time is fetched but not stored in the entry.
		sources.getLastModified(file);
		return entry;
	}


	/**
	 * IDを取得する
	 */
	public int[] getImageSize(File f) {
		int length;//ファイルの大きさ
		if ((length = lengthOf(f)) == -1) {
			return null;
		}

		byte[] buffer = ResourceLoader.readFile(f);
		return ImageDecoder.readSize(buffer);
	}

	/**
	 * ファイルの大きさを取得する
	 */
	private int lengthOf(File f) {
		return sources.getLength(f);
	}

	/**
	 * 表示方法
	 */
	public synchronized void setSortMode(SortMode sm) {
		// Only the mode can change here; the current direction is kept, so any change just marks
		// the list unsorted.
		SortDirection sd = sortDirection;
		SortMode sm2 = sm;

		if (sortMode != sm2 || sortDirection != sd) {
			sortMode = sm2;
			sortDirection = sd;
			sorted = false;
		}
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	public boolean reload() {
		if (files == null) {
			return false;
		}

		if (files.length == 0) {
			return false;
		}

		// Re-lists around the first cached file, so a folder change is picked up on the next
		// update.
		update(files[0]);

		return true;
	}

	private synchronized File[] listChildren(File f) {
		return sources.listFiles(f);
	}

	/**
	 * 情報を更新
	 */
	private synchronized boolean update(File f0) {
		File[] nfiles;
		// No listing (the path is unreadable by either source) or an empty one makes every caller
		// report failure.
		if ((nfiles = listChildren(f0)) == null) {
			return false;
		}

		if (nfiles.length == 0) {
			return false;
		}

		File[] f1 = nfiles;
		File[] f2 = files;

		//前回と同じリストならtrue
		boolean sameListing = true;

		// Lists count as the same when the counts, the first path and every per-index path
		// match in full.
		if (f1 != null && f2 != null) {
			if (f1.length != f2.length) {
				sameListing = false;
			} else {
				if (f1.length == 0 || f2.length == 0) {
					sameListing = false;
				} else {
					if (!f1[0].getPath().equals(f2[0].getPath())) {
						sameListing = false;
					} else {
						for (int i = 0; i < f1.length; i++) {
							if (f1[i] == null || f2[i] == null) {
								sameListing = false;
								break;
							} else if (!f1[i].getPath().equals(f2[i].getPath())) {
								sameListing = false;
								break;
							}
						}
					}
				}
			}

		} else {
			sameListing = false;
		}

		//その他のもの、前回と同じではない場合
		if (!sameListing) {
			// A fresh array rather than nfiles itself, because nfiles is sorted in place below
			// while files must keep source order.
			files = new File[nfiles.length];

			this.modifiedTimes = sources.getModifiedTimes(f0);
			for (int i = 0; i < nfiles.length; i++) {
				files[i] = nfiles[i];
			}
			sorted = false;
		}

		if (!sorted) {
			DebugTrace.print("ディレクトリローダー『リストのソート開始");
			long l;
			l = DebugTrace.markTime();

			long[] mt = this.modifiedTimes;
			SortDirection sd = sortDirection;
			SortMode sm = sortMode;
			// Any direction other than ASENDING reverses the chosen order.
			boolean sortReverse = sd != SortDirection.ASENDING;
			long[] modifiedTimes2 = mt;
			// f aliases nfiles, so every branch below reorders nfiles in place.
			File[] f = nfiles;

			if (nfiles != null) {
				if (f.length == 1) {

				} else if (sm == SortMode.UNSORT) {
					if (sortReverse) {
						File[] f_ = new File[f.length];
						for (int i = 0; i < f.length; i++) {
							f_[i] = f[i];
						}

						for (int i = 0; i < f.length; i++) {
							f[i] = f_[f.length - i - 1];
						}
					}
				} else if (sm == SortMode.SHUFFLE) {
					int size = f.length;
					Random random = new Random(System.currentTimeMillis());

					//インデックスの生成
					int[] indices = new int[size];
					for (int i = 0; i < size; ++i)
						indices[i] = i;

					//シャッフル
					int[] indices_ = new int[size];
					for (int i = 0; i < size; ++i) {
						int rm = (size - i);
						// Masking the sign bit keeps ri in 0..rm-1. Example: with 3 files, i=0
						// picks ri=1, so index 1 is taken and indices becomes [0,2,2]. At i=1 only
						// slots 0..1 are live.
						int ri = (random.nextInt() & 0x7FFFFFFF) % rm;

						indices_[i] = indices[ri];

						// When the last live slot was picked there is nothing to shift left.
						if ((1) == (rm - ri))
							continue;

						for (int j = 1; j < rm - ri; j++)
							indices[ri + j - 1] = indices[ri + j];

					}
					int[] map1 = indices_;

					File[] f_;

					f_ = new File[f.length];

					for (int i = 0; i < f.length; i++) {
						f_[i] = f[map1[i]];
					}

					if (sd == SortDirection.ASENDING) {
						for (int i = 0; i < f.length; i++) {
							f[i] = f_[i];
						}
					} else {
						for (int i = 0; i < f.length; i++) {
							f[i] = f_[f.length - i - 1];
						}
					}
				} else if (sm == SortMode.NAME || sm == SortMode.MODIFIED) {
					// map1[i] is read below as the source index of the file that goes to slot i.
					int[] map1 = new int[f.length];

					//ファイル名ソート
					if (sm == SortMode.NAME) {
						SortEntry[] files2 = new SortEntry[f.length];
						for (int i = 0; i < files2.length; i++) {
							files2[i] = new SortEntry(f[i]);
						}

						//ファイル名ソート
						System.out.println("ソート開始");
						long l2 = DebugTrace.markTime();
						SortMathUtil.sortItemIndices(files2, map1, sortReverse ? SortOrder.DescendingOrder : SortOrder.AscendingOrder);
						DebugTrace.printElapsed(l2);
						System.out.println("ソート終了");
					}

					if (sm == SortMode.MODIFIED) {
						long[] m_ = modifiedTimes2;

						// Sorts a copy, so the stored modifiedTimes keeps listing order for the
						// next re-sort.
						long[] m = new long[m_.length];
						System.arraycopy(m_, 0, m, 0, m_.length);
						SortMathUtil.sortLongIndices(m, map1, sortReverse ? SortOrder.DescendingOrder : SortOrder.AscendingOrder);
					}

					{
						File[] f_;

						f_ = new File[f.length];

						for (int i = 0; i < f.length; i++) {
							f_[i] = f[i];
						}

						// Example: map1 = [2,0,1] puts source file 2 first, then 0, then 1.
						for (int i = 0; i < f.length; i++) {
							f[i] = f_[map1[i]];
						}
					}
				}
			}


			// Built from the sorted nfiles, so pathIds, not files, holds the display order.
			pathIds = new int[nfiles.length][];
			for (int i = 0; i < nfiles.length; i++) {
				pathIds[i] = CodePoints.toCodePoints(nfiles[i].getPath());
			}

			DebugTrace.printElapsed(l);
			DebugTrace.print("ディレクトリローダー『リストのソート終了");
			sorted = true;
		}

		return true;
	}

	/**
	 * ファイルを先頭に持ってくる
	 */
	public boolean bringToFront(File file, int addct) {
		// addct is not used.
		int idx = -1;

		if ((idx = indexOf(file)) == -1) {
			return false;
		}

		// Swaps the file's path with slot 0; the rest of the order is untouched until the next
		// re-sort.
		int[] t_ = pathIds[0];
		pathIds[0] = pathIds[idx];
		pathIds[idx] = t_;
		return true;
	}

	/**
	 * ファイルの位置と総数を返す
	 */
	public boolean getPosition(File file, int[] position) {
		if (!update(file)) {
			return false;
		}

		// One-based position. A file missing from the list gives 0, with the total still filled
		// in; position needs at least two slots.
		position[0] = indexOf(file) + 1;
		position[1] = pathIds.length;
		return true;
	}

	private File pathAt(int idx) {
		String idxf = CodePoints.fromCodePoints(pathIds[idx]);
		return new File(idxf);
	}

	/**
	 * 隣接するファイル
	 * @param offset -1 前 1 次
	 */
	public File neighbor(File file, int offset) {
		if (file == null) {
			return null;
		}

		if (!update(file)) {
			return null;
		}

		if (pathIds.length == 0) {
			return null;
		}

		// A directory, or a single-item list, maps to the first entry.
		if (pathIds.length == 1 || file.isDirectory()) {
			return pathAt(0);
		}

		int idx = indexOf(file);

		//見つからない場合
		if (idx == -1) {
			return pathAt(0);
		}

		// Adding 1000 times the count keeps the sum non-negative for negative offsets. Example: 5
		// files, idx 0, offset -1 gives (0-1+5000)%5 = 4, wrapping to the last file.
		return pathAt((idx + offset + pathIds.length * 1000) % pathIds.length);
	}


	public File resolveFile(File file) {
		return sources.resolveFile(file);
	}

	private int indexOf(File file) {
		int[][] paths = pathIds;

		int[] path = CodePoints.toCodePoints(file.getPath());

		//ファイルを含まれているか調べる
		if (paths == null || path == null) {
			return -1;
		}

		if (paths.length == 0) {
			return -1;
		}

		//１つしかファイルが含まれていない
		if (paths.length == 1) {
			return 0;
		}

		int fidx = -1;

		//現在のインデックスの周辺を探す
		if (paths.length > maxSearch << 1 && paths.length > currentIndex) {
			if (CodePoints.arrayEquals(path, paths[currentIndex])) {
				return currentIndex;
			}

			DebugTrace.print("ディレクトリローダー『ファイルてきとーに探す！");
			long t = DebugTrace.markTime();
			boolean fi = false;

			int ii = 0;

			// Checks alternately ahead of and behind currentIndex, wrapping round. Example: 100
			// paths, currentIndex 98, i=3 looks at 1, then at 95.
			for (int i = 1; i < maxSearch; i++) {
				ii = (currentIndex + i) % paths.length;
				if (CodePoints.arrayEquals(path, paths[ii])) {
					fi = true;
					break;
				}

				ii = (currentIndex - i + paths.length) % paths.length;
				if (CodePoints.arrayEquals(path, paths[ii])) {
					fi = true;
					break;
				}
			}

			DebugTrace.printElapsed(t);

			if (fi) {
				currentIndex = ii;
				DebugTrace.print("ディレクトリローダー『ファイルの探索終わった");
				return ii;
			} else {
				DebugTrace.print("ディレクトリローダー『ファイルみつからんよ");
			}
		}



		DebugTrace.print("ディレクトリローダー『ファイル本格的に探す！");
		long t = DebugTrace.markTime();
		//一つ一つあたる
		for (int i = 0; i < paths.length; i++) {
			if (CodePoints.arrayEquals(path, paths[i])) {
				fidx = i;
				break;
			}
		}

		if (fidx != -1) {
			currentIndex = fidx;
		}

		DebugTrace.printElapsed(t);
		DebugTrace.print("ディレクトリローダー『ファイルの探索終了");
		return fidx;
	}
}
