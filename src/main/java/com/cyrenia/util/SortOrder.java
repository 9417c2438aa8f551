/*
 * Sort direction chosen for SortMathUtil's quicksort comparisons.
 */
package com.cyrenia.util;

public enum SortOrder {
	AscendingOrder, DescendingOrder 
}
