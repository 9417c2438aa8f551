/*
 * Runs the viewer's start-up and its File menu against real files, mostly in a fresh temporary
 * folder. Most tests use a 16x16 image of four coloured 8x8 quadrants, so assertQuadrants can
 * detect a flip, a swap or a lossy read by sampling one pixel in each quadrant. The ini file in
 * the working folder is deleted before and after every test. That way each test starts from
 * default settings, and the exit test can tell whether an ini was written. The print test also
 * relies on an external PDF-writing printer and the gs program, and it uses click to reach Swing
 * buttons in the print system's dialogs.
 */
package com.cyrenia.imaging3;

import static com.cyrenia.imaging3.EditorHarness.chooseFile;
import static com.cyrenia.imaging3.EditorHarness.component;
import static com.cyrenia.imaging3.EditorHarness.dialog;
import static com.cyrenia.imaging3.EditorHarness.input;
import static com.cyrenia.imaging3.EditorHarness.menu;
import static com.cyrenia.imaging3.EditorHarness.pixels;
import static com.cyrenia.imaging3.EditorHarness.press;
import static com.cyrenia.imaging3.EditorHarness.slide;
import static com.cyrenia.imaging3.EditorHarness.waitClosed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrenia.utility.DebugTrace;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor's start and its File menu, as a person uses them. */
class EditorFileMenuTest {
	/** red, blue / green, white quadrants of 8x8 pixels: a flip or a swap shows */
	private static final int[] QUADRANTS = {0xffff0000, 0xff0000ff, 0xff00ff00, 0xffffffff};
	/**
	 * The settings file that these tests write, delete and read, in the working folder.
	 */
	private static final File INI = new File(System.getProperty("user.dir"), "ov.ini");

	/**
	 * JUnit creates a new folder for each test and removes it afterwards.
	 */
	@TempDir
	File dir;
	private ViewerFrame frame;

	@BeforeEach
	void open() throws Exception {
		INI.delete();
		frame = EditorHarness.open(quadrants());
	}

	@AfterEach
	void close() throws Exception {
		EditorHarness.close(frame);
		INI.delete();
	}

	private static BufferedImage quadrants() {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 256; i++) {
			// i % 16 is x and i / 16 is y; the index adds 1 for the right half and 2 for the
			// bottom half (i / 128 is y / 8), so pixel (12, 3) is blue and (3, 12) is green.
			image.setRGB(i % 16, i / 16, QUADRANTS[(i % 16) / 8 + (i / 128) * 2]);
		}
		return image;
	}

	/** The quadrant colours the canvas shows, each within tol per channel (JPEG is lossy). */
	private void assertQuadrants(int tol, String what) {
		int[] p = pixels(frame);
		for (int q = 0; q < 4; q++) {
			// Samples the centre of each quadrant, (4, 4), (12, 4), (4, 12) and (12, 12), at index
			// row * 16 + column; for q = 3 that is index 204.
			int got = p[(4 + q / 2 * 8) * 16 + 4 + q % 2 * 8];
			// Only the three colour channels are compared; alpha is not checked.
			for (int shift = 0; shift < 24; shift += 8) {
				int d = ((got >> shift) & 255) - ((QUADRANTS[q] >> shift) & 255);
				assertTrue(Math.abs(d) <= tol, what + " quadrant " + q + ": " + Integer.toHexString(got));
			}
		}
	}

	/** A 24-bit TGA as the format stores it: rows bottom up, pixels as B, G, R. */
	private static byte[] tga(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int w = image.getWidth(), h = image.getHeight();
		// An 18-byte header: image type 2 is uncompressed true colour, and width and height are
		// little-endian with only their low byte set, so sides must stay below 256. The 24 is bits
		// per pixel, and descriptor 0 puts the origin at the bottom left, which matches the row
		// order below.
		out.writeBytes(new byte[] {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 24, 0});
		for (int y = h - 1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				int rgb = image.getRGB(x, y);
				// Writing the low byte first gives blue, then green, then red; alpha is dropped.
				out.writeBytes(new byte[] {(byte) rgb, (byte) (rgb >> 8), (byte) (rgb >> 16)});
			}
		}
		return out.toByteArray();
	}

	/** Keeps the test VM alive: closeViewer ends with DebugTrace.exit, which ends the VM at count 0. */
	private static void keepVmOnExit() {
		DebugTrace.enter();
		DebugTrace.enter();
	}

	@Test
	void startFromTheCommandLineReadsIniSetsTheIconAndOpensTheFile() throws Exception {
		// The harness frame is closed first, so the showing frame found below can only be the one
		// that main opened.
		EditorHarness.close(frame);
		// Three settings whose effects are asserted below: no menu bar, a background that must
		// come out black, and a scroll pane 300 pixels wide.
		Files.writeString(INI.toPath(), "viewer.screen.menubar=0\nviewer.canvas.background=4\nviewer.screen.width=300\n");
		File[] files = {new File("editor-start-a.png"), new File("editor-start-b.png")}; // in the working folder
		try {
			for (File file : files) {
				ImageIO.write(quadrants(), "png", file);
			}
			OrangeViewer.main(new String[] {files[0].getName()}); // a bare name, as typed in a shell
			// Polls up to 100 times at 100 ms for any showing ViewerFrame; the closed harness
			// frame is not showing, so the loop runs until main's window appears or the time runs
			// out.
			for (int i = 0; i < 100 && !frame.isShowing(); i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					frame = w instanceof ViewerFrame && w.isShowing() ? (ViewerFrame) w : frame;
				}
			}
			EditorHarness.flush();
			assertNull(frame.getMenuBar(), "ov.ini asked for popup-only mode");
			assertEquals(Color.BLACK, frame.getCanvas().getBackground(), "ov.ini asked for the black background");
			assertEquals(300, frame.scrollPane.getWidth());
			assertTrue(frame.getIconImage().getWidth(null) > 0, "icon.png not loaded");
			assertQuadrants(0, "argument");
			// The next image must be the other file in the same folder, which shows the bare name
			// was resolved against the working folder.
			EditorHarness.popupItem(frame, "次のイメージ");
			assertNotEquals(files[0].getAbsolutePath(), frame.getCanvas().getFilePath());
			assertEquals(files[0].getAbsoluteFile().getParent(), new File(frame.getCanvas().getFilePath()).getParent());
		} finally {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Test
	void openReadsEachFormatThroughTheFileDialog() throws Exception {
		for (String format : new String[] {"bmp", "gif", "jpg", "tga", "png"}) {
			// A new 4x4 frame for each format, so quadrants left over from the previous format
			// cannot pass the check.
			EditorHarness.close(frame);
			frame = EditorHarness.open(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB));
			File file = new File(dir, "q." + format);
			if (format.equals("tga")) {
				Files.write(file.toPath(), tga(quadrants()));
			} else {
				// Formats other than TGA are written from an opaque RGB copy, since ImageIO's JPEG
				// and BMP writers take no alpha channel; write returning false would fail the
				// assertTrue.
				BufferedImage rgb = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				rgb.getGraphics().drawImage(quadrants(), 0, 0, null);
				assertTrue(ImageIO.write(rgb, format, file));
			}
			menu(frame, "開く...");
			chooseFile("画像ファイルを読み込みます", file);
			assertEquals(file.getPath(), frame.getCanvas().getFilePath());
			// JPEG may shift each channel by up to 48; every other format must read back exactly.
			assertQuadrants(format.equals("jpg") ? 48 : 0, format);
			assertEquals("q." + format + " - オレンジビューア", frame.getTitle());
		}
	}

	@Test
	void droppedFileOpens() throws Exception {
		File file = new File(dir, "dropped.png");
		BufferedImage red = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		// Fills all six pixels of the 3x2 image with opaque red.
		red.setRGB(0, 0, 3, 2, new int[] {0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000}, 0, 3);
		ImageIO.write(red, "png", file);
		Transferable files = new Transferable() { // a text flavour first, as a drag from another program offers
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] {DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor};
			}
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return List.of(getTransferDataFlavors()).contains(flavor);
			}
			public Object getTransferData(DataFlavor flavor) {
				// Either flavour names the same file: the string flavour as a URI, the other as a
				// list holding one File.
				return DataFlavor.stringFlavor.equals(flavor) ? file.toURI().toString() : List.of(file);
			}
		};
		// Subclassed so that the drop sees this Transferable and its flavour list instead of those
		// of a real drag.
		DropTargetDropEvent drop = new DropTargetDropEvent(frame.getDropTarget().getDropTargetContext(),
				new Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() {
				return files;
			}
			public DataFlavor[] getCurrentDataFlavors() {
				return files.getTransferDataFlavors();
			}
		};
		// Runs the drop on the event thread and waits until it finishes.
		SwingUtilities.invokeAndWait(() -> frame.getDropTarget().drop(drop));
		assertEquals(file.getPath(), frame.getCanvas().getFilePath());
		// Index 5 is the last pixel, (2, 1), of the 3x2 image.
		assertEquals(0xffff0000, pixels(frame)[5]);
	}

	@Test
	void saveAsWritesEachFormatAndRefusesAnUnknownExtension() throws Exception {
		for (String format : new String[] {"png", "bmp", "gif"}) {
			File file = new File(dir, "s." + format);
			menu(frame, "名前を付けて保存...");
			chooseFile("画像ファイルを保存します", file);
			BufferedImage saved = ImageIO.read(file);
			for (int q = 0; q < 4; q++) {
				// Samples each quadrant's centre; PNG, BMP and GIF must all keep the four colours
				// exactly.
				assertEquals(QUADRANTS[q], saved.getRGB(4 + q % 2 * 8, 4 + q / 2 * 8), format);
			}
			assertEquals("s." + format + " - オレンジビューア", frame.getTitle());
		}
		long[] sizes = new long[2];
		for (int i = 0; i < 2; i++) { // JPEG at the dialog's quality: 1.0 as it opens, then 0.05
			File file = new File(dir, "s" + i + ".jpg");
			menu(frame, "名前を付けて保存...");
			chooseFile("画像ファイルを保存します", file);
			Dialog quality = dialog("JPEG品質の設定");
			if (i == 1) {
				slide(component(quality, Scrollbar.class, 0), 5);
			}
			press(quality, "保存");
			waitClosed(quality);
			// File sizes are compared rather than pixels, since both files are lossy.
			sizes[i] = file.length();
			// Even at the lowest quality, the file must still read back as a 16-wide image.
			assertEquals(16, ImageIO.read(file).getWidth());
		}
		assertTrue(sizes[1] < sizes[0], "quality 0.05 wrote " + sizes[1] + " bytes, 1.0 wrote " + sizes[0]);

		File unknown = new File(dir, "s.xyz");
		menu(frame, "名前を付けて保存...");
		chooseFile("画像ファイルを保存します", unknown);
		Dialog message = dialog("オレンジビューア");
		// The failed save shows a message, and no file is left behind for the unknown extension.
		assertEquals("保存できませんでした。", component(message, Label.class, 0).getText());
		press(message, "OK");
		waitClosed(message);
		assertFalse(unknown.exists());
	}

	@Test
	void saveAsOfAFewColourImageKeepsEveryPixelOpaqueOrTransparent() throws Exception {
		// Seven opaque colours; the last one, black, fills a 2x2 corner.
		int[] colours = {0xffc8dcf0, 0xfffae6a0, 0xffb4f0be, 0xfff0c8dc, 0xffdcf0c8, 0xffa0e6fa, 0xff000000};
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
		for (int i = 0; i < 60 * 40; i++) {
			// The top-left 2x2 pixels get black; the rest forms six 20x20 blocks, three across and
			// two down, indexed x / 20 + (y / 20) * 3, so pixel (45, 30) takes colours[5].
			image.setRGB(i % 60, i / 60, colours[i % 60 < 2 && i / 60 < 2 ? 6 : i % 60 / 20 + i / 60 / 20 * 3]);
		}
		for (int transparent = 0; transparent < 2; transparent++) { // the indexed branch without, then with, a transparent entry
			// Pixel (59, 39) lies in block 5, so the first round leaves it unchanged and the
			// second round makes it fully transparent, adding one more colour.
			image.setRGB(59, 39, transparent == 0 ? colours[5] : 0);
			EditorHarness.close(frame);
			// Reopened so the canvas holds this round's image before it is saved.
			frame = EditorHarness.open(image);
			for (String format : new String[] {"png", "gif"}) {
				File file = new File(dir, "few" + transparent + "." + format);
				menu(frame, "名前を付けて保存...");
				chooseFile("画像ファイルを保存します", file);
				int[] canvas = pixels(frame), saved = ImageIO.read(file).getRGB(0, 0, 60, 40, null, 0, 60);
				for (int i = 0; i < canvas.length; i++) { // any fully transparent pixel counts as one colour
					assertEquals(canvas[i] >>> 24 == 0 ? 0 : canvas[i], saved[i] >>> 24 == 0 ? 0 : saved[i], format + " pixel " + i);
				}
				// The corner pixel must be opaque in the first round and fully transparent in the
				// second.
				assertEquals(transparent == 0 ? 0xff : 0, saved[60 * 40 - 1] >>> 24, format);
			}
		}
	}

	@Test
	void undoAfterSaveAsMarksTheImageEditedAndAsksBeforeTheNextImage() throws Exception {
		// a.png gives the folder a second image for the next-image step.
		ImageIO.write(quadrants(), "png", new File(dir, "a.png"));
		File saved = new File(dir, "b.png");
		menu(frame, "右に90度回転");
		menu(frame, "名前を付けて保存...");
		chooseFile("画像ファイルを保存します", saved);
		// After the save the title carries no edited marker.
		assertEquals("b.png - オレンジビューア", frame.getTitle());
		menu(frame, "元に戻す");
		// Undo after the save makes the image differ from the file, so the title gains the edited
		// marker.
		assertEquals("b.png *  - オレンジビューア", frame.getTitle());
		menu(frame, "次のイメージ");
		Dialog ask = dialog("オレンジビューア");
		press(ask, "いいえ");
		waitClosed(ask);
		// Answering the question with this button keeps the current file, so the path is
		// unchanged.
		assertEquals(saved.getPath(), frame.getCanvas().getFilePath());
	}

	@Test
	void clipboardCopyThenOpenGivesTheImageBack() throws Exception {
		int[] before = pixels(frame);
		menu(frame, "クリップボードへ転送");
		// The frame is closed and a 2x2 one opened, so matching pixels can only have come from the
		// clipboard.
		EditorHarness.close(frame);
		frame = EditorHarness.open(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB));
		menu(frame, "クリップボードから開く");
		// The image read from the clipboard gets a file path ending in Clipboard.png.
		assertTrue(frame.getCanvas().getFilePath().endsWith(File.separator + "Clipboard.png"));
		assertArrayEquals(before, pixels(frame));
	}

	@Test
	void propertiesShowSizeAndColourCount() throws Exception {
		menu(frame, "プロパティ－");
		Dialog properties = dialog("Property - " + new File(frame.getCanvas().getFilePath()).getName());
		// 16 by 16 gives 256 pixels, and the four quadrant colours give a count of 4.
		assertEquals("16px * 16px (256画素)", component(properties, Label.class, 1).getText());
		assertEquals("4色", component(properties, Label.class, 7).getText());
		press(properties, "OK");
		waitClosed(properties);
	}

	/** Clicks the Swing button with this text in a dialog of the print system. */
	private static void click(Window window, String text) throws Exception {
		List<AbstractButton> buttons = new java.util.ArrayList<>();
		// Used as a stack: pop takes the container pushed last, so the search goes depth first
		// through nested containers.
		java.util.ArrayDeque<java.awt.Container> todo = new java.util.ArrayDeque<>(List.of(window));
		while (!todo.isEmpty()) {
			for (java.awt.Component c : todo.pop().getComponents()) {
				if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
					// invokeLater returns at once, so a click that opens or closes a modal dialog
					// does not block the test thread.
					SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
					EditorHarness.flush();
					return;
				}
				if (c instanceof java.awt.Container) {
					todo.push((java.awt.Container) c);
				}
			}
		}
		// Fails the test when no button anywhere in the tree carries this text.
		throw new AssertionError("no button " + text);
	}

	@Test
	void pageSetupThenPrintWritesTheImageOnALandscapePage() throws Exception {
		BufferedImage tall = new BufferedImage(200, 1000, BufferedImage.TYPE_INT_ARGB); // red top half, blue bottom half
		for (int i = 0; i < 200 * 1000; i++) {
			tall.setRGB(i % 200, i / 200, i < 200 * 500 ? 0xffff0000 : 0xff0000ff);
		}
		EditorHarness.close(frame);
		frame = EditorHarness.open(tall);
		// The CUPS PDF printer that .ci/run sets up stands in for a printer: it writes ~/PDF/<job>.pdf.
		String job = new File(frame.getCanvas().getFilePath()).getName();
		File pdfs = new File(System.getProperty("user.home"), "PDF");
		// Earlier PDFs for this job are removed so the poll below can only find the new one;
		// listFiles returns null when the folder does not exist.
		File[] old = pdfs.listFiles((d, name) -> name.startsWith(job));
		for (File f : old == null ? new File[0] : old) {
			f.delete();
		}
		menu(frame, "ページ設定");
		Window setup = dialog("Page Setup");
		click(setup, "Landscape");
		click(setup, "OK");
		waitClosed((Dialog) setup);
		menu(frame, "印刷"); // the page setup chosen above is kept: the print dialog comes at once
		Window print = dialog("Print");
		click(print, "Print");
		waitClosed((Dialog) print);

		File[] pdf = null;
		// Polls up to 300 times at 100 ms, about 30 seconds, until a PDF for the job appears.
		for (int i = 0; i < 300 && (pdf == null || pdf.length == 0); i++) {
			Thread.sleep(100);
			pdf = pdfs.listFiles((d, name) -> name.startsWith(job) && name.endsWith(".pdf"));
		}
		assertTrue(pdf != null && pdf.length == 1, "no PDF for job " + job + " in " + pdfs);
		File png = new File(dir, "page.png");
		Thread.sleep(500); // cups-pdf may still be writing
		// Renders the PDF to a 24-bit colour PNG at 72 dpi, and the exit code must be 0.
		Process gs = new ProcessBuilder("gs", "-q", "-sDEVICE=png16m", "-r72", "-o", png.getPath(), pdf[0].getPath())
				.inheritIO().start();
		assertEquals(0, gs.waitFor());
		BufferedImage page = ImageIO.read(png);
		pdf[0].delete();
		long[] sum = new long[6]; // x, y, count of red, then of blue pixels
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				// k chooses the slot: 0 for pure red, 3 for pure blue, and -1 for any other
				// colour, which is skipped.
				int rgb = page.getRGB(x, y) & 0xffffff, k = rgb == 0xff0000 ? 0 : rgb == 0x0000ff ? 3 : -1;
				if (k >= 0) {
					sum[k] += x;
					sum[k + 1] += y;
					sum[k + 2]++;
				}
			}
		}
		assertTrue(sum[2] > 0 && sum[5] > 0, "the image is not on the page");
		// landscape turns the image a quarter left on the sheet: the red top half comes left of the blue one
		long dx = sum[3] / sum[5] - sum[0] / sum[2], dy = sum[4] / sum[5] - sum[1] / sum[2];
		assertTrue(dx > 0 && Math.abs(dy) < dx, "not landscape: blue is " + dx + ", " + dy + " from red");
		// scaled to the landscape page's printable area, the whole image is there: as much blue as red
		assertTrue(Math.abs(sum[2] - sum[5]) < sum[2] / 10, "image cut: " + sum[2] + " red, " + sum[5] + " blue pixels");
	}

	@Test
	void nextAndPreviousWalkTheFolderByMenuKeysAndWheel() throws Exception {
		for (String name : new String[] {"a.png", "b.png", "c.png"}) {
			ImageIO.write(quadrants(), "png", new File(dir, name));
		}
		String start = new File(dir, "b.png").getPath();
		// openFile runs on the event thread, and the test waits for it, before the first menu
		// step.
		SwingUtilities.invokeAndWait(() -> frame.openFile(start));
		menu(frame, "次のイメージ");
		String next = frame.getCanvas().getFilePath();
		assertNotEquals(start, next);
		// The next image must come from the same folder.
		assertEquals(dir.getPath(), new File(next).getParent());
		java.awt.Component canvas = frame.getCanvas();
		// A plain key press sent straight to the canvas, with no modifiers.
		input(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(start, frame.getCanvas().getFilePath(), "← goes back");
		input(canvas, new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		assertEquals(next, frame.getCanvas().getFilePath(), "→ goes on");
		menu(frame, "前のイメージ");
		assertEquals(start, frame.getCanvas().getFilePath());
		// Wheel rotation 1, the last argument, turns the wheel downward; the -1 below turns it
		// upward.
		input(canvas, new MouseWheelEvent(canvas, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
		assertEquals(next, frame.getCanvas().getFilePath(), "wheel down goes on");
		input(canvas, new MouseWheelEvent(canvas, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
		assertEquals(start, frame.getCanvas().getFilePath(), "wheel up goes back");
	}

	@Test
	void exitAsksBeforeDiscardingEditsAndWritesIni() throws Exception {
		// The rotation marks the image as edited, so closing must ask first.
		menu(frame, "右に90度回転");
		keepVmOnExit();
		input(frame, new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); // the close box
		Dialog ask = dialog("オレンジビューア");
		press(ask, "いいえ");
		waitClosed(ask);
		// Refusing keeps the window open, and no ini is written.
		assertTrue(frame.isShowing(), "No must keep the window");
		assertFalse(INI.exists());

		menu(frame, "終了");
		ask = dialog("オレンジビューア");
		press(ask, "はい");
		waitClosed(ask);
		// Accepting disposes the frame, and the ini written then holds the menu bar setting and
		// the window width.
		assertFalse(frame.isDisplayable());
		String ini = Files.readString(INI.toPath());
		assertTrue(ini.contains("viewer.screen.menubar=1"), ini);
		assertTrue(ini.contains("viewer.screen.width="), ini);
	}
}
