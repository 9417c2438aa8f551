/*
 * Keeps a ring of recent images with a cursor for stepping back and forth through them. add writes
 * into the slot after the cursor and moves latestIndex with it, pushing oldestIndex forward when
 * the ring wraps onto it. previous and next move the cursor only within the range from oldestIndex
 * to latestIndex. After clear the array is gone, so add, current and the navigation calls return
 * false, null or 0 on this instance from then on.
 */
package com.cyrenia.ov.dialogs;

import java.awt.image.BufferedImage;

public final class ImageHistory {
	
	/**
	 * The ring always gets four slots, whatever value is passed. The array is still null when
	 * clear runs here, so that call only sets the three indices to 0.
	 */
	public ImageHistory(int capacity) {

		/* 保持する画像の数は常に4とする。 */
		int size = 4;

		/* 容量が0以下だと追加できないので何もしない。 */
		if (size > 0) {

			/* 設定を保存する。 */
			this.clear();
			this.capacity = size;
			
			/* 画像用のメモリを確保する。 */
			this.images = new BufferedImage[this.capacity];
		}
		
	}
	
	public final void clear() {
		
		// The null check lets the constructor call clear before the array exists, and lets clear
		// be called twice in a row.
		if (this.images != null) {

			/* 全ての画像をnull化する。 */
			for (int i = 0; i < this.capacity; i++) {
				if (this.images[i] != null) {
					this.images[i] = null;
				}
			}

			/* 管理用配列自体もnull化する。 */
			this.images = null;

			/* ガーベジコレクタに処理を促す。*/
			System.gc();
		}

		/* インデックス類を初期化する。 */
		this.currentIndex = 0;
		this.oldestIndex = 0;
		this.latestIndex = 0;
	}
	
	public final boolean hasPrevious() {
		
		/* 管理用の配列がなければ前がないのでfalseを返す。 */
		if (this.images == null) { return false; }
		
		/* 選択中の画像がnullなら前がないのでfalseを返す。 */
		if (this.images[this.currentIndex] == null) { return false; }
		
		/* まだ選択していない画像があればtrueを返す。*/
		if (this.currentIndex != this.oldestIndex) { return true; }

		return false;
		
	}

	public final boolean hasNext() {
		
		/* 管理用の配列がなければ次がないのでfalseを返す。 */
		if (this.images == null) { return false; }
		
		/* 選択中の画像がnullなら次がないのでfalseを返す。 */
		if (this.images[this.currentIndex] == null) { return false; }
		
		/* まだ選択していない画像があればtrueを返す。 */
		if (this.currentIndex != this.latestIndex) { return true; }
		
		return false;
		
	}

	/**
	 * The new image goes after the cursor, not after latestIndex. If the user has stepped back,
	 * the new image becomes the latest, and the slots beyond it fall outside the range that next
	 * can reach. Returns false only when the array has been cleared.
	 */
	public final boolean add(BufferedImage image) {
		
		/* 管理用の配列がなければfalseを返して何もしない。 */
		if (this.images == null) { return false; }

		/* 追加していなかったら(配列の先頭が空)、
		 * 0番インデックスを選択済みとして画像を追加する。 */
		if (this.images[0] == null) {
			// An empty slot 0 means nothing has been added yet, so the first image goes into slot
			// 0 and all three indices stay 0.
			this.currentIndex = 0;
			this.images[this.currentIndex] = image;
		}
		
		/* 1個以上入っていたら
		 * 新しい画像のできたインデックスを選択済みとする。 */
		else {
			
			/* 選択済みインデックスをすすめる。 */
			this.currentIndex += 1;
			
			/* 最終インデックスに達したら最初に戻す。 */
			if (this.currentIndex == this.capacity) {
				this.currentIndex = 0;
			}
			
			/* 最終インデックスを更新する。 */
			this.latestIndex = this.currentIndex;
			
			/* 最古にぶつかったときも最古インデックスを次へ進める。 */
			if (this.oldestIndex == this.latestIndex) {
				// Example with four slots: the fifth add moves the cursor from 3 to 4, which wraps
				// to 0. latestIndex becomes 0 and meets oldestIndex 0, so oldestIndex moves to 1
				// and the ring keeps the newest four images.
				this.oldestIndex += 1;
			
				/* 最終インデックスに達したら最初に戻す。 */
				if (this.oldestIndex == this.capacity) {
					this.oldestIndex = 0;
				}
			}
			
		}
		
		/* 追加しようとするインデックスに画像が入っていたら抜く。 */
		if (this.images[this.currentIndex] != null) {
			
			/* 参照を抜く。 */
			this.images[this.currentIndex] = null;
			
			/* ガーベジコレクタに処理を促す。 */
			System.gc();

		}

		/* 画像を保存する。 */
		this.images[this.currentIndex] = image;
		
		return true;

	}

	/**
	 * Returns the image under the cursor, or null when the ring is cleared or still empty.
	 */
	public final BufferedImage current() {
		
		/* 管理用の配列がなければnullを返す。 */
		if (this.images == null) { return null; }
		
		/* 選択中の画像がnullならnullを返す。 */
		if (this.images[this.currentIndex] == null) { return null; }
		
		return this.images[this.currentIndex];
		
	}
	
	public final int currentHeight() {
		
		/* 管理用の配列がなければ0を返す。 */
		if (this.images == null) { return 0; }
		
		/* 選択中の画像がnullなら0を返す。 */
		if (this.images[this.currentIndex] == null) { return 0; }
		
		return this.images[this.currentIndex].getHeight();
	}
	
	public final int currentWidth() {
		
		/* 管理用の配列がなければ0を返す。 */
		if (this.images == null) { return 0; }
		
		/* 選択中の画像がnullなら0を返す。 */
		if (this.images[this.currentIndex] == null) { return 0; }
		
		return this.images[this.currentIndex].getWidth();
	}

	/**
	 * Wraps from the last slot (3) to slot 0, mirroring the wrap in add.
	 */
	public final boolean next() {
		
		/* 選択すべきでないのでfalseを返して何もしない。 */
		if (!this.hasNext()) { return false; }

		/* 選択済みインデックスをすすめる。 */
		this.currentIndex += 1;
		
		/* 最終インデックスに達したら最初に戻す。 */
		if (this.currentIndex == this.capacity) {
			this.currentIndex = 0;
		}
		
		return true;
		
	}

	public final boolean previous() {
		
		/* 選択すべきでないのでfalseを返して何もしない。 */
		if (!this.hasPrevious()) { return false; }

		/* 選択済みインデックスを戻す。 */
		this.currentIndex -= 1;
		
		/* 0未満になってしまったら最後のインデックスに戻す。 */
		if (this.currentIndex < 0) {
			// Stepping back from slot 0 lands on slot 3, the physical end of the ring.
			this.currentIndex = this.capacity - 1;
		}
		
		return true;
		
	}

	/**
	 * Stays 0 until the constructor allocates the array.
	 */
	private int capacity = 0;

	private BufferedImage[] images = null;

	/**
	 * currentIndex is the slot being shown. oldestIndex and latestIndex bound the slots that
	 * previous and next may reach.
	 */
	private int currentIndex = 0;
	private int oldestIndex = 0;
	private int latestIndex = 0;

}
