/*
 * Holds one cached image's remaining lifetime, which ImagePreloader counts down and resets,
 * evicting the image at zero.
 */
package com.cyrenia.ov2.viewer;

/**
 * 先読み済み画像の残生存数
 */
final class CacheEntry 
{
	/** 残生存カウンタ */
	int age = 0;
	
	/** コンストラクタ */
	CacheEntry(ImagePreloader preloader, int initial_age) {
		age = initial_age;
	}
}
