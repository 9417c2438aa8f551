/*
 * Applies each Filter menu item to a tiny generated grey image in a real editor window and checks
 * the resulting pixels against what the item should do. dialogItem drives items that open a dialog
 * through a fixed sequence: apply a Setup, preview and check, cancel and compare with the start,
 * reopen with the same Setup, confirm and check again, then undo and compare. macro covers items
 * that act at once: apply, check, undo. Argument lists pair a menu label and dialog title with an
 * image, a Setup of slider, choice and check box moves, and a Check. Grey images have equal
 * channels, so checks read a single channel through g(), which works out the width from the array
 * length.
 */
package com.cyrenia.imaging3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Scrollbar;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;
import java.util.function.IntBinaryOperator;
import java.util.stream.Stream;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * Filter menu: each item changes a small image as its name says. Where the item has a dialog,
 * Preview shows the change, Cancel drops it, OK keeps it and Undo takes it back.
 */
class FilterMenuTest {

	/** What a person sets in the dialog before pressing a button. */
	private interface Setup {
		/**
		 * Runs on the test thread; each harness helper it calls posts an event and waits for the
		 * queue to drain.
		 */
		void on(Dialog dialog) throws Exception;
	}

	/** The expected effect, asserted on square ARGB pixels. */
	private interface Check {
		/**
		 * p holds row-major ARGB pixels of a square image, either the preview or the committed
		 * image.
		 */
		void on(int[] p);
	}

	/**
	 * Names come from the menu label, so the two Diffusion cases show the same name.
	 */
	@ParameterizedTest(name = "{0}")
	@MethodSource("dialogItems")
	void dialogItem(String menu, String title, BufferedImage image, Setup setup, Check check) throws Exception {
		ViewerFrame frame = EditorHarness.open(image);
		try {
			int[] before = EditorHarness.pixels(frame);

			EditorHarness.menu(frame, menu);
			Dialog dialog = EditorHarness.dialog(title);
			setup.on(dialog);
			EditorHarness.press(dialog, "プレビュー");
			// shown() reads the preview when the canvas holds one and otherwise the committed
			// image.
			check.on(EditorHarness.shown(frame));
			EditorHarness.press(dialog, "キャンセル");
			EditorHarness.waitClosed(dialog);
			// After cancel the preview must be gone or equal to the start, since shown() falls
			// back to the committed image.
			assertArrayEquals(before, EditorHarness.shown(frame), "Cancel kept the preview");
			assertArrayEquals(before, EditorHarness.pixels(frame), "Cancel changed the image");

			EditorHarness.menu(frame, menu);
			dialog = EditorHarness.dialog(title);
			// The Setup is applied again, so the committed result is checked under the same
			// settings as the preview, whatever the dialog kept from the first run.
			setup.on(dialog);
			EditorHarness.press(dialog, "OK");
			EditorHarness.waitClosed(dialog);
			check.on(EditorHarness.pixels(frame));

			// A single undo must take back the whole filter.
			EditorHarness.menu(frame, "元に戻す");
			assertArrayEquals(before, EditorHarness.pixels(frame), "Undo did not restore the image");
		} finally {
			EditorHarness.close(frame);
		}
	}

	/**
	 * The images are built once per call and shared by its argument sets; the editor works on the
	 * PNG the harness writes, so checks can still compare against them.
	 */
	static Stream<Arguments> dialogItems() {
		BufferedImage whiteSquare = square(12, 0, 255);
		BufferedImage graySquare = square(12, 64, 192);
		BufferedImage noisySquare = noisy(square(12, 64, 192), 20);
		// 24 x 24: rows 8 to 15 are white in even columns and black elsewhere; every other row is
		// black.
		BufferedImage stripes = gray(24, (x, y) -> y >= 8 && y < 16 && x % 2 == 0 ? 255 : 0);
		return Stream.of(
			// Effects
			Arguments.of("ガウシアンブラー...", "Gaussian Blur", whiteSquare, none(), check(p -> {
				assertTrue(g(p, 3, 5) > 0 && g(p, 4, 4) < 255, "edges not softened");
				// Column 3 touches the square's left edge at column 4; column 1 is three columns
				// away and must stay black.
				assertEquals(0, g(p, 1, 5), "a 3-wide blur reached two pixels out");
			})),
			Arguments.of("ボケ...", "Bokeh (Focus Blur)", gray(12, (x, y) -> x == 5 && y == 5 ? 255 : 0), slide(1, 110),
				check(p -> {
					// a lens blur spreads a highlight as a bright disc, not as a faint Gaussian halo
					assertTrue(g(p, 4, 4) > 200 && g(p, 6, 5) > 200, "highlight not spread: " + g(p, 4, 4));
					// The single bright pixel is at (5, 5): (4, 4) and (6, 5) are its neighbours,
					// and (8, 5) is three columns away.
					assertTrue(g(p, 8, 5) < 5, "disc wider than the aperture");
				})),
			Arguments.of("グロー...", "Glow", whiteSquare, none(), check(p -> {
				assertEquals(255, g(p, 4, 4), "the bright square lost light");
				assertTrue(g(p, 3, 5) > 20 && g(p, 3, 5) > g(p, 0, 0), "no glow around the square: " + g(p, 3, 5));
			})),
			Arguments.of("ドロップシャドウ...", "Drop Shadow", gray(8, (x, y) -> 255), none(), check(p -> {
				// 4 px offset and aperture 7: the 8x8 image sits at (8, 8) on a 28x28 transparent canvas
				assertEquals(28 * 28, p.length, "canvas not enlarged for the shadow");
				// Offset 8 on each side puts pixel (10, 10) inside the copied 8 x 8 image, which
				// spans 8 to 15.
				assertEquals(0xffffffff, p[10 * 28 + 10], "the image itself changed");
				// (17, 17) lies past the image's lower-right corner at (15, 15) and must be black
				// with alpha above 0x40.
				assertTrue(p[17 * 28 + 17] >>> 24 > 0x40 && (p[17 * 28 + 17] & 0xffffff) == 0, "no shadow lower right");
				assertEquals(0, p[4 * 28 + 4] >>> 24, "shadow upper left");
			})),
			Arguments.of("輪郭抽出...", "Outline", graySquare, none(), check(p -> {
				assertEquals(255, g(p, 0, 0), "flat ground not white");
				assertEquals(255, g(p, 6, 6), "flat inside not white");
				// Columns 4 and 8 are the square's left side and the first column past its right
				// side.
				assertTrue(g(p, 4, 6) < 128 && g(p, 8, 6) < 128, "no dark outline at the square's sides");
			})),
			// Edge enhance
			Arguments.of("シャープ...", "Sharpen", graySquare, slide(0, 100), check(p -> {
				// The square's edge pixel must overshoot above its 192 and the ground next to it
				// undershoot below its 64.
				assertTrue(g(p, 4, 6) > 192 && g(p, 3, 6) < 64, "edge not sharpened: " + g(p, 4, 6) + " " + g(p, 3, 6));
				assertEquals(64, g(p, 0, 0), "flat ground changed");
			})),
			Arguments.of("アンシャープ...", "Unsharp Mask", graySquare, slide(0, 8), check(p -> {
				assertTrue(g(p, 4, 6) > 220 && g(p, 3, 6) < 40, "edge not sharpened: " + g(p, 4, 6) + " " + g(p, 3, 6));
				assertEquals(64, g(p, 0, 0), "flat ground changed");
			})),
			Arguments.of("クワハラ...", "Kuwahara Filter", noisySquare, slide(1, 100), smoothKeepingEdges(noisySquare)),
			Arguments.of("エッジ保持...", "Selective Local Color Averaging", noisySquare, slide(0, 100),
				smoothKeepingEdges(noisySquare)),
			Arguments.of("ワープシャープ...", "Warpsharp", softLine(), none(), check(p -> {
				// the soft sides of a dark line are pulled toward the white ground: the line gets thinner
				assertTrue(g(p, 4, 6) > 160 && g(p, 7, 6) > 160, "line not thinned: " + g(p, 4, 6) + " " + g(p, 7, 6));
				// Columns 4 and 7 are the line's soft sides at 128; columns 5 and 6 are its dark
				// core.
				assertTrue(g(p, 5, 6) < 128, "line lost");
				assertEquals(255, g(p, 0, 6), "ground changed");
			})),
			// Noise reduction
			Arguments.of("局所平均値...", "局所平均値フィルタ", speck(), slide(0, 100), check(p -> {
				// A 3 x 3 mean lifts the black speck toward 128 (eight of nine neighbours at 128
				// give about 114) and darkens its diagonal neighbour (4, 4), while (3, 5), two
				// out, keeps 128.
				assertTrue(g(p, 5, 5) > 90 && g(p, 4, 4) < 128, "speck not averaged into its 3x3 neighbourhood");
				assertEquals(128, g(p, 3, 5), "local mean reached two pixels out");
			})),
			Arguments.of("大域平均値...", "大域平均値フィルタ", speck(), all(slide(0, 2), slide(1, 100)), check(p -> {
				// diameter 5: every pixel of the 5x5 window shares the speck
				assertTrue(g(p, 5, 5) > 110 && g(p, 3, 3) < 128 && g(p, 7, 5) < 128, "speck not averaged over 5x5");
				assertEquals(128, g(p, 2, 5), "mean reached three pixels out");
			})),
			// 3x3 window 0 0 0 / 0 200 200 / 200 250 250: the most frequent value is 0, the median 200
			// (strength 100% blends 255/256 of the filtered value)
			Arguments.of("最頻値...", "Mode Filter", votes(), all(choose(0, 6), slide(1, 100)), check(p ->
				assertTrue(g(p, 1, 1) <= 2, "centre is not the most frequent value: " + g(p, 1, 1)))),
			Arguments.of("中央値...", "Median Filter", votes(), slide(1, 100), check(p ->
				assertEquals(200, g(p, 1, 1), "centre is not the median"))),
			Arguments.of("バイラテラル...", "Bilateral Filter", noisySquare, none(), smoothKeepingEdges(noisySquare)),
			Arguments.of("輪郭以外をぼかす...", "Outline Blur", noisySquare, none(), check(p -> {
				assertTrue(spread(p, 0, 0, 12, 3) < spread(pixels(noisySquare), 0, 0, 12, 3), "flat ground not smoothed");
				// The raw step from the 192 inside to the 64 ground is about 128 give or take the
				// noise, and must stay above 100.
				assertTrue(g(p, 7, 6) - g(p, 8, 6) > 100, "edge blurred");
			})),
			// Pixel move
			Arguments.of("拡散...", "Diffusion", whiteSquare, none(), check(p -> {
				// Diffusion only moves pixels, so only the image's black and white may remain.
				assertTrue(Arrays.stream(p).allMatch(c -> c == 0xff000000 || c == 0xffffffff), "pixels blended, not moved");
				assertFalse(Arrays.equals(p, pixels(whiteSquare)), "nothing diffused");
			})),
			Arguments.of("拡散...", "Diffusion", whiteSquare, all(slide(0, 0), slide(1, 0), tick(0, true), tick(1, false)),
				check(p -> assertArrayEquals(pixels(whiteSquare), p, "amplitude 0 with interpolation moved pixels"))),
			Arguments.of("ラインガラス...", "Line Glass", stripes, all(slide(0, 0), tick(0, false)), check(p -> {
				// at 0 degrees every pixel moves along its own row only
				for (int i = 0; i < p.length; i++) {
					// Only rows 8 to 15 hold white, so any white outside them has moved between
					// rows.
					assertTrue(i / 24 >= 8 && i / 24 < 16 || p[i] == 0xff000000, "row " + i / 24 + " got pixels from another row");
				}
				assertFalse(Arrays.equals(p, pixels(stripes)), "rows not displaced");
			})),
			// Binary images
			Arguments.of("細線化...", "Thinning", gray(12, (x, y) -> x >= 2 && x < 10 && y >= 4 && y < 8 ? 0 : 255), none(),
				check(p -> {
					// The bar is 8 wide by 4 tall at x 2 to 9, y 4 to 7; each column may keep at
					// most one black pixel and at least two must remain overall.
					int black = 0;
					for (int x = 0; x < 12; x++) {
						int column = 0;
						for (int y = 0; y < 12; y++) {
							column += g(p, x, y) == 0 ? 1 : 0;
						}
						assertTrue(column <= 1, "bar still thicker than one pixel at x " + x);
						black += column;
					}
					assertTrue(black >= 2, "bar thinned away");
				})),
			Arguments.of("輪郭追跡...", "Outline Pursuit", square(12, 255, 0), none(), check(p -> assertArrayEquals(
				pixels(gray(12, (x, y) -> Math.max(Math.abs(2 * x - 11), Math.abs(2 * y - 11)) == 3 ? 0 : 255)), p,
				"the dark square is not reduced to its outline ring"))),
			// Illustration
			Arguments.of("縮小...", "Reduction", gray(7, (x, y) -> x >= 2 && x < 5 && y >= 2 && y < 5 ? 0 : 255), none(),
				check(p -> assertArrayEquals(pixels(gray(7, (x, y) -> x == 3 && y == 3 ? 0 : 255)), p,
					"a 3x3 dark square does not shrink to its centre"))),
			Arguments.of("膨張...", "Expansion", gray(5, (x, y) -> x == 2 && y == 2 ? 255 : 0), choose(0, 1),
				check(p -> assertArrayEquals(pixels(gray(5, (x, y) -> Math.abs(x - 2) + Math.abs(y - 2) <= 1 ? 255 : 0)), p,
					"a bright dot does not expand to its 4 neighbours"))),
			Arguments.of("等濃度線...", "Density Line", graySquare, slide(0, 255), check(p -> {
				// Column 3 is the ground just left of the square and column 7 its last inside
				// column; the density change between them must be marked pure red.
				assertEquals(0xffff0000, p[6 * 12 + 3], "no line where the density changes");
				assertEquals(0xffff0000, p[6 * 12 + 7], "no line where the density changes");
				assertEquals(64, g(p, 0, 0), "flat ground changed");
				assertEquals(192, g(p, 5, 6), "flat inside changed");
			})),
			Arguments.of("アンチジャギ...", "Anti-aliasing", whiteSquare, none(), check(p -> {
				// (4, 4) is the square's top-left corner, which must be blended partway.
				assertTrue(g(p, 4, 4) > 0 && g(p, 4, 4) < 255, "jagged corner not smoothed: " + g(p, 4, 4));
				assertEquals(255, g(p, 5, 5), "flat inside changed");
				assertEquals(0, g(p, 0, 0), "flat ground changed");
			})));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("macros")
	void macro(String menu, BufferedImage image, Check check) throws Exception {
		ViewerFrame frame = EditorHarness.open(image);
		try {
			int[] before = EditorHarness.pixels(frame);
			EditorHarness.menu(frame, menu);
			check.on(EditorHarness.pixels(frame));
			EditorHarness.menu(frame, "元に戻す");
			assertArrayEquals(before, EditorHarness.pixels(frame), "Undo did not restore the image");
		} finally {
			EditorHarness.close(frame);
		}
	}

	static Stream<Arguments> macros() {
		BufferedImage graySquare = square(12, 64, 192);
		BufferedImage colours = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 144; i++) {
			// Red rises and green falls with i while blue stays 100: i = 72 gives red 127 and
			// green 128.
			colours.setRGB(i % 12, i / 12, 0xff000000 | (i * 255 / 144) << 16 | (255 - i * 255 / 144) << 8 | 100);
		}
		return Stream.of(
			Arguments.of("大正写真", colours, check(p -> {
				// A grey pixel has equal red, green and blue.
				assertTrue(Arrays.stream(p).allMatch(c -> (c >> 16 & 0xff) == (c & 0xff) && (c >> 8 & 0xff) == (c & 0xff)),
					"old photo still in colour");
				assertTrue(spread(p, 0, 0, 12, 12) > 0, "image flattened");
			})),
			Arguments.of("色やけ", graySquare, check(p -> assertTrue(Arrays.stream(p).allMatch(
				c -> (c >> 16 & 0xff) > (c >> 8 & 0xff) && (c >> 8 & 0xff) > (c & 0xff) && (c & 0xff) > 64),
				"gray image not faded to a warm tint"))),
			Arguments.of("イラスト", graySquare, check(p -> {
				// Columns 3 and 8 are just outside the square's left and right sides.
				assertTrue(g(p, 3, 6) < 32 && g(p, 8, 6) < 32, "no dark outline around the shape");
				assertTrue(g(p, 0, 0) > 64 && g(p, 6, 6) > 192, "colours not lightened");
			})),
			Arguments.of("パステル", graySquare, check(p -> {
				assertTrue(g(p, 0, 0) > 80, "ground not lightened to a pastel tone");
				assertTrue(g(p, 6, 6) > g(p, 0, 0), "shape lost");
			})),
			Arguments.of("アート", graySquare, check(p -> {
				assertTrue(g(p, 0, 0) > 64, "ground not lightened");
				// The four pixels left of the square in column 3 must together be darker than four
				// ground pixels.
				assertTrue(g(p, 3, 4) + g(p, 3, 5) + g(p, 3, 6) + g(p, 3, 7) < 4 * g(p, 0, 0), "no darker outline around the shape");
			})));
	}

	/** A Kuwahara-like filter: noise on both sides drops, and the step between them stays sharp. */
	private static Check smoothKeepingEdges(BufferedImage noisy) {
		return check(p -> {
			int[] q = pixels(noisy);
			// Rows 0 to 2 are pure ground and columns 4 to 7 of rows 4 to 7 the square's inside;
			// each must lose at least a fifth of its neighbour differences.
			assertTrue(spread(p, 0, 0, 12, 3) < spread(q, 0, 0, 12, 3) * 0.8, "ground noise not reduced");
			assertTrue(spread(p, 4, 4, 8, 8) < spread(q, 4, 4, 8, 8) * 0.8, "noise inside the shape not reduced");
			for (int y = 4; y < 8; y++) {
				// The steps across the square's left and right edges must stay above 90 in every
				// row of the square.
				assertTrue(g(p, 4, y) - g(p, 3, y) > 90 && g(p, 7, y) - g(p, 8, y) > 90, "edge blurred in row " + y);
			}
		});
	}

	/**
	 * Arguments.of takes Objects, which gives a lambda no target type; passing it through here
	 * makes it a Check.
	 */
	private static Check check(Check check) {
		return check;
	}

	private static Setup none() {
		return dialog -> { };
	}

	private static Setup all(Setup... setups) {
		return dialog -> {
			for (Setup s : setups) {
				s.on(dialog);
			}
		};
	}

	/**
	 * index counts Scrollbars in the dialog in layout order, as EditorHarness.component finds
	 * them.
	 */
	private static Setup slide(int index, int value) {
		return dialog -> EditorHarness.slide(EditorHarness.component(dialog, Scrollbar.class, index), value);
	}

	private static Setup choose(int index, int item) {
		return dialog -> EditorHarness.choose(EditorHarness.component(dialog, Choice.class, index), item);
	}

	private static Setup tick(int index, boolean state) {
		return dialog -> EditorHarness.check(EditorHarness.component(dialog, Checkbox.class, index), state);
	}

	/** Blue channel at (x, y) of a square image. */
	private static int g(int[] p, int x, int y) {
		// The width is the square root of the length, so only square images work: for 144 pixels
		// it is 12 and (3, 6) is index 75.
		return p[y * (int) Math.sqrt(p.length) + x] & 0xff;
	}

	/** Sum of absolute differences between horizontal neighbours in the rectangle x0..x1, y0..y1. */
	private static int spread(int[] p, int x0, int y0, int x1, int y1) {
		// x1 and y1 are exclusive: spread(p, 0, 0, 12, 3) sums 11 neighbour pairs in each of rows
		// 0 to 2, 33 in all.
		int sum = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0 + 1; x < x1; x++) {
				sum += Math.abs(g(p, x, y) - g(p, x - 1, y));
			}
		}
		return sum;
	}

	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	private static BufferedImage gray(int n, IntBinaryOperator value) {
		BufferedImage image = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int v = value.applyAsInt(x, y);
				// v is not clamped, so values outside 0 to 255 would spill into other channels;
				// the noisy images stay within 44 to 212.
				image.setRGB(x, y, 0xff000000 | v << 16 | v << 8 | v);
			}
		}
		return image;
	}

	/** A 4x4 square at (4, 4) on a plain ground. */
	private static BufferedImage square(int n, int ground, int fill) {
		return gray(n, (x, y) -> x >= 4 && x < 8 && y >= 4 && y < 8 ? fill : ground);
	}

	private static BufferedImage noisy(BufferedImage image, int amount) {
		// A fixed seed makes the noise, and so every spread, the same on each run.
		Random random = new Random(3);
		int[] p = pixels(image);
		// The random numbers are drawn in gray()'s row-by-row order, adding a value from -amount
		// to amount to each pixel.
		return gray(image.getWidth(), (x, y) -> g(p, x, y) + random.nextInt(2 * amount + 1) - amount);
	}

	/** One black speck on mid gray. */
	private static BufferedImage speck() {
		return gray(12, (x, y) -> x == 5 && y == 5 ? 0 : 128);
	}

	/** A vertical dark line with soft sides on white. */
	private static BufferedImage softLine() {
		int[] row = {255, 255, 255, 255, 128, 0, 0, 128, 255, 255, 255, 255};
		return gray(12, (x, y) -> row[x]);
	}

	private static BufferedImage votes() {
		int[] v = {0, 0, 0, 0, 200, 200, 200, 250, 250};
		// Row-major 3 x 3, so the centre (1, 1) is v[4] = 200.
		return gray(3, (x, y) -> v[y * 3 + x]);
	}
}
