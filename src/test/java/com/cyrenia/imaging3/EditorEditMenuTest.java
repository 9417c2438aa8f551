/*
 * Drives the items of the editor's Edit menu through EditorHarness and checks the results on the
 * canvas image. Each test first calls open, which builds an image whose colour encodes each
 * pixel's own coordinates, so any moved pixel can be traced. The array before holds the pixels
 * read right after opening, and was reads from it. assertImage compares a sample grid of the
 * present image with a mapping back into before. Tests on the 600x450 image also call
 * assertViewFollows, because there the scroll pane must lay out again after the image changes
 * size.
 */
package com.cyrenia.imaging3;

import static com.cyrenia.imaging3.EditorHarness.check;
import static com.cyrenia.imaging3.EditorHarness.choose;
import static com.cyrenia.imaging3.EditorHarness.component;
import static com.cyrenia.imaging3.EditorHarness.ctrl;
import static com.cyrenia.imaging3.EditorHarness.dialog;
import static com.cyrenia.imaging3.EditorHarness.menu;
import static com.cyrenia.imaging3.EditorHarness.pixels;
import static com.cyrenia.imaging3.EditorHarness.press;
import static com.cyrenia.imaging3.EditorHarness.slide;
import static com.cyrenia.imaging3.EditorHarness.tick;
import static com.cyrenia.imaging3.EditorHarness.type;
import static com.cyrenia.imaging3.EditorHarness.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The editor's Edit menu, item by item, checked on the pixels and on the view. */
class EditorEditMenuTest {
	private ViewerFrame frame;
	/**
	 * Size of the image last opened; was needs w to index the row-major before array.
	 */
	private int w, h;
	/**
	 * Canvas pixels right after open, the reference that every mapping in assertImage reads from.
	 */
	private int[] before;

	/** Opens a w x h image whose every pixel differs: its colour encodes x and y. */
	private void open(int width, int height) throws Exception {
		w = width;
		h = height;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, at(x, y));
			}
		}
		frame = EditorHarness.open(image);
		// Read back from the canvas rather than from image, so the reference is what the editor
		// holds after loading.
		before = pixels(frame);
	}

	private static int at(int x, int y) {
		// Red holds the low 8 bits of x and green the low 8 bits of y, and blue holds the bits
		// above 8 as two nibbles, so every pixel differs while x and y stay below 4096; for
		// example at(300, 5) is 0xff2c0510.
		return 0xff000000 | (x & 255) << 16 | (y & 255) << 8 | (x >> 8) << 4 | (y >> 8);
	}

	@AfterEach
	void close() throws Exception {
		EditorHarness.close(frame);
	}

	/** The image is width x height and its pixel (x, y) is the original pixel source(x, y). */
	private void assertImage(int width, int height, IntBinaryOperator source) {
		BufferedImage image = frame.getCanvas().getImage();
		assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
		// Samples about seven rows and columns rather than every pixel, stepping by a seventh of
		// the side and at least 1; at 225 rows the step is 32, giving rows 0, 32, ... 224.
		for (int y = 0; y < height; y += Math.max(1, height / 7)) {
			for (int x = 0; x < width; x += Math.max(1, width / 7)) {
				// Comparing hex strings makes a failure print both colours in a readable form.
				assertEquals(Integer.toHexString(source.applyAsInt(x, y)), Integer.toHexString(image.getRGB(x, y)),
					"pixel " + x + "," + y);
			}
		}
	}

	/** The original pixel at (x, y) of a w-wide row-major image. */
	private int was(int x, int y) {
		return before[y * w + x];
	}

	/** Opens a 600x450 image with fit-to-window off, so the view scrolls and must follow size changes. */
	private void openLarge() throws Exception {
		open(600, 450);
		tick(frame, "ウィンドウに合わせる", false);
	}

	/** The scroll pane's content has been laid out for the canvas's present size (the view is not stale). */
	private void assertViewFollows() throws Exception {
		// Polls up to 100 times at 20 ms, about two seconds, then asserts, so a stale layout fails
		// with both sizes shown.
		for (int i = 0; i < 100 && !frame.getCanvas().getPreferredSize().equals(frame.scrollPane.getComponent(0).getSize()); i++) {
			Thread.sleep(20); // the scroll pane lays its content out on the event thread
		}
		assertEquals(frame.getCanvas().getPreferredSize(), frame.scrollPane.getComponent(0).getSize());
	}

	@Test
	void undoAndRedoByMenuAndCtrlZCtrlY() throws Exception {
		open(8, 4);
		menu(frame, "右に90度回転");
		// The turned 4x8 pixels, compared whole after redo, so both undo and redo are checked
		// exactly.
		int[] turned = pixels(frame);
		menu(frame, "元に戻す");
		assertArrayEquals(before, pixels(frame));
		menu(frame, "やり直し");
		assertArrayEquals(turned, pixels(frame));
		// The shortcuts are tried on the same history after the menu items, so they must undo and
		// redo that same step.
		ctrl(frame, KeyEvent.VK_Z);
		assertArrayEquals(before, pixels(frame), "Ctrl+Z");
		ctrl(frame, KeyEvent.VK_Y);
		assertArrayEquals(turned, pixels(frame), "Ctrl+Y");
	}

	@Test
	void resizeHalvesTheImageKeepingItsAspect() throws Exception {
		open(8, 4);
		menu(frame, "リサイズ...");
		Dialog dialog = dialog("Resize");
		slide(component(dialog, Scrollbar.class, 0), 4); // width; the height follows the 2:1 aspect
		press(dialog, "OK");
		waitClosed(dialog);
		// At width 4, an 8x4 image that keeps its 2:1 aspect becomes 4x2.
		assertEquals("4x2", frame.getCanvas().getImageWidth() + "x" + frame.getCanvas().getImageHeight());
	}

	@Test
	void clippingCutsAroundTheCentreAndTheViewFollows() throws Exception {
		openLarge();
		menu(frame, "クリッピング...");
		Dialog dialog = dialog("Cropping");
		slide(component(dialog, Scrollbar.class, 0), 300); // width; the height follows the 4:3 aspect
		press(dialog, "OK");
		waitClosed(dialog);
		// 300 wide at 4:3 gives 225 high; the cut is centred, (600 - 300) / 2 = 150 from the left,
		// and (450 - 225) / 2 = 112.5 from the top, which the check takes as 113.
		assertImage(300, 225, (x, y) -> was(x + 150, y + 113));
		assertViewFollows();
	}

	@Test
	void clippingAnOddWidthKeptWholeCutsTheHeight() throws Exception {
		open(9, 5);
		menu(frame, "クリッピング...");
		Dialog dialog = dialog("Cropping");
		choose(component(dialog, Choice.class, 0), 0); // no aspect
		slide(component(dialog, Scrollbar.class, 1), 3); // height
		slide(component(dialog, Scrollbar.class, 2), 4); // centre x: the middle of 9
		press(dialog, "OK");
		waitClosed(dialog);
		// With the full width of 9 kept and a height of 3 out of 5, rows 1 to 3 remain: one row is
		// cut above and one below.
		assertImage(9, 3, (x, y) -> was(x, y + 1));
	}

	@Test
	void trimmingCutsTheMarginsAndTheViewFollows() throws Exception {
		openLarge();
		menu(frame, "トリミング...");
		Dialog dialog = dialog("Trimming");
		int[] margins = {10, 300, 20, 250}; // top, right, left, bottom
		for (int i = 0; i < 4; i++) {
			slide(component(dialog, Scrollbar.class, i), margins[i]);
		}
		press(dialog, "OK");
		waitClosed(dialog);
		// Width 600 - 300 - 20 = 280 and height 450 - 10 - 250 = 190; the left and top margins, 20
		// and 10, give the offset.
		assertImage(280, 190, (x, y) -> was(x + 20, y + 10));
		assertViewFollows();
	}

	@Test
	void paddingAddsMarginsAndTheViewFollows() throws Exception {
		openLarge();
		menu(frame, "余白挿入...");
		Dialog dialog = dialog("Insert Blank");
		slide(component(dialog, Scrollbar.class, 0), 10); // linked: every side
		press(dialog, "OK");
		waitClosed(dialog);
		// Margin pixels are compared with themselves, so only their place is checked and not their
		// colour; inside, each pixel comes from 10 left and 10 up, in an image of 600 + 2 * 10 by
		// 450 + 2 * 10.
		assertImage(620, 470, (x, y) -> x < 10 || y < 10 || x >= 610 || y >= 460
			? frame.getCanvas().getImage().getRGB(x, y) : was(x - 10, y - 10));
		assertViewFollows();
	}

	@Test
	void scrollMovesTheImage() throws Exception {
		open(8, 4);
		menu(frame, "スクロール...");
		Dialog dialog = dialog("Scroll");
		slide(component(dialog, Scrollbar.class, 0), 3);
		slide(component(dialog, Scrollbar.class, 1), 1);
		press(dialog, "OK");
		waitClosed(dialog);
		// A shift of 3 right and 1 down leaves an uncovered strip at the left and top, which is
		// compared with itself; every other pixel is the original moved by (3, 1).
		assertImage(8, 4, (x, y) -> x < 3 || y < 1 ? frame.getCanvas().getImage().getRGB(x, y) : was(x - 3, y - 1));
	}

	@Test
	void rotateRightLeftAndHalfTurn() throws Exception {
		open(8, 4);
		menu(frame, "右に90度回転");
		// Turning the 8x4 image right gives 4x8, whose top-left pixel is the original bottom-left
		// one, was(0, 3).
		assertImage(4, 8, (x, y) -> was(y, 3 - x));
		menu(frame, "元に戻す");
		menu(frame, "左に90度回転");
		// Turning it left instead, the top-left pixel is the original top-right one, was(7, 0);
		// undo first brings back the unturned image.
		assertImage(4, 8, (x, y) -> was(7 - y, x));
		// The view is checked after a quarter turn because the sides swap.
		assertViewFollows();
		menu(frame, "元に戻す");
		menu(frame, "上下回転");
		// A half turn keeps 8x4 and mirrors each pixel through both axes.
		assertImage(8, 4, (x, y) -> was(7 - x, 3 - y));
	}

	@Test
	void rotateByAngleTurnsAQuarter() throws Exception {
		open(9, 5); // odd sides: the turn is about a pixel's centre
		menu(frame, "角度指定...");
		Dialog dialog = dialog("Rotate");
		slide(component(dialog, Scrollbar.class, 0), 900); // 90.0 degrees
		check(component(dialog, Checkbox.class, 0), false); // nearest pixel: exact
		press(dialog, "OK");
		waitClosed(dialog);
		// A 90.0 degree turn of 9x5 must match the right quarter turn exactly: 5x9 with was(y, 4 -
		// x).
		assertImage(5, 9, (x, y) -> was(y, 4 - x));
	}

	@Test
	void rotateByMinusOneDegreeWithoutInterpolation() throws Exception {
		open(120, 60);
		menu(frame, "角度指定...");
		Dialog dialog = dialog("Rotate");
		slide(component(dialog, Scrollbar.class, 0), -10); // -1.0 degree
		check(component(dialog, Checkbox.class, 0), false);
		press(dialog, "OK");
		waitClosed(dialog);
		// Only a change is required here, since a one-degree turn has no exact pixel mapping to
		// check.
		assertFalse(Arrays.equals(before, pixels(frame)), "a turn of -1.0 degree did nothing");
	}

	@Test
	void flipHorizontalAndVertical() throws Exception {
		open(8, 4);
		menu(frame, "左右反転");
		// Each flip keeps the size; undo between the two flips makes the second one start from the
		// original.
		assertImage(8, 4, (x, y) -> was(7 - x, y));
		menu(frame, "元に戻す");
		menu(frame, "上下反転");
		assertImage(8, 4, (x, y) -> was(x, 3 - y));
	}

	@Test
	void textIsWrittenInTheChosenFontSizeAndColour() throws Exception {
		open(120, 60);
		menu(frame, "テキスト...");
		Dialog dialog = dialog("Write Text");
		// Three upright strokes at a large size give many solid pixels to count.
		type(component(dialog, TextArea.class, 0), "III");
		press(dialog, "フォント");
		Dialog font = dialog("Font");
		slide(component(font, Scrollbar.class, 0), 40); // size
		press(font, "OK");
		waitClosed(font);
		press(dialog, "色");
		Dialog colour = dialog("Color");
		for (int i = 0; i < 3; i++) { // pure red: red 255, green and blue 0, with linking off
			check(component(colour, Checkbox.class, 0), false);
			slide(component(colour, Scrollbar.class, i), i == 0 ? 255 : 0);
		}
		press(colour, "OK");
		waitClosed(colour);
		press(dialog, "OK");
		waitClosed(dialog);

		int red = 0;
		// Counts only pixels that are exactly opaque pure red, so the test requires just a count
		// above 20 rather than a shape.
		for (int p : pixels(frame)) {
			red += p == 0xffff0000 ? 1 : 0;
		}
		assertTrue(red > 20, "no red text: " + red);
		// The chosen size and colour must be stored in the frame's settings, not just used for
		// this one text.
		assertEquals(40, frame.settings.fontSize, "font size kept for the next time");
		assertEquals(0xffff0000, frame.settings.textColor, "colour kept for the next time");
	}
}
