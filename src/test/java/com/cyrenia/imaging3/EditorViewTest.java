/*
 * Opens a small generated image in a real editor window through EditorHarness and checks how the
 * editor's ticks, dialogs, keys, wheel and mouse drags change the zoom, the painted view, the
 * window and the saved settings. Painted results are measured by rendering the canvas into an
 * off-screen image with shot() and finding a colour's extent with bounds(). Model state is read
 * straight from the frame and its canvas. Each test assigns frame first, because close() runs
 * after every test and disposes it together with any window still showing.
 */
package com.cyrenia.imaging3;

import static com.cyrenia.imaging3.EditorHarness.component;
import static com.cyrenia.imaging3.EditorHarness.ctrl;
import static com.cyrenia.imaging3.EditorHarness.dialog;
import static com.cyrenia.imaging3.EditorHarness.drag;
import static com.cyrenia.imaging3.EditorHarness.input;
import static com.cyrenia.imaging3.EditorHarness.menu;
import static com.cyrenia.imaging3.EditorHarness.pixels;
import static com.cyrenia.imaging3.EditorHarness.popupItem;
import static com.cyrenia.imaging3.EditorHarness.press;
import static com.cyrenia.imaging3.EditorHarness.slide;
import static com.cyrenia.imaging3.EditorHarness.tick;
import static com.cyrenia.imaging3.EditorHarness.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's View menu, its window options and the keys and mouse, as a person uses them. */
class EditorViewTest {
	/**
	 * JUnit gives each test a fresh directory; openTwoFiles writes its two PNGs here so the editor
	 * has a neighbouring file to step to.
	 */
	@TempDir
	File dir;
	/**
	 * Set by each test and read by close() after it.
	 */
	private ViewerFrame frame;

	@AfterEach
	void close() throws Exception {
		// Other showing windows are disposed first, so a dialog left open by a failing assertion
		// does not carry over into the next test.
		EditorHarness.close(frame);
	}

	/** A width x height image of one colour, or a 1-pixel black and white checkerboard for colour -1. */
	private static BufferedImage image(int width, int height, int colour) {
		// A colour of -1 is the int 0xffffffff, so opaque white cannot be asked for as a plain
		// colour; that value means the checkerboard instead.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < width * height; i++) {
			// i walks the image row by row: with width 4, i = 5 gives x = 1, y = 1, and (1 + 1) %
			// 2 == 0 makes that pixel black.
			int x = i % width, y = i / width;
			image.setRGB(x, y, colour != -1 ? colour : (x + y) % 2 == 0 ? 0xff000000 : 0xffffffff);
		}
		return image;
	}

	/** What the canvas paints into the window now. */
	private BufferedImage shot() throws Exception {
		// Sized to the scroll pane's viewport, so the shot covers the visible area including the
		// background and border, and anything painted beyond it is clipped.
		BufferedImage shot = new BufferedImage(frame.scrollPane.getViewportSize().width,
			frame.scrollPane.getViewportSize().height, BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread, so it sees the canvas after every event posted so far
		// and does not overlap the editor's own painting.
		EventQueue.invokeAndWait(() -> {
			Graphics g = shot.getGraphics();
			frame.getCanvas().paint(g);
			g.dispose();
		});
		return shot;
	}

	/** Left, top, right, bottom of the pixels of this colour in the shot. */
	private static int[] bounds(BufferedImage shot, int rgb) {
		// Starts inverted so the first match sets all four values; if no pixel matches, right
		// stays -1 and a width computed as right minus left plus one comes out negative.
		int[] b = {shot.getWidth(), shot.getHeight(), -1, -1};
		for (int y = 0; y < shot.getHeight(); y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				// Alpha is masked off, so rgb must be passed as 0xRRGGBB.
				if ((shot.getRGB(x, y) & 0xffffff) == rgb) {
					b = new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
				}
			}
		}
		return b;
	}

	private void wheel(int rotation) throws Exception {
		Component c = frame.getCanvas();
		// The event itself carries no modifiers, so ctrlWheelZooms depends on the canvas
		// remembering the Ctrl key press sent before it; negative rotation is wheel up.
		input(c, new MouseWheelEvent(c, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
			MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation));
	}

	private void openTwoFiles() throws Exception {
		ImageIO.write(image(4, 4, 0xff0000ff), "png", new File(dir, "a.png"));
		ImageIO.write(image(4, 4, 0xff00ff00), "png", new File(dir, "b.png"));
		// Only a.png is opened, replacing the image from the harness, so the next-image command
		// moves to b.png.
		EventQueue.invokeAndWait(() -> frame.openFile(new File(dir, "a.png").getPath()));
	}

	@Test
	void zoomInOutAndActualSize() throws Exception {
		frame = EditorHarness.open(image(10, 10, 0xffff0000));
		menu(frame, "拡大");
		assertEquals(2.0, frame.getCanvas().getZoom());
		assertTrue(frame.getTitle().endsWith("(200%)"), frame.getTitle());
		// Zoom 2.0 on a 10-pixel-wide image must span 20 columns of red: right minus left plus
		// one.
		assertEquals(20, bounds(shot(), 0xff0000)[2] - bounds(shot(), 0xff0000)[0] + 1, "drawn 20 wide");
		menu(frame, "縮小");
		// Two steps down from 2.0 halve it to 1.0 and then 0.5, so the 10-pixel image is drawn 5
		// wide.
		menu(frame, "縮小");
		assertEquals(0.5, frame.getCanvas().getZoom());
		assertEquals(5, bounds(shot(), 0xff0000)[2] - bounds(shot(), 0xff0000)[0] + 1, "drawn 5 wide");
		menu(frame, "原寸大");
		assertEquals(1.0, frame.getCanvas().getZoom());
	}

	@Test
	void fitToWindowShrinksALargeImageIntoTheWindow() throws Exception {
		// 600 x 450 is larger than the viewport, so fitting has to shrink it.
		frame = EditorHarness.open(image(600, 450, 0xffff0000));
		int[] b = bounds(shot(), 0xff0000);
		assertTrue(b[2] - b[0] + 1 < 600, "fit on by default: drawn " + (b[2] - b[0] + 1) + " wide");
		tick(frame, "ウィンドウに合わせる", false);
		// With fitting off, the scroll pane's child grows to the image's own width.
		assertEquals(600, frame.scrollPane.getComponent(0).getWidth(), "fit off: the view scrolls over the full width");
		b = bounds(shot(), 0xff0000);
		// The image is wider than the viewport, so at full size red fills every visible column.
		assertEquals(frame.scrollPane.getViewportSize().width, b[2] - b[0] + 1, "fit off: drawn at full size");
	}

	@Test
	void keepZoomHoldsTheZoomForTheNextImage() throws Exception {
		frame = EditorHarness.open(image(4, 4, 0xffff0000));
		openTwoFiles();
		menu(frame, "拡大");
		menu(frame, "次のイメージ");
		// A zoom of 2.0 is dropped when the next image opens.
		assertEquals(1.0, frame.getCanvas().getZoom(), "without keep zoom the next image starts at 100%");
		tick(frame, "拡大率を維持する", true);
		menu(frame, "拡大");
		menu(frame, "次のイメージ");
		assertEquals(2.0, frame.getCanvas().getZoom());
	}

	@Test
	void smoothingBlendsPixelsWhenShrinking() throws Exception {
		// A 1-pixel checkerboard shrunk to fit: sampling without blending yields only pure black
		// or white, while blending yields greys.
		frame = EditorHarness.open(image(600, 450, -1));
		tick(frame, "スムージング", false);
		BufferedImage fast = shot();
		tick(frame, "スムージング", true);
		BufferedImage smooth = shot();
		// Samples 20 pixels rightward from the shot's centre, which lies inside the drawn image;
		// more than 10 of them must fall in the grey band 41 to 214.
		int x = fast.getWidth() / 2, y = fast.getHeight() / 2;
		int greys = 0;
		for (int i = 0; i < 20; i++) {
			int f = fast.getRGB(x + i, y) & 0xff, s = smooth.getRGB(x + i, y) & 0xff;
			assertTrue(f == 0 || f == 255, "smoothing off keeps black and white: " + f);
			greys += s > 40 && s < 215 ? 1 : 0;
		}
		assertTrue(greys > 10, "smoothing on blends to grey");
	}

	@Test
	void borderLineIsDrawnAroundTheImage() throws Exception {
		frame = EditorHarness.open(image(10, 10, 0xffff0000));
		int[] b = bounds(shot(), 0xff0000);
		// One pixel left of the red area's left edge, five rows down, is where the border line
		// runs.
		assertEquals(0x000000, shot().getRGB(b[0] - 1, b[1] + 5) & 0xffffff, "border on by default");
		tick(frame, "境界線", false);
		assertNotEquals(0x000000, shot().getRGB(b[0] - 1, b[1] + 5) & 0xffffff);
	}

	@Test
	void backgroundPalettesAndTheSettingsDialog() throws Exception {
		frame = EditorHarness.open(image(10, 10, 0xffff0000));
		tick(frame, "黒", true);
		// (2, 2) lies in the background around the 10 x 10 image.
		assertEquals(0x000000, shot().getRGB(2, 2) & 0xffffff);
		tick(frame, "オリジナル", true);
		assertNotEquals(0x000000, shot().getRGB(2, 2) & 0xffffff);

		menu(frame, "背景設定...");
		Dialog dialog = dialog("背景の設定");
		slide(component(dialog, Scrollbar.class, 0), 40); // lattice size
		// Closing the window must act as cancel, so the lattice size stays at its starting 12.
		input(dialog, new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); // the close box cancels
		waitClosed(dialog);
		assertEquals(12, frame.settings.latticeSize);

		menu(frame, "背景設定...");
		dialog = dialog("背景の設定");
		slide(component(dialog, Scrollbar.class, 0), 40);
		press(dialog, "OK");
		waitClosed(dialog);
		assertEquals(40, frame.settings.latticeSize);
		BufferedImage shot = shot();
		// Pixels (0, 0) and (39, 39) fall in the same 40-pixel tile and (40, 0) in the next, so
		// the lattice starts at the shot's origin.
		assertEquals(shot.getRGB(0, 0), shot.getRGB(39, 39), "one 40-pixel tile");
		assertNotEquals(shot.getRGB(0, 0), shot.getRGB(40, 0), "the next tile has the second colour");
	}

	@Test
	void popupOnlyModeShowsThePopupOnRightClick() throws Exception {
		frame = EditorHarness.open(image(4, 2, 0xffff0000));
		int[] before = pixels(frame);
		tick(frame, "メニューバー", false);
		assertNull(frame.getMenuBar());
		assertEquals(0, frame.settings.mode);
		Component c = frame.getCanvas();
		PopupMenu popup = frame.popupMenu;
		Point[] shownAt = new Point[1];
		// The frame reads popupMenu when the click arrives, so the stub must be in place before
		// the click and the real menu restored before popupItem looks items up in it.
		frame.popupMenu = new PopupMenu() { // records where the right click shows the popup
			@Override
			public void show(Component origin, int x, int y) {
				shownAt[0] = origin == c ? new Point(x, y) : null;
			}
		};
		// The press is marked as the popup trigger, as a right button press is on toolkits that
		// open popups on press.
		input(c, new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 20, 30, 1, true,
			MouseEvent.BUTTON3));
		frame.popupMenu = popup;
		assertEquals(new Point(20, 30), shownAt[0], "right click shows the popup at the pointer");
		popupItem(frame, "右に90度回転");
		// Rotating the 4 x 2 image by 90 degrees makes it 2 wide.
		assertEquals(2, frame.getCanvas().getImageWidth());
		popupItem(frame, "元に戻す");
		assertArrayEquals(before, pixels(frame));
	}

	@Test
	void ctrlShortcutsWorkInPopupOnlyMode() throws Exception {
		frame = EditorHarness.open(image(4, 2, 0xffff0000));
		tick(frame, "メニューバー", false);
		popupItem(frame, "右に90度回転");
		int[] turned = pixels(frame);
		ctrl(frame, KeyEvent.VK_Z);
		assertEquals(4, frame.getCanvas().getImageWidth(), "Ctrl+Z");
		ctrl(frame, KeyEvent.VK_Y);
		assertArrayEquals(turned, pixels(frame), "Ctrl+Y");
		ctrl(frame, KeyEvent.VK_ENTER);
		// The properties dialog is titled after the file name, here the temporary PNG the harness
		// wrote.
		Dialog properties = dialog("Property - " + new File(frame.getCanvas().getFilePath()).getName());
		press(properties, "OK");
		waitClosed(properties);
	}

	@Test
	void alwaysOnTopStaysAfterACommand() throws Exception {
		frame = EditorHarness.open(image(4, 2, 0xffff0000));
		tick(frame, "常に最上面に表示", true);
		menu(frame, "拡大");
		assertTrue(frame.isAlwaysOnTop());
		tick(frame, "常に最上面に表示", false);
		menu(frame, "拡大");
		assertFalse(frame.isAlwaysOnTop());
	}

	@Test
	void askBeforeDiscardingCanBeTurnedOff() throws Exception {
		frame = EditorHarness.open(image(4, 4, 0xffff0000));
		openTwoFiles();
		menu(frame, "右に90度回転");
		menu(frame, "次のイメージ");
		// Rotating marked the image as edited, so switching images opens the question dialog
		// instead of switching.
		Dialog ask = dialog("オレンジビューア");
		assertEquals("画像が編集されていますがよろしいですか。", component(ask, Label.class, 0).getText());
		press(ask, "いいえ");
		waitClosed(ask);
		// Answering no leaves a.png open with its edit.
		assertTrue(frame.getCanvas().getFilePath().endsWith("a.png"), "No keeps the edited image");
		tick(frame, "切替時の変更確認", false);
		menu(frame, "次のイメージ");
		assertTrue(frame.getCanvas().getFilePath().endsWith("b.png"), "switched without asking");
	}

	@Test
	void aboutShowsVersionAndIcon() throws Exception {
		frame = EditorHarness.open(image(4, 2, 0xffff0000));
		menu(frame, "バージョン情報");
		Dialog about = dialog("バージョン情報");
		assertEquals("オレンジビューア ver 1.011", component(about, Label.class, 0).getText());
		// The icon is a private field read by reflection; non-null means the icon resource was
		// found and loaded.
		java.lang.reflect.Field icon = component(about, com.cyrenia.ov.dialog.IconCanvas.class, 0).getClass()
			.getDeclaredField("iconImage");
		icon.setAccessible(true);
		assertNotNull(icon.get(component(about, com.cyrenia.ov.dialog.IconCanvas.class, 0)), "icon.png not loaded");
		press(about, "OK");
		waitClosed(about);
	}

	@Test
	void ctrlWheelZooms() throws Exception {
		frame = EditorHarness.open(image(4, 2, 0xffff0000));
		Component c = frame.getCanvas();
		int mask = InputEvent.CTRL_DOWN_MASK;
		input(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mask, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
		wheel(-1);
		// One step up from 1.0 doubles to 2.0; the two steps down that follow go to 1.0 and then
		// 0.5.
		assertEquals(2.0, frame.getCanvas().getZoom(), "Ctrl+wheel up");
		wheel(1);
		wheel(1);
		assertEquals(0.5, frame.getCanvas().getZoom(), "Ctrl+wheel down");
		input(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void draggingScrollsAnImageLargerThanTheWindow() throws Exception {
		frame = EditorHarness.open(image(600, 450, 0xffff0000));
		tick(frame, "ウィンドウに合わせる", false);
		// Grabbing at (300, 200) and moving to (200, 150) drags 100 left and 50 up, so the view
		// scrolls 100 right and 50 down; the harness sends max(100, 50) / 4 = 25 drag events on
		// the way.
		drag(frame.getCanvas(), 300, 200, 200, 150);
		assertEquals(new Point(100, 50), frame.scrollPane.getScrollPosition());
	}
}
