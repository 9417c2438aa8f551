/*
 * Holds preset width:height ratios with display names, plus size caps derived from one image's
 * original size. populateChoice adds one Choice entry per row, in row order, so a selected index
 * maps straight back to a row. adjustHeight and adjustWidth then reshape a Dimension to that row's
 * ratio while keeping it within the caps. Row 0 is a 0:0 placeholder, which ImageResizeDialog
 * never passes to the adjust methods.
 */
package com.cyrenia.ov.dialog;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.text.NumberFormat;

/**
 * <b>画像拡大縮小サイズダイアログ関連</b>
 */

public final class AspectRatios {
	/**
	 * Rows are {width part, height part}; the constructor fills row 1 with the image size and the
	 * last row with the screen's maximum window bounds.
	 */
	private double[][] ratios;
	private String[] names;
	private int maxWidth;
	private int maxHeight;

	AspectRatios(int originalWidth, int originalHeight, int mode) {
		this.ratios = new double[][] { { 0., 0. }, { 0., 0. }, { 1., 1. },
				{ Math.sqrt(2.), 1. }, { (1.d + Math.sqrt(5.d)) / 2., 1. },
				{ 3., 2. }, { 4., 3. }, { 5., 4. }, { 16., 9. }, { 16., 10. },
				{ 1., Math.sqrt(2.) }, { 1., (1.d + Math.sqrt(5.d)) / 2. },
				{ 2., 3. }, { 3., 4. }, { 4., 5. }, { 0., 0. } };
		this.names = new String[] { "無し", "原画", "正方形", "用紙", "新書", "フィルム",
				"カメラ・テレビ", "カメラ", "ハイビジョン", "ワイド", "縦 用紙", "縦 新書", "縦 フィルム",
				"縦 カメラ・テレビ", "縦 カメラ", "ディスプレイ" };
		this.maxWidth = 0;
		this.maxHeight = 0;
		// 原画
		this.ratios[1][0] = originalWidth;
		this.ratios[1][1] = originalHeight;
		// 大きさの上限を設定する。mode が 1 以外なら 5000 で切り詰める。
		this.maxWidth = originalWidth * (5000 / originalWidth + 1);
		this.maxHeight = originalHeight * (5000 / originalHeight + 1);
		if (mode != 1) {
			if (this.maxWidth > 5000) {
				this.maxWidth = 5000;
			}
			if (this.maxHeight > 5000) {
				this.maxHeight = 5000;
			}
		}
		// ディスプレイ
		GraphicsEnvironment env = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		Rectangle bounds = env.getMaximumWindowBounds();
		this.ratios[this.ratios.length - 1][0] = (double) bounds.width;
		this.ratios[this.ratios.length - 1][1] = (double) bounds.height;
	}

	// アスペクト比の名称の列挙
	public final void populateChoice(Choice choice) {
		choice.add("無し");
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(5);
		format.setMinimumFractionDigits(0);
		Dimension ratio = toIntegerRatio(this.ratios[1][0] / this.ratios[1][1]);
		choice.add(this.names[1] + "("
				+ format.format(ratio.width) + ":"
				+ format.format(ratio.height) + ")");
		for (int i = 2; i < this.ratios.length; i++) {
			choice.add(this.names[i] + "(" + format.format(this.ratios[i][0])
					+ ":" + format.format(this.ratios[i][1]) + ")");
		}
	}

	// 横幅にアスペクト比を適用
	public final void adjustHeight(int aspectRatio, Dimension dimension) {
		// Example with 16:9: width 9000 gives height 5063, which is over a 5000 cap, so height
		// becomes 5000 and width becomes round(5000 / 9 * 16) = 8889.
		dimension.height = (int) Math.round(dimension.width
				/ this.ratios[aspectRatio][0] * this.ratios[aspectRatio][1]);
		// 現在の大きさだと、maxHeightより大きくなってしまう場合、補正係数をかける。
		if (dimension.height > this.maxHeight) {
			dimension.height = this.maxHeight;
			dimension.width = (int) Math.round(dimension.height
					/ this.ratios[aspectRatio][1] * this.ratios[aspectRatio][0]);
		}
	}

	// 高さにアスペクト比を適用
	public final void adjustWidth(int aspectRatio, Dimension dimension) {
		dimension.width = (int) Math.round(dimension.height
				/ this.ratios[aspectRatio][1] * this.ratios[aspectRatio][0]);
		// 現在の大きさだと、maxWidthより大きくなってしまう場合、補正係数をかける。
		if (dimension.width > this.maxWidth) {
			dimension.width = this.maxWidth;
			dimension.height = (int) Math.round(dimension.width
					/ this.ratios[aspectRatio][0] * this.ratios[aspectRatio][1]);
		}
	}

	public static Dimension toIntegerRatio(double n) {
		Dimension dimension = new Dimension();
		// Returns n * i : i for the first i that gives a whole product, e.g. 1.5 yields 3:2 at i =
		// 2; if no i below 10000 does, the result is 0:0.
		for (int i = 1; i < 10000; i++) {
			double prod = n * i;
			if (prod - (int) (prod) == 0.) {
				dimension.width = (int) prod;
				dimension.height = i;
				break;
			}
		}
		return dimension;
	}

	public final String[] getNames() {
		return this.names;
	}

	// アスペクト比
	public final double[] getRatios() {
		double[] rat = new double[ratios.length];
		// Starting at 1 skips the 0 / 0 of row 0, leaving rat[0] as 0.
		for(int i=1; i<ratios.length; i++) rat[i] = ratios[i][0]/ratios[i][1];
		return rat;
	}
}
