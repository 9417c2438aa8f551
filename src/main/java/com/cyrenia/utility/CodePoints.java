/*
 * Converts between Java strings and arrays of Unicode code points, and compares such arrays
 * element by element. Any two CodePoints instances are equal to each other.
 */
package com.cyrenia.utility;

public final class CodePoints
{
	public final boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof CodePoints))
			return false;

		return true;
	}

	public static boolean arrayEquals(int[] a, int[] a2)
	{
		if (a==a2)
			return true;
		if (a==null || a2==null)
			return false;

		if (a.length != a2.length)
			return false;

		for (int i=a.length-1; i >= 0; i--)
			if (a[i] != a2[i])
				return false;

		return true;
	}

	public static int[] toCodePoints(String s)
	{
		int l = s.length();

		// Count how many high surrogates there are, each representing a supplemental character. 
		for (int i = 0, k = s.length(); i < k; i++)
			if (Character.isHighSurrogate(s.charAt(i)))
			{
				l--;
				// A high surrogate and the char after it form one code point, so the count drops
				// by one and the low surrogate is skipped.
				i++;
			}

		int[] cps = new int[l];

		for (int i=0, j=0, k=s.length(); i < k; i++, j++)
		{
			char c = s.charAt(i);

			if (! Character.isHighSurrogate(s.charAt(i)))
				cps[j] = c;
			else
			{
				// Expects every high surrogate to be followed by another char; at the end of the
				// string charAt(i+1) throws StringIndexOutOfBoundsException.
				char c2 = s.charAt(i+1);
				// Rebuilds the supplementary code point from the pair: for D83D DE00, (0x3D << 10)
				// | 0x200 is 0xF600, and adding 0x10000 gives 0x1F600.
				cps[j] = (((c - 0xD800) << 10) | (c2 - 0xDC00)) + 0x10000;
				i++;
			}
		}

		return cps;
	}

	public static String fromCodePoints(int[] a)
	{
		StringBuilder sb = new StringBuilder();
		for (int j : a)
			sb.append(Character.toChars(j));
		return sb.toString();
	}
}
