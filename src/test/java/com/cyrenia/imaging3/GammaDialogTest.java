/*
 * Builds an 8x8 grey ramp, opens it in the editor, sets the gamma dialog's first scrollbar,
 * previews and confirms, then checks that the pixels changed, that a mid tone got darker, and that
 * Undo restores every original pixel exactly.
 */
package com.cyrenia.imaging3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Scrollbar;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** Color > Table > Gamma: the dialog's Preview and OK reach the canvas, and Undo takes it back. */
class GammaDialogTest {

	@Test
	void previewThenOkChangesImageAndUndoRestoresIt() throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 64; i++) {
			int v = i * 4;
			// Fills the image row by row with grey levels 0 to 252 in steps of 4, so the pixel at
			// (0, 4), index 32, is 128.
			image.setRGB(i % 8, i / 8, 0xff000000 | v << 16 | v << 8 | v);
		}
		ViewerFrame frame = EditorHarness.open(image);
		try {
			int[] before = EditorHarness.pixels(frame);

			EditorHarness.menu(frame, "ガンマ補正...");
			Dialog dialog = EditorHarness.dialog("Gamma");
			EditorHarness.slide(EditorHarness.component(dialog, Scrollbar.class, 0), 50); // gamma 0.5
			EditorHarness.press(dialog, "プレビュー");
			EditorHarness.press(dialog, "OK");
			EditorHarness.waitClosed(dialog);

			int[] after = EditorHarness.pixels(frame);
			assertFalse(Arrays.equals(before, after), "gamma left the image unchanged");
			// gamma 0.5 darkens the mid tones: 128 becomes 255 * (128 / 255)^2 = 64
			assertTrue((after[32] & 0xff) < (before[32] & 0xff), Integer.toHexString(after[32]));

			EditorHarness.menu(frame, "元に戻す");
			assertArrayEquals(before, EditorHarness.pixels(frame));
		} finally {
			EditorHarness.close(frame);
		}
	}
}
