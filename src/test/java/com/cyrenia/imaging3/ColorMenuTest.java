/*
 * Drives the editor's Color menu through EditorHarness on a 4 x 2 image of eight distinct colours,
 * opened fresh before each test and closed after it. Items with a dialog go through dialogItem and
 * items without one through instantItem. Both end by choosing Undo, so every check is also made
 * against the snapshot taken in open. pixels(frame) is the stored image and shown(frame) what the
 * view displays. Where colour tables round, the assertions use channel relations or small
 * tolerances instead of exact values. A few tests replace the image with reopen, or answer a file
 * dialog through chooseFile.
 */
package com.cyrenia.imaging3;

import static com.cyrenia.imaging3.EditorHarness.check;
import static com.cyrenia.imaging3.EditorHarness.choose;
import static com.cyrenia.imaging3.EditorHarness.component;
import static com.cyrenia.imaging3.EditorHarness.dialog;
import static com.cyrenia.imaging3.EditorHarness.drag;
import static com.cyrenia.imaging3.EditorHarness.menu;
import static com.cyrenia.imaging3.EditorHarness.pixels;
import static com.cyrenia.imaging3.EditorHarness.press;
import static com.cyrenia.imaging3.EditorHarness.shown;
import static com.cyrenia.imaging3.EditorHarness.slide;
import static com.cyrenia.imaging3.EditorHarness.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrenia.ov.dialog.HistogramCanvas;
import com.cyrenia.ov.dialog.HistogramCanvas2;
import com.cyrenia.ov.dialog.ImageViewCanvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editor's Color menu, item by item, on a small image of distinct colours: each dialog's
 * Preview shows the change, Cancel drops it, OK keeps it and Undo takes it back.
 */
class ColorMenuTest {
	/** reddish, greenish, bluish, grey, dark, light, yellow, purple */
	private static final int[] COLOURS = {0xffc83c28, 0xff28b43c, 0xff3246d2, 0xff808080,
		0xff1e1e1e, 0xffe6dcc8, 0xffffff00, 0xff6428a0};
	/**
	 * Shift amounts that ch takes to pull out alpha, red, green and blue.
	 */
	private static final int A = 24, R = 16, G = 8, B = 0;

	/**
	 * reopen replaces both fields, so later checks compare against the reopened image.
	 */
	private ViewerFrame frame;
	private int[] before;

	@BeforeEach
	void open() throws Exception {
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB);
		// COLOURS fill the top row first and then the bottom row, and tests index pixels(frame) by
		// these positions: 3 is grey, 4 dark, 5 light, 6 yellow.
		image.setRGB(0, 0, 4, 2, COLOURS, 0, 4);
		frame = EditorHarness.open(image);
		before = pixels(frame);
	}

	@AfterEach
	void close() throws Exception {
		EditorHarness.close(frame);
	}

	private interface Setup {
		void apply(Dialog dialog) throws Exception;
	}

	/**
	 * Opens the item's dialog, sets it up, previews and cancels; opens it again, previews and
	 * presses OK; checks the preview showed what OK keeps and Undo restores. Returns that result.
	 */
	private int[] dialogItem(String label, String title, Setup setup) throws Exception {
		menu(frame, label);
		Dialog dialog = dialog(title);
		// setup runs in both passes, since the second dialog opens with its own controls.
		setup.apply(dialog);
		press(dialog, "プレビュー");
		// The screen is captured right after Preview, so the OK pass can be compared with what the
		// user saw.
		int[] preview = shown(frame);
		press(dialog, "キャンセル");
		waitClosed(dialog);
		// Both the displayed and the stored image must match before, since a preview might draw
		// only into the view or might leak into the image.
		assertArrayEquals(before, shown(frame), "Cancel kept the preview");
		assertArrayEquals(before, pixels(frame), "Cancel changed the image");

		menu(frame, label);
		dialog = dialog(title);
		setup.apply(dialog);
		press(dialog, "プレビュー");
		press(dialog, "OK");
		waitClosed(dialog);
		int[] after = pixels(frame);
		// OK after Preview must store exactly the previewed pixels, not a recomputation that
		// differs.
		assertArrayEquals(preview, after, "OK kept another image than the preview showed");
		menu(frame, "元に戻す");
		assertArrayEquals(before, pixels(frame), "Undo did not restore the image");
		return after;
	}

	/** Runs an item that has no dialog; checks Undo restores. Returns its result. */
	private int[] instantItem(String label) throws Exception {
		menu(frame, label);
		int[] after = pixels(frame);
		menu(frame, "元に戻す");
		assertArrayEquals(before, pixels(frame), "Undo did not restore the image");
		return after;
	}

	private static int ch(int argb, int shift) {
		// The mask leaves one 8-bit channel from 0 to 255. With shift 24 the unsigned shift also
		// keeps alpha from going negative before masking.
		return argb >>> shift & 0xff;
	}

	/**
	 * Every channel of the pixel is within 1 of the expected one (the tables' identity and invert
	 * curves, fillContrastLut(0) and (-256), round some levels one off).
	 */
	private static void assertNear(int expected, int actual, String message) {
		// All four channels, alpha included, may differ by at most 1.
		for (int s : new int[] {A, R, G, B}) {
			assertTrue(Math.abs(ch(expected, s) - ch(actual, s)) <= 1, message + ": " + Integer.toHexString(expected)
				+ " became " + Integer.toHexString(actual));
		}
	}

	/** Only the channel at shift moved, and it moved by more than rounding in at least one pixel. */
	private void onlyChannelMoved(int[] after, int shift) {
		boolean moved = false;
		for (int i = 0; i < before.length; i++) {
			// For red, mask is 0x00FF0000.
			int mask = 0xff << shift;
			// The expected value is before with only the channel at shift taken from after, so
			// every other channel must stay within 1 of its old value.
			assertNear(before[i] & ~mask | after[i] & mask, after[i], "pixel " + i + " beside channel " + shift);
			// moved needs one pixel off by more than 1, so a pass-through table that only rounds
			// does not count as moving.
			moved |= Math.abs(ch(before[i], shift) - ch(after[i], shift)) > 1;
		}
		assertTrue(moved, "channel " + shift + " unchanged: " + hex(after));
	}

	private static String hex(int[] pixels) {
		StringBuilder sb = new StringBuilder();
		for (int p : pixels) {
			sb.append(Integer.toHexString(p)).append(' ');
		}
		return sb.toString();
	}

	// ---- テーブル ----

	@Test
	void contrastOnRedRaisesRedContrast() throws Exception {
		int[] after = dialogItem("コントラスト...", "Contrast", d -> {
			choose(component(d, Choice.class, 0), 3); // 赤成分
			// Slider 0 is set to 60.
			slide(component(d, Scrollbar.class, 0), 60);
		});
		onlyChannelMoved(after, R);
		// Pixel 0's red 0xC8 must rise and pixel 1's red 0x28 fall: contrast pushes levels away
		// from the middle.
		assertTrue(ch(after[0], R) > 0xc8 && ch(after[1], R) < 0x28, hex(after));
	}

	@Test
	void exposureOnGreenBrightensGreen() throws Exception {
		int[] after = dialogItem("露光量...", "Exposure", d -> {
			choose(component(d, Choice.class, 0), 4); // 緑成分
			slide(component(d, Scrollbar.class, 0), 200); // exposure 2.0
		});
		onlyChannelMoved(after, G);
		// Grey pixel 3 starts with green 0x80, and exposure 2.0 must lift it above 0xA0.
		assertTrue(ch(after[3], G) > 0xa0, hex(after));
	}

	@Test
	void whiteBalanceWarmerRaisesRedLowersBlue() throws Exception {
		int[] after = dialogItem("ホワイトバランス...", "White Balance",
			d -> slide(component(d, Scrollbar.class, 0), 40)); // colour temperature +40
		// Grey pixel 3 starts at 0x80 in every channel, so warmer must push red above and blue
		// below it.
		assertTrue(ch(after[3], R) > 0x80 && ch(after[3], B) < 0x80, hex(after));
	}

	@Test
	void levelsOnAlphaLowersMaxOutput() throws Exception {
		int[] after = dialogItem("レベル補正...", "Level", d -> {
			choose(component(d, Choice.class, 0), 6); // 透明度成分
			// drag the output max handle (bottom strip) from 255 to 128
			drag(component(d, HistogramCanvas.class, 0), 253, 150, 128, 150);
		});
		// Every pixel is opaque, so moving the output maximum to 128 maps each alpha of 255 to
		// exactly 128.
		for (int i = 0; i < before.length; i++) {
			assertEquals(128, ch(after[i], A), hex(after));
			// colours kept, give or take the rounding of a half-transparent snapshot
			for (int s : new int[] {R, G, B}) {
				assertTrue(Math.abs(ch(before[i], s) - ch(after[i], s)) <= 2, hex(after));
			}
		}
	}

	@Test
	void toneCurveOnLightnessLiftsMidTones() throws Exception {
		int[] after = dialogItem("トーンカーブ...", "Tone Curve", d -> {
			choose(component(d, Choice.class, 0), 2); // 明度
			// drag the middle of the curve from output 128 up to 192 (y grows downward)
			drag(component(d, HistogramCanvas2.class, 0), 128, 127, 128, 63);
		});
		// Grey 0x80 must rise above 0xA8 and stay neutral, since a lightness curve moves all three
		// channels alike.
		assertTrue(ch(after[3], R) > 0xa8 && ch(after[3], R) == ch(after[3], G) && ch(after[3], G) == ch(after[3], B),
			hex(after));
		// Pixel 0 starts with red 0xC8, green 0x3C and blue 0x28, and that order must survive.
		assertTrue(ch(after[0], R) > ch(after[0], G) && ch(after[0], G) > ch(after[0], B), hex(after)); // hue kept
	}

	@Test
	void invertChangesTheChosenTarget() throws Exception {
		// The seven entries of the target Choice are tried in turn. Each goes through a whole
		// dialogItem ending in Undo, so each starts from before.
		for (int target = 0; target < 7; target++) {
			int t = target;
			int[] after = dialogItem("色の反転...", "Invert", d -> choose(component(d, Choice.class, 0), t));
			for (int i = 0; i < before.length; i++) {
				int b = before[i], a = after[i];
				switch (t) {
				case 0: // 輝度(RGB)
					// ~b flips all 24 colour bits but also clears alpha, so 0xFF000000 is ORed
					// back in.
					assertNear(~b & 0xffffff | 0xff000000, a, "RGB " + hex(after));
					break;
				case 1: // 彩度: full yellow turns grey
					if (i == 6) {
						// Yellow 0xFFFF00 has blue 0. Inverting its full saturation must bring
						// blue up to red, as a grey above 0x70.
						assertTrue(ch(a, R) == ch(a, B) && ch(a, R) > 0x70, "saturation " + hex(after));
					}
					break;
				case 2: // 明度: dark becomes light
					if (i == 4) {
						// Dark pixel 4 is 0x1E in every channel and must come out above 0xD0,
						// still grey.
						assertTrue(ch(a, R) > 0xd0 && ch(a, R) == ch(a, G), "lightness " + hex(after));
					}
					break;
				case 6: // 透明度: opaque becomes transparent (a snapshot keeps no colour under alpha 0)
					assertEquals(0, ch(a, A), "alpha " + hex(after));
					break;
				default:
					// Targets 3, 4 and 5 pick red, green and blue. As << binds tighter than ^,
					// only that channel's byte is flipped: red 0xC8 becomes 0x37.
					int shift = new int[] {R, G, B}[t - 3];
					assertNear(b ^ 0xff << shift, a, "channel " + shift + " " + hex(after));
				}
			}
		}
	}

	// ---- HSB ----

	@Test
	void hueShiftTurnsRedGreen() throws Exception {
		// Slider 0 is set to 120.
		int[] after = dialogItem("色相彩度明度...", "HSB Add", d -> slide(component(d, Scrollbar.class, 0), 120));
		// Red pixel 0 must end with green as its strongest channel, and green pixel 1 with blue
		// above green.
		assertTrue(ch(after[0], G) > ch(after[0], R) && ch(after[0], G) > ch(after[0], B), hex(after));
		assertTrue(ch(after[1], B) > ch(after[1], G), hex(after)); // green turned blue
	}

	@Test
	void sbContrastRaisesSaturation() throws Exception {
		int[] after = dialogItem("SBコントラスト...", "SB Contrast", d -> slide(component(d, Scrollbar.class, 0), 100));
		// Pixel 0's red-minus-blue gap starts at 0xC8 - 0x28 = 0xA0 and must widen.
		assertTrue(ch(after[0], R) - ch(after[0], B) > 0xc8 - 0x28, hex(after));
		// Grey has no saturation to raise, so its red and blue stay equal.
		assertEquals(ch(after[3], R), ch(after[3], B), hex(after)); // grey stays grey
	}

	@Test
	void sbContrastLowersBothByOne() throws Exception {
		int[] after = dialogItem("SBコントラスト...", "SB Contrast", d -> {
			// Both sliders at -1, the smallest step down, must still change some pixel.
			slide(component(d, Scrollbar.class, 0), -1);
			slide(component(d, Scrollbar.class, 1), -1);
		});
		assertFalse(Arrays.equals(before, after), "saturation and brightness -1 did nothing");
	}

	@Test
	void replaceColourChangesOnlyThePickedColour() throws Exception {
		int[] after = dialogItem("色の置き換え...", "Replace Color", d -> {
			// A zero-length drag at (0,0) is a click on the top-left pixel, which picks red.
			drag(component(d, ImageViewCanvas.class, 0), 0, 0, 0, 0); // pick red
			slide(component(d, Scrollbar.class, 0), 100); // tolerance 10
			slide(component(d, Scrollbar.class, 1), 120); // hue +120
		});
		// The picked red turns toward green; every other pixel must stay within 1.
		assertTrue(ch(after[0], G) > ch(after[0], R), hex(after));
		for (int i = 1; i < before.length; i++) {
			assertNear(before[i], after[i], "pixel " + i);
		}
	}

	// ---- RGB ----

	@Test
	void magnificationHalvesRed() throws Exception {
		// Slider 1 is set to 50.
		int[] after = dialogItem("倍率...", "Magnification", d -> slide(component(d, Scrollbar.class, 1), 50));
		onlyChannelMoved(after, R);
		for (int i = 0; i < before.length; i++) {
			// Red must become half its old value, within 1: 0xC8 becomes about 0x64.
			assertTrue(Math.abs(ch(before[i], R) / 2 - ch(after[i], R)) <= 1, hex(after));
		}
	}

	@Test
	void proportionFavoursRed() throws Exception {
		int[] after = dialogItem("比率...", "Proportion", d -> slide(component(d, Scrollbar.class, 1), 200));
		// Grey 0x80 must tip toward red: red above 0x80, green and blue below.
		assertTrue(ch(after[3], R) > 0x80 && ch(after[3], G) < 0x80 && ch(after[3], B) < 0x80, hex(after));
	}

	@Test
	void grayscaleMakesEveryPixelGrey() throws Exception {
		int[] after = instantItem("グレースケール");
		for (int p : after) {
			// Every result pixel must have red, green and blue equal.
			assertTrue(ch(p, R) == ch(p, G) && ch(p, G) == ch(p, B), hex(after));
		}
		// Grey is left exactly as it was.
		assertEquals(before[3], after[3]);
		// The greyed green pixel must come out lighter than the greyed blue one, so the conversion
		// weights channels unequally.
		assertTrue(ch(after[1], G) > ch(after[2], G), hex(after)); // green is lighter than blue
	}

	// ---- 自動調整 ----

	private static int max(int[] pixels, int shift) {
		// ch picks one channel of every pixel; the highest is returned.
		return Arrays.stream(pixels).map(p -> ch(p, shift)).max().getAsInt();
	}

	private static int min(int[] pixels, int shift) {
		// ch picks one channel of every pixel; the lowest is returned.
		return Arrays.stream(pixels).map(p -> ch(p, shift)).min().getAsInt();
	}

	@Test
	void dynamicRangeStretchesLightestToWhite() throws Exception {
		int[] after = instantItem("ダイナミックレンジ");
		// Light pixel 5 is 0xE6DCC8: red and green must reach 255, blue above 0xF0.
		assertTrue(ch(after[5], R) == 255 && ch(after[5], G) == 255 && ch(after[5], B) > 0xf0, hex(after));
		// Dark pixel 4 is the bottom of the range and stays exactly as it was.
		assertEquals(before[4], after[4]); // the darkest stays
	}

	@Test
	void histogramEqualizeSpreadsEachChannelFromZero() throws Exception {
		int[] after = instantItem("ヒストグラムの平坦化");
		for (int s : new int[] {R, G, B}) {
			// In each channel the lowest level must map to 0.
			assertEquals(0, min(after, s), hex(after));
			for (int i = 0; i < before.length; i++) {
				for (int j = 0; j < before.length; j++) {
					// This reads: if pixel i was darker than pixel j in this channel, it must not
					// come out lighter. The mapping may merge levels but never swap them.
					assertTrue(ch(before[i], s) >= ch(before[j], s) || ch(after[i], s) <= ch(after[j], s), hex(after));
				}
			}
		}
		assertTrue(ch(after[0], R) < 0xc8, hex(after)); // red 200 is 6th of 8 levels: 0x9e
	}

	@Test
	void histogramMaximizeStretchesEachChannelToWhite() throws Exception {
		int[] after = instantItem("ヒストグラムの最大化");
		for (int s : new int[] {R, G, B}) {
			// Each channel's highest level reaches 255 while its lowest stays put, so the stretch
			// pins the bottom end.
			assertEquals(255, max(after, s), hex(after));
			assertEquals(min(before, s), min(after, s), hex(after));
		}
		assertEquals(255, ch(after[2], B), hex(after)); // blue's highest, 0xd2, is stretched
	}

	@Test
	void saturationEqualizeChangesSaturationOnly() throws Exception {
		int[] after = instantItem("彩度の平坦化");
		assertEquals(before[3], after[3]); // grey has none
		assertTrue(ch(after[6], B) > 0 && ch(after[6], R) == ch(after[6], G), hex(after)); // full yellow is paled
		assertTrue(ch(after[0], R) > ch(after[0], G) && ch(after[0], G) > ch(after[0], B), hex(after)); // hue kept
	}

	@Test
	void luminanceEqualizeTakesDarkestToBlack() throws Exception {
		int[] after = instantItem("輝度の平坦化");
		// Dark pixel 4 must become exact opaque black.
		assertEquals(0xff000000, after[4], hex(after));
		// Grey pixel 3 must stay neutral, red equal to blue.
		assertTrue(ch(after[3], R) == ch(after[3], B), hex(after));
	}

	@Test
	void luminanceMaximizeTakesLightestToWhite() throws Exception {
		int[] after = instantItem("輝度の最大化");
		// Light pixel 5 must become exact opaque white, while dark pixel 4 stays unchanged.
		assertEquals(0xffffffff, after[5], hex(after));
		assertEquals(before[4], after[4]);
		// Grey pixel 3 must rise above 0x80 and stay neutral.
		assertTrue(ch(after[3], R) > 0x80 && ch(after[3], R) == ch(after[3], B), hex(after));
	}

	@Test
	void autoWhiteBalanceMovesRedAndBlueTowardGreen() throws Exception {
		// the image's mean red (129) is above its mean green (123), its mean blue (104) below
		int[] after = instantItem("オートホワイトバランス");
		// Red is above the green mean and must fall, blue is below it and must rise, both judged
		// on grey 0x80; green stays within 1.
		assertTrue(ch(after[3], R) < 0x80 && ch(after[3], B) > 0x80, hex(after));
		assertTrue(Math.abs(ch(after[3], G) - 0x80) <= 1, hex(after));
	}

	// ---- 減色 ----

	@Test
	void binarizeStartsAtAutomaticThreshold() throws Exception {
		// A one-element array lets the lambda hand back the slider value; the second, OK pass
		// overwrites the first.
		int[] threshold = new int[1];
		// The setup only reads the threshold the dialog opens with and leaves it as it is.
		int[] after = dialogItem("二値化...", "Binary", d -> threshold[0] = component(d, Scrollbar.class, 0).getValue());
		// The automatic threshold must fall strictly between the darkest level 0x1E and 0xDC, so
		// the dark and light pixels split.
		assertTrue(threshold[0] > 0x1e && threshold[0] < 0xdc, "threshold " + threshold[0]);
		for (int p : after) {
			assertTrue(p == 0xff000000 || p == 0xffffffff, hex(after));
		}
		// Dark pixel 4 must go to black and light pixel 5 to white.
		assertEquals(0xff000000, after[4]);
		assertEquals(0xffffffff, after[5]);
	}

	@Test
	void grayLevelsLeavesThreeGreys() throws Exception {
		// Slider 0 is set to 3 levels.
		int[] after = dialogItem("階調化...", "Gray", d -> slide(component(d, Scrollbar.class, 0), 3));
		for (int p : after) {
			assertTrue(ch(p, R) == ch(p, G) && ch(p, G) == ch(p, B), hex(after));
		}
		// Every pixel is grey, and exactly three distinct values remain.
		assertEquals(3, Arrays.stream(after).distinct().count(), hex(after));
	}

	@Test
	void posterizeUsesEachChannelsLevels() throws Exception {
		int[] after = dialogItem("ポスタリゼーション...", "Posterize", d -> {
			check(component(d, Checkbox.class, 0), false); // unlink
			slide(component(d, Scrollbar.class, 0), 4); // red 4 levels, green and blue stay 2
		});
		// n levels round to n + 1 values, 255 / n apart (fillPosterizeLut)
		for (int p : after) {
			// Red with 4 levels has steps of 255 / 4 = 63.75, giving 0, 64, 128, 191 and 255.
			// Green and blue with 2 levels give 0, 128 and 255.
			assertTrue(Arrays.asList(0, 64, 128, 191, 255).contains(ch(p, R)), hex(after));
			assertTrue(Arrays.asList(0, 128, 255).contains(ch(p, G)), hex(after));
			assertTrue(Arrays.asList(0, 128, 255).contains(ch(p, B)), hex(after));
		}
		// One pixel must hold a red only 4 levels give, which shows the unlinked red slider took
		// effect alone.
		assertTrue(Arrays.stream(after).anyMatch(p -> ch(p, R) == 64 || ch(p, R) == 191), hex(after));
	}

	@Test
	void medianCutLeavesThreeColours() throws Exception {
		int[] after = dialogItem("メディアンカット...", "Median Cut", d -> slide(component(d, Scrollbar.class, 0), 3));
		// Exactly three distinct colours remain, counted over whole ARGB values.
		assertEquals(3, Arrays.stream(after).distinct().count(), hex(after));
	}

	// ---- アルファチャンネル ----

	/** Replaces the opened image with a w x h one filled from colours, row by row. */
	private void reopen(int w, int h, int... colours) throws Exception {
		// The old frame is closed first so that only one editor is open.
		EditorHarness.close(frame);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < w * h; i++) {
			// colours repeat when shorter than w * h. With 300 columns and 3 colours, the index
			// depends only on x, so colours form columns.
			image.setRGB(i % w, i / w, colours[i % colours.length]);
		}
		frame = EditorHarness.open(image);
		before = pixels(frame);
	}

	@Test
	void fillBackgroundPaintsBehindTransparentPixels() throws Exception {
		// Opaque red, fully transparent black, blue at alpha 0x80, and opaque green.
		reopen(4, 1, 0xffc83c28, 0x00000000, 0x800000ff, 0xff28b43c);
		int[] after = dialogItem("背景の塗り潰し...", "Back-ground Color",
			d -> slide(component(d, Scrollbar.class, 1), 255)); // linked: white
		// Opaque pixels stay exactly as they were, while the fully transparent one becomes solid
		// white.
		assertEquals(before[0], after[0]);
		assertEquals(0xffffffff, after[1], hex(after));
		// Blue at alpha 0x80 over white gives about 0x7F in red and green with blue 0xFF.
		assertNear(0xff7f7fff, after[2], "half blue over white");
		assertEquals(before[3], after[3]);
	}

	@Test
	void transparentColourClearsThePickedColour() throws Exception {
		// 300 is a multiple of 3, so columns with x % 3 of 0 and 1 are red and 2 is blue; pixels 0
		// and 1 are red and 2 is blue.
		reopen(300, 200, 0xffc83c28, 0xffc83c28, 0xff3246d2); // red and blue columns
		int[] after = dialogItem("指定色の透明化...", "Transparency Color", d -> {
			Component view = component(d, ImageViewCanvas.class, 0);
			drag(view, 150, 100, 100, 60); // the view follows the hand
			// Dragging from (150,100) to (100,60) moves the hand 50 by 40, and the scroll position
			// must move by exactly that.
			assertEquals(new Point(50, 40), component(d, ScrollPane.class, 0).getScrollPosition());
			drag(view, 0, 0, 0, 0); // pick red; tolerance and opacity stay 0
		});
		for (int i = 0; i < 3; i++) {
			// Only the first three pixels matter and are printed: the two red ones end with alpha
			// 0, the blue one with 255.
			assertEquals(i < 2 ? 0 : 255, ch(after[i], A), hex(Arrays.copyOf(after, 3)));
		}
		assertEquals(before[2], after[2]);
	}

	/** Answers the showing file dialog with this title by choosing file, as a person would. */
	private static void chooseFile(String title, File file) throws Exception {
		FileDialog dialog = (FileDialog) dialog(title);
		// The dialog is changed on the event thread. Hiding it after setting directory and file
		// ends its modal show as a chosen file would.
		EventQueue.invokeAndWait(() -> {
			// The trailing separator makes the directory a folder path that the file name is
			// appended to.
			dialog.setDirectory(file.getParent() + File.separator);
			dialog.setFile(file.getName());
			dialog.setVisible(false);
		});
		waitClosed(dialog);
	}

	@Test
	void loadAlphaTakesGreyLevelsFromFile() throws Exception {
		BufferedImage grey = new BufferedImage(4, 2, BufferedImage.TYPE_BYTE_GRAY);
		for (int i = 0; i < 8; i++) {
			// Grey levels are 255 - i * 32, from 255 at i 0 down to 31 at i 7.
			grey.getRaster().setSample(i % 4, i / 4, 0, 255 - i * 32);
		}
		File file = File.createTempFile("alpha", ".png");
		file.deleteOnExit();
		// A TYPE_BYTE_GRAY image written as PNG.
		ImageIO.write(grey, "png", file);

		menu(frame, "ファイルから読み込む...");
		// The menu item opens a file dialog with this title, and chooseFile answers it with the
		// temp file.
		chooseFile("アルファチャンネルを読み込みます", file);
		int[] after = pixels(frame);
		for (int i = 0; i < 8; i++) {
			// Each pixel's alpha must equal the grey level at its position.
			assertEquals(255 - i * 32, ch(after[i], A), hex(after));
			// Red must stay within 2, allowing for rounding once pixels become partly transparent.
			assertTrue(Math.abs(ch(after[i], R) - ch(before[i], R)) <= 2, hex(after)); // colours kept
		}
		menu(frame, "元に戻す");
		// Undo must bring back the fully opaque original exactly.
		assertArrayEquals(before, pixels(frame));
	}

	@Test
	void saveAlphaWritesAlphaAsGrey() throws Exception {
		// Alphas are 0xFF, 0x00, 0x80 and 0x40, so the mask has four distinct greys.
		reopen(4, 1, 0xffc83c28, 0x00000000, 0x800000ff, 0x4028b43c);
		File file = File.createTempFile("mask", ".png");
		file.deleteOnExit();

		menu(frame, "ファイルへ保存する...");
		chooseFile("アルファチャンネルを書き出します", file);
		// The written mask is read back from disk with ImageIO.
		BufferedImage saved = ImageIO.read(file);
		for (int i = 0; i < 4; i++) {
			// a grey-palette PNG is written as grey: read its samples, getRGB would convert linear grey to sRGB
			assertEquals(ch(before[i], A), saved.getRaster().getSample(i, 0, 0));
		}
	}
}
