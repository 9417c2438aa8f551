package com.cyrenia.utility;

import com.cyrenia.util.Orderable;

/**
 * Sort key for Japanese and mixed text: width, kana and case differences are folded away, and
 * digit runs compare by numeric value.
 */
public final class JapaneseSortKey implements Orderable
{
	private int[] codePoints;

	/**
	 * compareTo needs codePoints, which only the String constructor sets.
	 */
	public JapaneseSortKey()
	{
	}

	public JapaneseSortKey(String s)
	{
		codePoints = normalize(CodePoints.toCodePoints(s));
	}

	/**
	 * Folds text so equivalent forms sort together and drops characters that should not affect
	 * order.
	 */
	private static final int[] normalize(int[] a)
	{
		int[] a2 = new int[a.length];
		int i2 = 0;

		for(int i = 0; i < a.length; i++)
		{
			int c = a[i];

			// e.g. full-width 'Ａ' 0xFF21 minus 0xFEE0 gives 0x41 'A', lowercased below to 'a'.
			if(0xFF00 <= c && c <= 0xFF5e)
				// full-width ASCII variants to ASCII
				c -= 0xFF00 - 0x20;
			else
				// half-width katakana
				switch(c)
				{
					// Half-width kana become full-width katakana here, then hiragana below, e.g.
					// 0xFF71 to 0x30A2 to 0x3042.
					case 0xFF66:	// 'ヲ'
						c = 0x30F2;
						break;
					case 0xFF67:	// 'ァ'
						c = 0x30A1;
						break;
					case 0xFF68:	// 'ィ'
						c = 0x30A3;
						break;
					case 0xFF69:	// 'ゥ'
						c = 0x30A5;
						break;
					case 0xFF6A:	// 'ェ'
						c = 0x30A7;
						break;
					case 0xFF6B:	// 'ォ'
						c = 0x30A9;
						break;
					case 0xFF6C:	// 'ャ'
						c = 0x30E3;
						break;
					case 0xFF6D:	// 'ュ'
						c = 0x30E5;
						break;
					case 0xFF6E:	// 'ョ'
						c = 0x30E7;
						break;
					case 0xFF6F:	// 'ッ'
						c = 0x30C3;
						break;
					case 0xFF71:	// 'ア'
						c = 0x30A2;
						break;
					case 0xFF72:	// 'イ'
						c = 0x30A4;
						break;
					case 0xFF73:	// 'ウ'
						c = 0x30A6;
						break;
					case 0xFF74:	// 'エ'
						c = 0x30A8;
						break;
					case 0xFF75:	// 'オ'
						c = 0x30AA;
						break;
					case 0xFF76:	// 'カ'
						c = 0x30AB;
						break;
					case 0xFF77:	// 'キ'
						c = 0x30AD;
						break;
					case 0xFF78:	// 'ク'
						c = 0x30AF;
						break;
					case 0xFF79:	// 'ケ'
						c = 0x30B1;
						break;
					case 0xFF7A:	// 'コ'
						c = 0x30B3;
						break;
					case 0xFF7B:	// 'サ'
						c = 0x30B5;
						break;
					case 0xFF7C:	// 'シ'
						c = 0x30B7;
						break;
					case 0xFF7D:	// 'ス'
						c = 0x30B9;
						break;
					case 0xFF7E:	// 'セ'
						c = 0x30BB;
						break;
					case 0xFF7F:	// 'ソ'
						c = 0x30BD;
						break;
					case 0xFF80:	// 'タ'
						c = 0x30BF;
						break;
					case 0xFF81:	// 'チ'
						c = 0x30C1;
						break;
					case 0xFF82:	// 'ツ'
						c = 0x30C4;
						break;
					case 0xFF83:	// 'テ'
						c = 0x30C6;
						break;
					case 0xFF84:	// 'ト'
						c = 0x30C8;
						break;
					case 0xFF85:	// 'ナ'
						c = 0x30CA;
						break;
					case 0xFF86:	// 'ニ'
						c = 0x30CB;
						break;
					case 0xFF87:	// 'ヌ'
						c = 0x30CC;
						break;
					case 0xFF88:	// 'ネ'
						c = 0x30CD;
						break;
					case 0xFF89:	// 'ノ'
						c = 0x30CE;
						break;
					case 0xFF8A:	// 'ハ'
						c = 0x30CF;
						break;
					case 0xFF8B:	// 'ヒ'
						c = 0x30D2;
						break;
					case 0xFF8C:	// 'フ'
						c = 0x30D5;
						break;
					case 0xFF8D:	// 'ヘ'
						c = 0x30D8;
						break;
					case 0xFF8E:	// 'ホ'
						c = 0x30DB;
						break;
					case 0xFF8F:	// 'マ'
						c = 0x30DE;
						break;
					case 0xFF90:	// 'ミ'
						c = 0x30DF;
						break;
					case 0xFF91:	// 'ム'
						c = 0x30E0;
						break;
					case 0xFF92:	// 'メ'
						c = 0x30E1;
						break;
					case 0xFF93:	// 'モ'
						c = 0x30E2;
						break;
					case 0xFF94:	// 'ヤ'
						c = 0x30E4;
						break;
					case 0xFF95:	// 'ユ'
						c = 0x30E6;
						break;
					case 0xFF96:	// 'ヨ'
						c = 0x30E8;
						break;
					case 0xFF97:	// 'ラ'
						c = 0x30E9;
						break;
					case 0xFF98:	// 'リ'
						c = 0x30EA;
						break;
					case 0xFF99:	// 'ル'
						c = 0x30EB;
						break;
					case 0xFF9A:	// 'レ'
						c = 0x30EC;
						break;
					case 0xFF9B:	// 'ロ'
						c = 0x30ED;
						break;
					case 0xFF9C:	// 'ワ'
						c = 0x30EF;
						break;
					case 0xFF9D:	// 'ン'
						c = 0x30F3;
						break;
					// The half-width sound marks map to 0x309B and 0x309C, which the filter below
					// drops, so half-width 'ｶﾞ' sorts as 'か'.
					case 0xFF9E:	// '゛'
						c = 0x309B;
						break;
					case 0xFF9F:	// '゜'
						c = 0x309C;
						break;
					default:
						break;
				}

			// katakana --> hiragana
			if(0x30A1 <= c && c <= 0x30F6)
				c = c - 0x30A1 + 0x3041;

			// upper case ASCII --> lower case
			if('A' <= c && c <= 'Z')
				c = c - 'A' + 'a';

			// Dropped characters are not copied, so i2 can fall behind i.
			switch(c)
			{
			case    '"':
			case   '-':
			case    '\'':
			case   0x309B:	// voiced sound mark
			case   0x309C:	// semi-voiced sound mark
				// ignore quotes, dashes and sound marks for sort order
				break;
			default:
				a2[i2++] = c;
				break;
			}
		}

		// truncate unused elements
		if(a.length != i2)
		{
			// Keeps only the i2 entries written, e.g. "a-b" keeps 2.
			int[] a3 = new int[i2];
			System.arraycopy(a2, 0, a3, 0, i2);
			a2 = a3;
		}

		return a2;
	}

	private static final boolean isAsciiDigit(int c)
	{
		if(c < '0')
			return false;
		if(c <= '9')
			return true;
		return false;
	}

	/**
	 * Length of the ASCII digit run starting at before; 0 when a[before] is not a digit.
	 */
	private static int countDigits(int[] a, int before)
	{
		int after = before;
		while(after < a.length)
			if(isAsciiDigit(a[after]))
				after++;
			else
				return after - before;
		return a.length - before;
	}

	// spaceship operator
	@Override
	public final int compareTo(Orderable o2)
	{
		int a1[] = this.codePoints;
		int a2[] = ((JapaneseSortKey)o2).codePoints;
		int l1 = a1.length;
		int l2 = a2.length;

		// An empty key sorts before any non-empty one.
		if(l1 == 0)
			if(l2 == 0)
				return 0;
			else
				return -1;
		else if(l2 == 0)
			return 1;

		// Both keys are non-empty here, and the end checks at the bottom stop the loop before
		// either index runs past its array.
		for(int i1 = 0, i2 = 0;;)
		{
			int c1 = a1[i1];
			int c2 = a2[i2];

			boolean areDigits = isAsciiDigit(c1);
			if(areDigits != isAsciiDigit(c2))
			{
				// numeric characters preferred before text, i.e. 123Apple is before Apple123
				if(areDigits)
					return -1;
				else
					return 1;
			}

			// Digit runs compare by numeric value, so "a9" sorts before "a10".
			if(areDigits)
			{
				// assume ASCII-only numerics
				int n1 = countDigits(a1, i1);
				int n2 = countDigits(a2, i2);
				int e1StartIndex = i1;
				int e2StartIndex = i2;
				int e1EndIndex = i1 + n1;
				int e2EndIndex = i2 + n2;
				int i1a = i1;
				int i2a = i2;

				// bump past any leading zeroes
				while(i1a < e1EndIndex && a1[i1a] == '0')
					i1a++;
				while(i2a < e2EndIndex && a2[i2a] == '0')
					i2a++;

				// An all-zero run counts as 0 and sorts before any nonzero run.
				if(i1a == e1EndIndex || i2a == e2EndIndex)
				{
					if(i1a == e1EndIndex)
						if(i2a == e2EndIndex)
							; // both runs are all zeroes
						else
							return -1;
					else
						return 1;
				}
				else
				{
					// count significant digits
					int s1 = n1 - (i1a - e1StartIndex);
					int s2 = n2 - (i2a - e2StartIndex);

					// More significant digits means a larger number.
					if(s1 > s2)
						return 1;
					else if(s1 < s2)
						return -1;
					else
					{
						// same length: compare digit by digit
						int c = 0;

						// The runs have equal significant lengths, so i2a stays within its run as
						// long as i1a does.
						while(i1a < e1EndIndex && (c = a1[i1a] - a2[i2a]) == 0)
						{
							i1a++;
							i2a++;
						}

						if(c == 0)
							; // same value on entire run
						else if(c > 0)
							return 1;
						else
							return -1;
					}
				}

				// skip past both digit runs
				i1 += n1;
				i2 += n2;
			}
			else
				if(c1 > c2)
					return 1;
				else if(c1 < c2)
					return -1;
				else
				{
					i1++;
					i2++;
				}

			// at least one index is pointing past the end of string
			if((i1 >= l1) && (i2 >= l2))
			{
				// Equal values of different lengths are ordered by length, e.g. "007" sorts after
				// "7".
				if(l1 == l2)
					return 0;
				if(l1 > l2)
					return 1;
				return -1;
			}

			// shorter string comes first
			if(i2 >= l2)
				return 1;

			if(i1 >= l1)
				return -1;
		}
	}
}
