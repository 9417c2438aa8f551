package com.cyrenia.imaging3;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Drives the editor as a person would: every input goes through the AWT event queue, so modal
 * dialogs opened by a menu item or a button run in their own event loop while the test thread
 * goes on. Run under xvfb-run.
 */
final class EditorHarness {
	private static final long TIMEOUT_MS = 10000;

	private EditorHarness() {
	}

	/** A shown editor window that has opened the image from a PNG file, as from the command line. */
	static ViewerFrame open(BufferedImage image) throws Exception {
		File file = File.createTempFile("editor", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		ViewerFrame[] frame = new ViewerFrame[1];
		EventQueue.invokeAndWait(() -> {
			frame[0] = new ViewerFrame();
			frame[0].openFile(file.getAbsolutePath());
			frame[0].setVisible(true);
		});
		flush();
		return frame[0];
	}

	/** Closes the window without the exit path (closeViewer writes ov.ini and ends the VM). */
	static void close(ViewerFrame frame) throws Exception {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w != frame) {
				EventQueue.invokeAndWait(w::dispose);
			}
		}
		EventQueue.invokeAndWait(frame::dispose);
	}

	/** Waits until every event posted so far has run, or a modal dialog has started its loop. */
	static void flush() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	private static void post(AWTEvent event) throws Exception {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
		flush();
	}

	/** Clicks the enabled menu-bar item with this label; a dialog it opens stays open. */
	static void menu(ViewerFrame frame, String label) throws Exception {
		MenuItem item = find(frame.getMenuBar(), label);
		if (item == null) {
			throw new AssertionError("no menu item " + label);
		}
		for (Object m = item; m instanceof MenuItem; m = ((MenuItem) m).getParent()) {
			if (!((MenuItem) m).isEnabled()) {
				throw new AssertionError("menu item disabled: " + label);
			}
		}
		post(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	private static MenuItem find(MenuBar bar, String label) {
		List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			items.add(bar.getMenu(i));
		}
		if (bar.getHelpMenu() != null) {
			items.add(bar.getHelpMenu());
		}
		while (!items.isEmpty()) {
			MenuItem item = items.remove(0);
			if (label.equals(item.getLabel())) {
				return item;
			}
			if (item instanceof Menu) {
				for (int i = 0; i < ((Menu) item).getItemCount(); i++) {
					items.add(((Menu) item).getItem(i));
				}
			}
		}
		return null;
	}

	/** The showing dialog with this title, waiting for it to appear. */
	static Dialog dialog(String title) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					return (Dialog) w;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Waits until the dialog has closed and the command that opened it has finished. */
	static void waitClosed(Dialog dialog) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (dialog.isShowing()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("dialog still open: " + dialog.getTitle());
			}
			Thread.sleep(20);
		}
		flush();
		flush();
	}

	/** The index-th component of this type inside root, in layout order. */
	static <T extends Component> T component(Container root, Class<T> type, int index) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		if (index >= found.size()) {
			throw new AssertionError("no " + type.getSimpleName() + " #" + index);
		}
		return found.get(index);
	}

	private static <T extends Component> void collect(Container root, Class<T> type, List<T> found) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	/** Clicks the button with this label. */
	static void press(Container root, String label) throws Exception {
		List<Button> buttons = new ArrayList<>();
		collect(root, Button.class, buttons);
		for (Button b : buttons) {
			if (label.equals(b.getLabel())) {
				post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Drags the slider to value. */
	static void slide(Scrollbar bar, int value) throws Exception {
		EventQueue.invokeAndWait(() -> bar.setValue(value));
		post(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK,
			bar.getValue()));
	}

	/** Types text into the field. */
	static void type(TextComponent field, String text) throws Exception {
		EventQueue.invokeAndWait(() -> field.setText(text));
		post(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
	}

	/** Picks the index-th item of the choice. */
	static void choose(Choice choice, int index) throws Exception {
		EventQueue.invokeAndWait(() -> choice.select(index));
		post(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
	}

	/** Ticks or clears the check box. */
	static void check(Checkbox box, boolean state) throws Exception {
		EventQueue.invokeAndWait(() -> box.setState(state));
		post(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
			state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/** The committed image on the editor's canvas as ARGB pixels. */
	static int[] pixels(ViewerFrame frame) {
		BufferedImage image = frame.getCanvas().getImage();
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Drags with the left button on the component from (x0, y0) to (x1, y1); equal points make a click. */
	static void drag(Component c, int x0, int y0, int x1, int y1) throws Exception {
		long now = System.currentTimeMillis();
		int down = java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
		post(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, now, down, x0, y0, 1, false,
			java.awt.event.MouseEvent.BUTTON1));
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 4;
		for (int i = 1; i <= steps; i++) { // a hand moves in small steps
			post(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_DRAGGED, now, down,
				x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0, false, java.awt.event.MouseEvent.NOBUTTON));
		}
		post(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, now, 0, x1, y1, 1, false,
			java.awt.event.MouseEvent.BUTTON1));
	}

	/** The image the canvas draws now as ARGB pixels: the pending preview if there is one, else the committed image. */
	static int[] shown(ViewerFrame frame) throws Exception {
		java.lang.reflect.Field field = ImageCanvas.class.getDeclaredField("previewImage");
		field.setAccessible(true);
		BufferedImage image = (BufferedImage) field.get(frame.getCanvas());
		if (image == null) {
			return pixels(frame);
		}
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Answers the showing file dialog with this title by choosing file, as a person would. */
	static void chooseFile(String title, File file) throws Exception {
		java.awt.FileDialog dialog = (java.awt.FileDialog) dialog(title);
		EventQueue.invokeAndWait(() -> {
			dialog.setDirectory(file.getParent() + File.separator);
			dialog.setFile(file.getName());
			dialog.setVisible(false);
		});
		waitClosed(dialog);
	}

	/** Sends a person's input event (key, mouse, wheel) to c as the toolkit would; a dialog it opens stays open. */
	static void input(Component c, AWTEvent event) throws Exception {
		EventQueue.invokeLater(() -> c.dispatchEvent(event));
		flush();
	}

	/** Presses Ctrl+key on the canvas: Ctrl down, the key, both up. */
	static void ctrl(ViewerFrame frame, int code) throws Exception {
		Component c = frame.getCanvas();
		long now = System.currentTimeMillis();
		int mask = java.awt.event.InputEvent.CTRL_DOWN_MASK;
		input(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, now, mask, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
		input(c, new KeyEvent(c, KeyEvent.KEY_PRESSED, now, mask, code, KeyEvent.CHAR_UNDEFINED));
		input(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, now, mask, code, KeyEvent.CHAR_UNDEFINED));
		input(c, new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
	}

	/** Ticks or clears the check box menu item with this label in the menu bar. */
	static void tick(ViewerFrame frame, String label, boolean state) throws Exception {
		java.awt.CheckboxMenuItem item = (java.awt.CheckboxMenuItem) find(frame.getMenuBar(), label);
		EventQueue.invokeAndWait(() -> item.setState(state));
		post(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, label, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	}

	/** Clicks the item with this label in the frame's popup menu (the menu of popup-only mode). */
	static void popupItem(ViewerFrame frame, String label) throws Exception {
		MenuItem item = findIn(frame.popupMenu, label);
		if (item == null) {
			throw new AssertionError("no popup item " + label);
		}
		post(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	private static MenuItem findIn(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem m = menu.getItem(i);
			MenuItem hit = label.equals(m.getLabel()) ? m : m instanceof Menu ? findIn((Menu) m, label) : null;
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}
}
