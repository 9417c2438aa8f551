/*
 * Launches the viewer in-process for each test and works it as a person would, through file
 * dialogs, drops, keys, wheel notches, clipboard contents and toolbar clicks, then checks which
 * file or top-left colour the view shows. The three PNGs and their zip are made once and shared by
 * every test. Each test keeps its window in the frame field so the after-hook can close it. The
 * settings file in the working directory is deleted before and after each test, so a test starts
 * on default settings unless it saves them itself and relaunches. All waiting goes through
 * ViewerHarness.waitFor, which polls and fails after its timeout.
 */
package com.cyrenia.viewer;

import static com.cyrenia.viewer.ViewerHarness.click;
import static com.cyrenia.viewer.ViewerHarness.key;
import static com.cyrenia.viewer.ViewerHarness.launch;
import static com.cyrenia.viewer.ViewerHarness.toolbar;
import static com.cyrenia.viewer.ViewerHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrenia.ov2.browse.SortMode;
import com.cyrenia.ov2.imageload.ImageDecodeTask;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.ImageTransferable;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The viewer's file jobs (start, open, save, clipboard, browsing, sorting, editor, exit), as a person does them. */
class ViewerFilesTest {
	/**
	 * Colours of the solid test images; pixels read back are masked with 0xFFFFFF so alpha plays
	 * no part in the comparison.
	 */
	private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
	/** A folder of three PNGs: by name a, b, c; by time b, a, c. */
	private static File dir, a, b, c, zip;
	/**
	 * Set by each test that launches through it, so the after-hook can close it.
	 */
	private MainFrame frame;

	@BeforeAll
	static void makeFiles() throws Exception {
		dir = Files.createTempDirectory("viewerfiles").toFile();
		a = png(dir, "a.png", RED, 2000);
		b = png(dir, "b.png", GREEN, 1000);
		c = png(dir, "c.png", BLUE, 3000);
		// The zip sits beside the folder, not in it, so listing the folder still finds only the
		// three PNGs.
		zip = new File(dir.getParentFile(), dir.getName() + ".zip");
		// Entries go in as a, b, c, so the archive's first entry is a.png, which the open tests
		// expect to see first.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File f : new File[] { a, b, c }) {
				out.putNextEntry(new ZipEntry(f.getName()));
				out.write(Files.readAllBytes(f.toPath()));
			}
		}
	}

	/**
	 * Writes a 40x30 PNG of one colour and fixes its modification time at a common base plus the
	 * given seconds; setLastModified takes milliseconds, so 2000 seconds adds 2,000,000 ms, and
	 * the time order depends only on the seconds passed in, not on when the files were written.
	 */
	private static File png(File dir, String name, int rgb, long seconds) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, 40, 30);
		File file = new File(dir, name);
		ImageIO.write(image, "png", file);
		file.setLastModified(1_600_000_000_000L + seconds * 1000);
		return file;
	}

	@BeforeEach
	void noSettings() {
		// Without a settings file the viewer starts on its defaults, such as sorting by name.
		new File("illumine.xml").delete();
	}

	@AfterEach
	void close() throws Exception {
		// Skips a frame that is already gone, as after tests that close their own windows; the
		// exit test never sets this field.
		if (frame != null && frame.isDisplayable()) {
			ViewerHarness.close(frame);
		}
		// Removes whatever this test's close saved, so the next test does not start on it.
		new File("illumine.xml").delete();
	}

	/** Waits until the view shows this file. */
	private void assertShows(File want) throws Exception {
		// On timeout the AssertionError from waitFor is replaced by an equality check, so the
		// failure names the file actually on view instead of only reporting a timeout.
		try {
			waitFor(() -> want.equals(frame.viewer.getView().getFile()));
		} catch (AssertionError e) {
			assertEquals(want, frame.viewer.getView().getFile());
		}
	}

	/** Waits until the view shows an image whose top-left pixel has this colour. */
	private void assertShowsColour(int rgb) throws Exception {
		try {
			// The session stays null until an image is open, so it is checked first to keep the
			// poll from throwing.
			waitFor(() -> frame.viewer.getView().getSession() != null
					&& (frame.viewer.getView().getSession().getPixel(0, 0) & 0xFFFFFF) == rgb);
		} catch (AssertionError e) {
			assertEquals(Integer.toHexString(rgb), Integer.toHexString(frame.viewer.getView().getSession().getPixel(0, 0) & 0xFFFFFF));
		}
	}

	/** Runs an input that may open a modal dialog; returns once it has run or its dialog is up. */
	private static void later(Runnable input) throws Exception {
		// The empty task queued after the input runs once the input has returned or, when the
		// input opens a modal dialog, from that dialog's own event loop while it is showing, so
		// this call does not block on the dialog.
		EventQueue.invokeLater(input);
		EventQueue.invokeAndWait(() -> { });
	}

	private void press(int code) throws Exception {
		key(frame, KeyEvent.KEY_PRESSED, code);
	}

	/** Ctrl+key through the key handler, which tracks Ctrl itself. */
	private void ctrl(int code) throws Exception {
		// Ctrl goes down first and up last, so the key between them is seen while Ctrl is held;
		// the key itself goes through later because Ctrl+O and Ctrl+S open modal dialogs.
		press(KeyEvent.VK_CONTROL);
		later(() -> frame.dispatchEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				KeyEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
		key(frame, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
	}

	private static <T extends Window> T window(Class<T> type, java.util.function.Predicate<T> test) throws Exception {
		// A one-slot array carries the match out of the polling lambda; the first showing window
		// of the type that passes the test is returned.
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/** Answers the open dialog with this file, as a person picks it. */
	private static void chooseFile(File file) throws Exception {
		// Found by its title, so any other file dialog on screen is ignored.
		FileDialog dialog = window(FileDialog.class, d -> "ファイルを開く".equals(d.getTitle()));
		EventQueue.invokeAndWait(() -> {
			// Setting directory and file and then hiding the dialog ends its modal show, leaving
			// these values for the code that opened it to read.
			dialog.setDirectory(file.getParent() + File.separator);
			dialog.setFile(file.getName());
			dialog.setVisible(false);
		});
		// Waits for the hide to take effect before the caller checks the view.
		waitFor(() -> !dialog.isShowing());
	}

	/**
	 * Depth-first search of the component tree for the first JFileChooser, or null if there is
	 * none; it also serves as the window test in the save test.
	 */
	private static JFileChooser chooser(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JFileChooser) {
				return (JFileChooser) c;
			}
			JFileChooser inside = c instanceof Container ? chooser((Container) c) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	/**
	 * Collects the live threads bearing the three loader names; the exit test compares this set
	 * before launch and after close to see that no new one is left running.
	 */
	private static Set<Thread> loaderThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && (t.getName().equals("GraphicsLoader") || t.getName().equals("GraphicsPanelCushion") || t.getName().equals("GraphicsCanvas"))) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	void startFindsDictionaryIconsAndDefaults() throws Exception {
		// Loads the dictionary as a Properties XML file, so the expected title and tooltip come
		// from the same keys the viewer reads.
		Properties words = new Properties();
		words.loadFromXML(getClass().getResourceAsStream("/dictionary/Japanese.lang"));
		frame = launch();
		ToolbarController bar = toolbar(frame);
		// Icons, labels and title arrive after the window appears, so the test waits for all three
		// before comparing.
		waitFor(() -> bar.versionButton.getIcon() != null && bar.mipmapItem.getText().length() > 0
				&& !frame.getTitle().equals("now loading ..."));
		assertEquals(words.getProperty("illumine"), frame.getTitle());
		assertEquals(words.getProperty("menu_fileopen"), bar.openButton.getToolTipText());
		// Both the first and the second window icon must be present; get(1) throws if fewer than
		// two are set.
		assertNotNull(frame.getIconImages().get(0));
		assertNotNull(frame.getIconImages().get(1));
		for (Field f : ToolbarController.class.getDeclaredFields()) { // every key the toolbar looks up is found
			f.setAccessible(true);
			Object v = f.get(bar);
			// A field may hold one button or an array of them; a single value is wrapped so the
			// same loop checks both, and any label containing "error" fails with the field's name.
			for (Object o : v instanceof Object[] ? (Object[]) v : new Object[] { v }) {
				if (o instanceof AbstractButton) {
					String text = ((AbstractButton) o).getText() + " " + ((AbstractButton) o).getToolTipText();
					assertFalse(text.contains("error"), f.getName() + ": " + text);
				}
			}
		}
		assertTrue(bar.sortItems[0].isSelected()); // no illumine.xml: sort by name
		assertEquals(SortMode.NAME, frame.viewer.getOrderMode());
	}

	@Test
	void openFromTheCommandLine() throws Exception {
		// A list file naming c on one line; opening it must show c.
		File list = new File(dir.getParentFile(), dir.getName() + ".illumine");
		Files.write(list.toPath(), (c.getPath() + "\n").getBytes("UTF-8"));
		// A folder opens its first listed image; a zip its first entry.
		File firstListed = dir.listFiles((d, n) -> n.endsWith(".png"))[0];
		// An upper-case copy of the zip checks that a .ZIP extension is still opened as an
		// archive, showing its first entry.
		File upper = new File(dir.getParentFile(), dir.getName() + "-UPPER.ZIP");
		Files.copy(zip.toPath(), upper.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Each argument is paired with the file in the same slot of shown; a path running on past
		// the zip names an entry inside it, so the fourth argument shows b.png.
		String[] args = { a.getPath(), dir.getPath(), zip.getPath(), zip.getPath() + File.separator + "b.png", list.getPath(), upper.getPath() };
		File[] shown = { a, firstListed, new File(zip, "a.png"), new File(zip, "b.png"), c, new File(upper, "a.png") };
		for (int i = 0; i < args.length; i++) {
			// Every launch is closed before the next, so launch picks up only the new window.
			frame = launch(args[i]);
			assertShows(shown[i]);
			ViewerHarness.close(frame);
		}
		// Written to the working directory and launched by its name alone, so the viewer must
		// resolve it against that directory.
		File bare = png(new File("").getAbsoluteFile(), "bare.png", GREEN, 0); // a bare name, as typed in its own folder
		frame = launch(bare.getName());
		assertShows(bare);
		ViewerHarness.close(frame);
		bare.delete();
		// Emptying the list file leaves it naming nothing, the same case as a list file that does
		// not exist.
		Files.write(list.toPath(), new byte[0]);
		for (File nothing : new File[] { list, new File(dir, "none.illumine") }) { // names no file: the viewer starts empty
			frame = launch(nothing.getPath());
			// The plain title marks a viewer with no image open.
			waitFor(() -> frame.getTitle().equals("Illumine"));
			ViewerHarness.close(frame);
		}
	}

	/**
	 * The open button and Ctrl+O both bring up the same titled file dialog; the button goes
	 * through later because its click does not return while the modal dialog is up.
	 */
	@Test
	void openWithButtonAndCtrlO() throws Exception {
		frame = launch();
		later(toolbar(frame).openButton::doClick);
		chooseFile(b);
		assertShows(b);
		Thread.sleep(1500); // as a person takes a moment: the sources are not safe while the preloader still lists the folder
		ctrl(KeyEvent.VK_O);
		// Choosing a zip in the dialog shows its first entry, as on the command line.
		chooseFile(zip);
		assertShows(new File(zip, "a.png"));
	}

	/**
	 * A drop on the view replaces what it shows: first a folder, then a single file.
	 */
	@Test
	void openDroppedFolderAndFile() throws Exception {
		frame = launch(c.getPath());
		assertShows(c);
		drop(frame, dir);
		assertShows(a); // a folder: its first file by name
		drop(frame, b);
		assertShows(b);
	}

	/**
	 * Drops a file on the view panel by calling its DropTarget's drop method on the event thread
	 * with a hand-built drop event that hands over this Transferable.
	 */
	private static void drop(MainFrame frame, File file) throws Exception {
		Transferable data = new Transferable() { // a text flavour first, as a drag from another program offers
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.stringFlavor, DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return List.of(getTransferDataFlavors()).contains(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				// The text flavour yields the file's URI string, every other flavour the
				// one-element file list.
				return DataFlavor.stringFlavor.equals(flavor) ? file.toURI().toString() : List.of(file);
			}
		};
		DropTarget target = frame.viewPanel.getDropTarget();
		// Drops at (100, 100) in the panel, with copy as both the offered and the chosen action.
		DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTargetContext(), new Point(100, 100),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return data;
			}

			@Override
			public DataFlavor[] getCurrentDataFlavors() {
				return data.getTransferDataFlavors();
			}

			// Left empty because no drag source exists to be told of the acceptance.
			@Override
			public void acceptDrop(int action) {
			}
		};
		EventQueue.invokeAndWait(() -> target.drop(event));
	}

	/**
	 * Presses Right while a slow image is still being opened, which must still move on to the
	 * second file.
	 */
	@Test
	void nextWhileAnImageOpensOpensTheNextImage() throws Exception {
		File folder = Files.createTempDirectory("viewerbusy").toFile();
		BufferedImage noise = new BufferedImage(3000, 2400, BufferedImage.TYPE_INT_RGB); // slow to decode
		// A fixed seed keeps the noise the same on every run; random pixels compress poorly, so
		// the 3000x2400 PNG is large and slow to read.
		java.util.Random random = new java.util.Random(1);
		for (int p = 0; p < 3000 * 2400; p++) {
			noise.setRGB(p % 3000, p / 3000, random.nextInt());
		}
		File first = new File(folder, "a.png");
		ImageIO.write(noise, "png", first);
		File second = png(folder, "b.png", GREEN, 1000);
		frame = launch(first.getPath());
		// Polls the thread dumps until the GraphicsPanelCushion thread is inside openNow, so the
		// key arrives during the open rather than before or after it.
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().equals("GraphicsPanelCushion")
				&& List.of(e.getValue()).stream().anyMatch(f -> f.getMethodName().equals("openNow"))));
		press(KeyEvent.VK_RIGHT);
		assertShows(second);
	}

	/**
	 * Loads a 1000x800 JPEG through ImageFile directly, with no window involved, and checks that
	 * the background decode leaves a thumbnail.
	 */
	@Test
	void aLargeJpegPreloadedInTheBackgroundGetsAThumbnail() throws Exception {
		File jpeg = new File(Files.createTempDirectory("viewerthumb").toFile(), "big.jpg");
		ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		ImageFile image = new ImageFile();
		image.setFile(jpeg);
		image.setByteSize((int) jpeg.length());
		image.setStream(new FileInputStream(jpeg));
		assertFalse(image.requestLoad(true)); // false is success, as ImagePreloader reads it
		ImageDecodeTask.waitUntilIdle();
		// The thumbnail field is private, so it is read by reflection.
		Field thumbnail = ImageFile.class.getDeclaredField("thumbnail");
		thumbnail.setAccessible(true);
		assertNotNull(thumbnail.get(image));
		image.stop();
	}

	/**
	 * Ctrl+S opens a save dialog built on a JFileChooser; picking the BMP filter and a name with
	 * no extension must write a BMP with that extension added.
	 */
	@Test
	void saveAsWritesTheChosenFormat() throws Exception {
		File out = new File(Files.createTempDirectory("saved").toFile(), "copy");
		frame = launch(a.getPath());
		assertShows(a);
		ctrl(KeyEvent.VK_S);
		Window dialog = window(Window.class, w -> chooser(w) != null);
		JFileChooser chooser = chooser(dialog);
		assertTrue(chooser.getFileFilter().getDescription().startsWith("PNG"), "not opened on the file's own type");
		// Filter, file and approval are set on the event thread, where Swing components are meant
		// to be handled.
		EventQueue.invokeAndWait(() -> {
			for (FileFilter filter : chooser.getChoosableFileFilters()) {
				if (filter.getDescription().startsWith("BMP")) {
					chooser.setFileFilter(filter);
				}
			}
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		// The expected name is the chosen one plus .bmp, so copy becomes copy.bmp.
		File written = new File(out.getPath() + ".bmp");
		waitFor(written::exists);
		byte[] bytes = Files.readAllBytes(written.toPath());
		// ISO-8859-1 maps each byte to one char, so the first two bytes read as the BMP signature.
		assertEquals("BM", new String(bytes, 0, 2, "ISO-8859-1"));
		// The saved pixel must still be a.png's red.
		assertEquals(RED, ImageIO.read(written).getRGB(5, 5) & 0xFFFFFF);
	}

	/**
	 * Puts a 20x10 image of one colour on the system clipboard, with no owner to notify when it is
	 * replaced.
	 */
	private static void clip(int rgb) {
		BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, 20, 10);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(image), null);
	}

	/**
	 * Each step puts a new colour on the clipboard before reading it, so an image left over from
	 * the step before would fail the colour check.
	 */
	@Test
	void openFromClipboardWithGetclipCtrlVAndButton() throws Exception {
		clip(GREEN);
		frame = launch("/getclip");
		assertShowsColour(GREEN);
		// An image taken from the clipboard is named Clipboard.png.
		assertEquals("Clipboard.png", frame.viewer.getView().getFile().getName());
		clip(BLUE);
		ctrl(KeyEvent.VK_V);
		assertShowsColour(BLUE);
		clip(RED);
		click(toolbar(frame).clipOpenButton);
		assertShowsColour(RED);
	}

	/**
	 * Blue goes on the clipboard first, so finding red there proves the save button wrote a.png;
	 * after moving on to b, Ctrl+C must write green.
	 */
	@Test
	void copyToClipboardWithButtonAndCtrlC() throws Exception {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		frame = launch(a.getPath());
		assertShows(a);
		clip(BLUE);
		click(toolbar(frame).clipSaveButton);
		assertEquals(RED, ((BufferedImage) clipboard.getData(DataFlavor.imageFlavor)).getRGB(3, 3) & 0xFFFFFF);
		press(KeyEvent.VK_RIGHT);
		assertShows(b);
		ctrl(KeyEvent.VK_C);
		assertEquals(GREEN, ((BufferedImage) clipboard.getData(DataFlavor.imageFlavor)).getRGB(3, 3) & 0xFFFFFF);
	}

	/**
	 * By name the order is a, b, c and both ends wrap, so Backspace from a goes to c; Space and
	 * Backspace step like Right and Left.
	 */
	@Test
	void nextAndPreviousWithButtonsKeysAndWheel() throws Exception {
		frame = launch(a.getPath());
		assertShows(a);
		ToolbarController bar = toolbar(frame);
		click(bar.nextButton);
		assertShows(b);
		press(KeyEvent.VK_RIGHT);
		assertShows(c);
		press(KeyEvent.VK_SPACE); // past the end: back to the first
		assertShows(a);
		press(KeyEvent.VK_BACK_SPACE);
		assertShows(c);
		press(KeyEvent.VK_LEFT);
		assertShows(b);
		click(bar.prevButton);
		assertShows(a);
		// A notch with rotation 1 moves forward, one with -1 moves back.
		wheel(1);
		assertShows(b);
		wheel(-1);
		assertShows(a);
	}

	/** One wheel notch where the pointer is: over the view it reaches the view, elsewhere the window. */
	private void wheel(int rotation) throws Exception {
		// The event is built at (50, 50) with unit scrolling, a scroll amount of 3 and the given
		// rotation, whose sign picks the direction.
		EventQueue.invokeAndWait(() -> {
			Component target = frame.isMouseOverView() ? frame.viewPanel : frame;
			target.dispatchEvent(new MouseWheelEvent(target, MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(),
					0, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation));
		});
	}

	/**
	 * Starting from a in the time order b, a, c, Right gives c and then wraps to b; closing saves
	 * the choice, and the next start applies it before any sort item is clicked.
	 */
	@Test
	void sortOrderIsSavedAndAppliedAtNextStart() throws Exception {
		frame = launch(a.getPath());
		assertShows(a);
		ToolbarController bar = toolbar(frame);
		// Shuffle is chosen first so that switching away from it is also checked.
		click(bar.sortItems[2]);
		assertEquals(SortMode.SHUFFLE, frame.viewer.getOrderMode());
		click(bar.sortItems[1]); // by time: b, a, c
		// Choosing by time clears the shuffle item, so the items act as one choice.
		assertFalse(bar.sortItems[2].isSelected());
		press(KeyEvent.VK_RIGHT);
		assertShows(c);
		press(KeyEvent.VK_RIGHT);
		assertShows(b);
		ViewerHarness.close(frame);
		// The saved settings text names the sort mode as MODIFIED.
		assertTrue(new String(Files.readAllBytes(new File("illumine.xml").toPath()), "UTF-8").contains(">MODIFIED<"));

		frame = launch(a.getPath());
		assertShows(a);
		assertTrue(toolbar(frame).sortItems[1].isSelected());
		press(KeyEvent.VK_RIGHT);
		assertShows(c);
	}

	/**
	 * The version button opens the shown file in the imaging3 editor, found as a showing
	 * ViewerFrame once its canvas holds an image.
	 */
	@Test
	void orangeButtonOpensTheFileInTheEditor() throws Exception {
		frame = launch(b.getPath());
		assertShows(b);
		click(toolbar(frame).versionButton);
		com.cyrenia.imaging3.ViewerFrame editor = window(com.cyrenia.imaging3.ViewerFrame.class,
				w -> w.getCanvas() != null && w.getCanvas().getImage() != null);
		try {
			assertEquals(GREEN, editor.getCanvas().getImage().getRGB(5, 5) & 0xFFFFFF);
		} finally {
			// The editor is disposed on the event thread even when the colour check fails.
			EventQueue.invokeAndWait(editor::dispose);
		}
	}

	/**
	 * Each of the three exits runs on a fresh launch, and each must close the window, write
	 * illumine.xml and leave no new loader thread behind.
	 */
	@Test
	void exitWithEscCtrlXAndCloseBoxSavesSettingsAndStopsLoaders() throws Exception {
		for (String way : new String[] { "Esc", "Ctrl+X", "close box" }) {
			new File("illumine.xml").delete();
			// Loader threads already alive from earlier tests are recorded, so only threads
			// started by this launch count.
			Set<Thread> before = loaderThreads();
			MainFrame viewer = launch(); // not in the field: a hung close must not be retried on the event thread
			drop(viewer, c);
			// Spins until c is shown or 15 seconds pass; running out of time here is not itself a
			// failure, since the checks after the exit cover it.
			long end = System.currentTimeMillis() + 15000;
			while (!c.equals(viewer.viewer.getView().getFile()) && System.currentTimeMillis() < end) {
				Thread.onSpinWait(); // the exit comes just as the image opens, while the preloader has work pending
			}
			DebugTrace.enter(); // close() ends with DebugTrace.exit, which would end the test VM
			Thread input = new Thread(() -> { // off the event thread, so a hang fails this test, not the run
				if (way.equals("close box")) {
					viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
					return;
				}
				if (way.equals("Ctrl+X")) {
					// For Ctrl+X, Ctrl goes down first as its own press, and X follows with no
					// modifier mask.
					viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
				}
				viewer.dispatchEvent(new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, 0,
						way.equals("Esc") ? KeyEvent.VK_ESCAPE : KeyEvent.VK_X, KeyEvent.CHAR_UNDEFINED));
			});
			// As a daemon the input thread cannot keep the VM alive if the exit hangs and the join
			// below gives up.
			input.setDaemon(true);
			input.start();
			input.join(15000);
			assertFalse(input.isAlive(), way + ": exit hangs");
			assertFalse(viewer.isDisplayable(), way);
			assertTrue(new File("illumine.xml").isFile(), way);
			waitFor(() -> before.containsAll(loaderThreads())); // the preloader, the loader and the canvas ticker have ended
		}
	}
}
