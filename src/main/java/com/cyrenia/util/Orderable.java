package com.cyrenia.util;

/**
 * Ordering contract used by SortMathUtil.sortItemIndices.
 */
public interface Orderable {

	/**
	 * Compares this item with another: negative if this one comes
	 * first, positive if it comes after, zero if equal.
	 */
	int compareTo(Orderable bp);

}
