/*
 * Orders a listing: as listed, by name, by modification time, or shuffled.
 */
package com.cyrenia.ov2.browse;

/**
 * ソートモード
 */
public enum SortMode {
	UNSORT,
	NAME,
	MODIFIED,
	SHUFFLE
}
