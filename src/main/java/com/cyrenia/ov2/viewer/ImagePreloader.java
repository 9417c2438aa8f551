/*
 * Keeps a cache of loaded images keyed by file, plus a second map of CacheEntry lifetimes, and
 * fills it with the neighbours of the file last shown. getImage loads the requested file
 * synchronously, records it as currentFile and raises pendingLoad; the worker hook doWork then
 * calls preloadAdjacent, which requests neighbours asynchronously until a pixel budget is spent.
 * Every loadImage first ages all entries, so an image not asked for again within initialAge loads
 * is stopped and dropped. The two maps must always hold the same keys, because ageEntries sizes
 * its loops from fileToImage while indexing fileToEntry; cacheImage, evict and clearAll change
 * both together under the object lock.
 */
package com.cyrenia.ov2.viewer;

import com.cyrenia.ov2.browse.FileListNavigator;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.ObjectMap;
import com.cyrenia.utility.PeriodicWorker;

import java.io.File;

/**
 * 画像ファイルのイメージ情報を先読み・破棄
 */
public final class ImagePreloader extends PeriodicWorker 
{
	/** 画像ファイル */
	private ObjectMap fileToImage;
	/** キャッシュテーブル */
	private ObjectMap fileToEntry;
	/** ファイルローダ */
	private FileListNavigator navigator;
	/** 要先読みフラグ */
	private boolean pendingLoad = false;
	/** 表示保てい中の画像 */
	private File currentFile = null;
	/** ファイルレベルの残生存数 */
	private int initialAge = 10;
	/** 先読み範囲半径 */
	private int preloadRange = 4;
	/** 先読み展開向き */
	private TransitionType preloadDirection = TransitionType.Null;
	/** 平滑フラグ */
	private boolean smoothing = false;
	
	/** コンストラクタ  */
	public ImagePreloader(FileListNavigator navigator) {
		this.navigator = navigator;
		fileToImage = new ObjectMap();
		fileToEntry = new ObjectMap();
		setInterval(50);
		start();
		setThreadName("GraphicsLoader");
	}
	
	/** デストラクタ  */
	public final void dispose() {
		// After this navigator is null, so getImage and any further preload would fail; nothing
		// may be requested once disposed.
		stop();
		clearAll();
		navigator = null;
	}
	
	/** 先読み展開の優先方向を指定する */
	public final void setPreloadDirection(TransitionType dir) {
		preloadDirection = dir;
	}
	
	/** 先読み済みのイメージ情報を破棄する */
	public final synchronized void clearAll() {
		// Each image is stopped before both maps are emptied together, keeping them in step.
		int size = fileToImage.size();
		for (int i = 0; i < size; i++) {
			((ImageFile) fileToImage.valueAt(i)).stop();
		}
		fileToImage.clear();
		fileToEntry.clear();
	}
	
	/** 取り込み済みの判定  */
	public final boolean isCached(File file) {
		// Looks only at the image map, so a file counts as cached once cacheImage has stored it.
		if (fileToImage.get(file) != null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/** 先読み済みのイメージ情報を取り出す */
	public final ImageFile getImage(File filesource) {
		File file;
		// (1) 参照するファイルを取得する
		if ((file = navigator.resolveFile(filesource)) == null) {
			// 取得できないファイルは処理しない
			return null;
		}
		// (2) 対象ファイルの前後を先読みする
		pendingLoad = true;
		currentFile = file;
		// (3) 対象画像を返す
		return loadImage(file, false);
	}
	
	/** 平滑を設定する  */
	public final synchronized void setSmoothing(boolean use) {
		// Stored so that images loaded later receive the same setting in loadImage.
		smoothing = use;
		int size = fileToImage.size( );
		for (int i = 0; i < size; i++) {
			((ImageFile)fileToImage.valueAt(i)).setSmoothScaling(use);
		}
	}
	
	/** 画像ファイル名に対応するイメージを読み込む */
	private synchronized ImageFile loadImage(File file, boolean is_async) {
		if (file == null) {
			return null;
		}
		// Aging runs on every request, before the lookup: with initialAge 10, an entry not asked
		// for again reaches 0 and is evicted during the tenth later load, and if that tenth load
		// is for the same file it is evicted first and then loaded afresh.
		ageEntries();
		ImageFile image = (ImageFile)fileToImage.get(file);
		if (image == null) {
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u30ed\u30fc\u30c9\u958b\u59cb -> " + file);
			image = navigator.loadEntry(file);
			image.setSmoothScaling(smoothing);
			// Only a false result from requestLoad puts the image in the cache; a true result logs
			// and returns null, leaving nothing cached for this file.
			if (image.requestLoad(is_async) != true) {
				cacheImage(file, image);
			}
			else {
				DebugTrace.print("\u5148\u8aad\u307f\u300e\u30ed\u30fc\u30c9\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002 " + file);
				image = null;
			}
		}
		else {
			// A hit resets the lifetime to initialAge, so files near the one being viewed keep
			// surviving.
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u751f\u5b58\u5ea6\u4e0a\u6607 -> " + file);
			((CacheEntry) fileToEntry.get(file)).age = initialAge;
		}
		return image;
	}
	
	/** 先読み残生存印を１つ減らし、０以下になったものを破棄する */
	private synchronized void ageEntries() {
		// First pass lowers every age by one.
		int size = fileToImage.size();
		for (int i = 0; i < size; i++) {
			((CacheEntry) fileToEntry.valueAt(i)).age--;
		}
		// Second pass runs size times, rescanning after each eviction because the map changes;
		// each scan picks the last expired entry, so every entry at or below 0 is removed.
		for (int i = 0; i < size; i++) {
			File loser = null;
			int count = fileToImage.size();
			for (int j = 0; j < count; j++) {
				if (((CacheEntry) fileToEntry.valueAt(j)).age <= 0) {
					loser = (File) fileToEntry.keyAt(j);
				}
			}
			if (loser != null) {
				evict(loser);
			}
		}
	}
	
	/** 先読み済みイメージを挿入する */
	private synchronized void cacheImage(File file, ImageFile image) {
		// Adds to both maps with a fresh lifetime; if the file is already present, the new image
		// is stopped, the existing one is kept and only its lifetime is reset.
		if (fileToImage.containsKey(file) != true) {
			fileToImage.put(file, image);
			fileToEntry.put(file, new CacheEntry(this, initialAge));
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u5b8c\u4e86 -> " + file);
		}
		else {
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u65e2\u306b\u5b58\u5728\u3002\u6d88\u53bb -> " + file);
			image.stop();
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u751f\u5b58\u5ea6\u4e0a\u6607 -> " + file);
			((CacheEntry) fileToEntry.get(file)).age = initialAge;
		}
	}
	
	/** 画像ファイルを破棄する */
	private synchronized void evict(File file) {
		DebugTrace.print("\u5148\u8aad\u307f\u300e\u7834\u68c4 -> " + file);
		ImageFile image;
		// Unknown files are ignored; otherwise the image is stopped before both maps drop it.
		if ((image = (ImageFile)fileToImage.get(file)) != null) {
			image.stop();
			fileToImage.remove(file);
			fileToEntry.remove(file);
		}
	}
	
	/** 別スレッドで先読みを行う */
	@Override
	protected final void doWork() {
		// 読み出し要求があったかを確認する  
		if (pendingLoad != true) {
			// 読み出し要求なし。
			return;
		}
		// The unsynchronized check above lets an idle tick return without taking the lock;
		// preloadAdjacent repeats it under the lock.
		preloadAdjacent();
	}
	
	/** 前後の画像を先読みする  */
	private synchronized void preloadAdjacent() {
		if (pendingLoad != true) {
			// 読み出し要求なし。
			return;
		}
		// Cleared before working, so a getImage arriving during this run raises it again and
		// causes another run.
		pendingLoad = false;
		// 現在の画像ファイルを保存しておく( データを預ける )
		final File file = currentFile;
		DebugTrace.print("\u5148\u8aad\u307f\u300e\u524d\u5f8c\u306b\u5148\u8aad\u307f\u3057\u307e\u3059\u3002");
		if (file != currentFile) {
			// 読み込み中に割り込まれた場合は処理しない。
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
			return;
		}
		// 両隣を先読みする。
		int pixel_count = 0;
		// Immediate neighbours go through preloadOffset with -1, so they load regardless of the
		// budget, but their pixels still count toward it.
		pixel_count += preloadOffset(file, 1);
		if (file != currentFile) {
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
			return;
		}
		pixel_count += preloadOffset(file, -1);
		// Budget of 1920000 pixels: two neighbours of 1200x800 sum to exactly 1920000, which is
		// not over, so farther frames are tried; the next one with any pixels is then skipped and
		// ends the run.
		if (pixel_count > 1920000) {
			return;
		}
		// With preloadRange 4, i runs 1 to 6, so this branch requests offsets -2 to -7 only.
		if (preloadDirection == TransitionType.PreviousOpen) {
			// 後ろへ先読みする。
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u5f8c\u308d\u3078\u5148\u8aad\u307f\u3057\u307e\u3059\u3002");
			for (int i = 1; i < (preloadRange << 1) - 1; i++) {
				if (file != currentFile) {
					DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
					return;
				}
				pixel_count += preloadFrame(file, -(i + 1), pixel_count);
				if (pixel_count > 1920000) {
					return;
				}
			}
		}
		else if (preloadDirection == TransitionType.NextOpen) {
			// 前へ先読みする。
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u524d\u3078\u5148\u8aad\u307f\u3057\u307e\u3059\u3002");
			// Same span forward: offsets +2 to +7 with preloadRange 4.
			for (int i = 1; i < (preloadRange << 1) - 1; i++) {
				if (file != currentFile) {
					DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
					return;
				}
				pixel_count += preloadFrame(file, i + 1, pixel_count);
				if (pixel_count > 1920000) {
					return;
				}
			}
		}
		else {
			// 前後に先読みする。
			DebugTrace.print("\u5148\u8aad\u307f\u300e\u3055\u3089\u306b\u524d\u5f8c\u306b\u5148\u8aad\u307f\u3057\u307e\u3059\u3002");
			// No direction: alternates +2, -2, +3, -3 up to plus and minus preloadRange (4 by
			// default), checking the budget after each pair.
			for (int i = 1; i < preloadRange; i++) {
				if (file != currentFile) {
					DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
					return;
				}
				pixel_count += preloadFrame(file, i + 1, pixel_count);
				if (file != currentFile) {
					DebugTrace.print("\u5148\u8aad\u307f\u300e\u5148\u8aad\u307f\u4e2d\u306b\u5272\u308a\u8fbc\u307f\u3002");
					return;
				}
				pixel_count += preloadFrame(file, -(i + 1), pixel_count);
				if (pixel_count > 1920000) {
					return;
				}
			}
		}
	}
	
	/** 隣接する画像ファイルをキャッシュへ非同期読み込み要求する */
	private synchronized int preloadOffset(File file, int offset) {
		// Passing -1 turns off the budget test in preloadFrame.
		return preloadFrame(file, offset, -1);
	}
	
	/** 隣接する画像ファイルをキャッシュへ非同期読み込み要求する */
	private synchronized int preloadFrame(File ref, int offset, int pixel_count) {
		File file;
		// A missing neighbour at this offset counts as zero pixels.
		if ((file = navigator.neighbor(ref, offset)) == null) {
			return 0;
		}
		int[ ] size = navigator.getImageSize(file);
		// ピクセルカウントが規定値を超えそうな場合は読み込みを行わない。
		int new_count = (size == null) ? 0 : size[0] * size[1];
		// A frame that would push the total over the budget is not requested, but its size is
		// still returned so the caller sees the overrun and stops.
		if (pixel_count != -1 && (pixel_count + new_count) > 1920000) {
			return new_count;
		}
		// Asynchronous request; like every load, it ages and may evict other entries.
		loadImage(file, true);
		DebugTrace.pause(50L);
		return new_count;
	}
}
