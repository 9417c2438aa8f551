package com.cyrenia.ov2.browse;

/**
 * ソート方向
 */
public enum SortDirection {
	/**
	 * 昇順
	 */
	ASENDING,

	/**
	 * 降順
	 */
	DESCENDING
}
