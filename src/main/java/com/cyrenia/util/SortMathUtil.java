package com.cyrenia.util;

public final class SortMathUtil {
	/**
	 * Sort a long array into the target sort order, storing changed
	 * indicies in addition to the sorted array. indicies[0..n] will
	 * represent the location of each member of the array in the
	 * original array, e.g, calling ``sortLongIndices()'' on the
	 * array long a[] = { 3, 1, 4, 2 }, index[0..] = { 1, 3, 0, 2 }
	 * 
	 * @param inputValues
	 *            long[]: Array of numbers to sort
	 * @param indices
	 *            int[]: Receives the original index of each sorted
	 *            element
	 * @param order
	 *            SortOrder: Ascending or descending
	 * 
	 */
	public static void sortLongIndices(long[] inputValues, int[] indices,
			SortOrder order) {
		// Starts as the identity mapping; with a null order nothing is sorted and it stays so.
		// indices must be at least as long as inputValues.
		for (int i = 0; i < inputValues.length; i++) {
			indices[i] = i;
		}

		if (order == SortOrder.AscendingOrder)
			quickSortLongs(inputValues, indices, order);
		else if (order == SortOrder.DescendingOrder)
			quickSortLongs(inputValues, indices, order);
	}

	/**
	 * Sorts the items in place and records their original positions in
	 * indices.
	 */
	public static void sortItemIndices(Orderable[] tarray, int[] indices,
			SortOrder order) {
		// Same contract as sortLongIndices, ordering by Orderable.compareTo.
		for (int i = 0; i < tarray.length; i++) {
			indices[i] = i;
		}

		if (order == SortOrder.AscendingOrder)
			quickSortItems(tarray, indices, order);
		else if (order == SortOrder.DescendingOrder)
			quickSortItems(tarray, indices, order);
	}

	// Iterative quicksort using an explicit stack of ranges
	private static void quickSortLongs(long sortMe[], int indicies[],
			SortOrder sortOrder) {
		int left, right, sp, lo, hi;
		long pivot;
		final int[] lostack = new int[32];
		final int[] histack = new int[32];

		if (sortMe.length == 0)
			return;

		// Ranges still to sort are pushed on lostack/histack instead of recursing; sp counts
		// pending ranges.
		sp = 1;
		lostack[0] = 0;
		histack[0] = sortMe.length - 1;

		while (sp-- > 0) {
			int temp;
			lo = left = lostack[sp];
			hi = right = histack[sp];
			// Middle element as pivot, e.g. lo 0, hi 3 picks index 1.
			pivot = sortMe[(lo + hi) >> 1];
			do {
				/* Move the left/right indicies to where conditions break */
				if (sortOrder == SortOrder.AscendingOrder) {
					// Strict comparisons stop both scans on values equal to the pivot, so runs of
					// duplicates are still split and the scans stay inside the range.
					while (sortMe[left] < pivot)
						left++;
					while (sortMe[right] > pivot)
						right--;
				} else if (sortOrder == SortOrder.DescendingOrder) {
					while (sortMe[left] > pivot)
						left++;
					while (sortMe[right] < pivot)
						right--;
				}

				if (left <= right) {
					long ltemp = sortMe[left];
					sortMe[left] = sortMe[right];
					sortMe[right] = ltemp;
					// A null indices array sorts the values alone.
					if (indicies != null) {
						temp = indicies[left];
						indicies[left] = indicies[right];
						indicies[right] = temp;
					}
					left++;
					right--;
				}
			} while (left <= right);

			// Push the left part
			if (lo < right) {
				lostack[sp] = lo;
				histack[sp] = right;
				sp++;
			}
			// Push the right part
			if (left < hi) {
				lostack[sp] = left;
				histack[sp] = hi;
				sp++;
			}
		}
	}

	// Iterative quicksort using an explicit stack of ranges
	private static void quickSortItems(Orderable[] sortMe, int[] indicies,
			SortOrder sortOrder) {

		int left, right, sp, lo, hi;
		Orderable pivot;
		final int[] lostack = new int[32];
		final int[] histack = new int[32];

		if (sortMe.length == 0)
			return;

		sp = 1;
		lostack[0] = 0;
		histack[0] = sortMe.length - 1;

		while (sp-- > 0) {
			int temp;
			lo = left = lostack[sp];
			hi = right = histack[sp];
			pivot = sortMe[(lo + hi) >> 1];
			do {
				/* Move the left/right indicies to where conditions break */
				if (sortOrder == SortOrder.AscendingOrder) {
					while (pivot.compareTo(sortMe[left]) > 0)
						left++;
					while (pivot.compareTo(sortMe[right]) < 0)
						right--;
				} else if (sortOrder == SortOrder.DescendingOrder) {
					while (pivot.compareTo(sortMe[left]) < 0)
						left++;
					while (pivot.compareTo(sortMe[right]) > 0)
						right--;
				}
				if (left <= right) {
					Orderable ltemp = sortMe[left];
					sortMe[left] = sortMe[right];
					sortMe[right] = ltemp;
					if (indicies != null) {
						temp = indicies[left];
						indicies[left] = indicies[right];
						indicies[right] = temp;
					}
					left++;
					right--;
				}
			} while (left <= right);

			// Push the left part
			if (lo < right) {
				lostack[sp] = lo;
				histack[sp] = right;
				sp++;
			}
			// Push the right part
			if (left < hi) {
				lostack[sp] = left;
				histack[sp] = hi;
				sp++;
			}
		}
	}

	public static int intSqrt(int in) {
		return (int) Math.sqrt(in);
	}

	public static int floorToInt(double x) {
		// Exact integers, negative ones included, return unchanged; otherwise the cast truncates
		// toward zero, so negatives need one less: -2.5 gives -2, then -3.
		if ((int) x == x)
			return (int) x; // Integers are already floored
		if (x >= 0)
			return (int) x;
		else
			return ((int) x - 1);
	}

	/** Rounds to the nearest int, halves away from zero */
	public static int roundFloatToInt(float in) {
		// Halves round away from zero: 2.5 gives 3, -2.5 gives -3.
		if (0 <= in)
			return (int) (in + 0.5f);
		else
			return (int) (in - 0.5f);
	}

	public static int roundToInt(double in) {
		if (0 <= in) {
			return (int) (in + 0.5f);
		} else
			return (int) (in - 0.5f);
	}

	/** Less refined than (double).abs function */
	public static double abs(double x) {
		// -0.0 passes the test and is returned as -0.0.
		if (x >= 0.0) {
			return x;
		} else
			return -x;
	}

	public static double distanceToNearestInt(double val) {
		// Example: 2.3 rounds to 2, giving a distance of about 0.3.
		return abs(roundToInt(val) - val);
	}

	public static double maxDouble(double a, double b) {
		// Ties and a NaN in a return b.
		if (a > b) {
			return a;
		} else
			return b;
	}

	/** Returns b capped at 2; a is ignored */
	public static int capAtTwo(int a, int b) {
		if (2 < b) {
			return 2;
		} else
			return b;
	}

	public static int positiveOrZero(int a, int b) {
		if (a > 0)
			return a;
		else
			return 0;
	}

}
