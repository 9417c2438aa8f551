package com.cyrenia.viewer;

import com.cyrenia.ov2.viewer.Layer;
import com.cyrenia.ov2.viewer.ViewTransform;
import com.cyrenia.ui.paint.RibbonButton;
import com.cyrenia.utility.DebugTrace;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

/**
 * Starts the viewer in-process as from the command line and drives it through the handlers a
 * person's input reaches. Run under xvfb-run.
 */
final class ViewerHarness {
	private static final long TIMEOUT_MS = 15000;

	private ViewerHarness() {
	}

	/** A 1200x900 PNG (larger than the window), white with a red top-left block. */
	static File image() throws Exception {
		BufferedImage image = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 900; y++) {
			for (int x = 0; x < 1200; x++) {
				image.setRGB(x, y, x < 300 && y < 200 ? 0xFF0000 : 0xFFFFFF);
			}
		}
		File file = new File(Files.createTempDirectory("viewer").toFile(), "image.png");
		file.getParentFile().deleteOnExit();
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Starts Illumine on this file and waits until its window shows the image and the toolbar. */
	static MainFrame start(File file) throws Exception {
		MainFrame frame = launch(file.getAbsolutePath());
		waitFor(() -> frame.viewer.getView().getCurrentLayer() != null);
		Thread.sleep(500);
		return frame;
	}

	/** Closes the window as Escape does (saving illumine.xml) without ending the VM. */
	static void close(MainFrame frame) throws Exception {
		DebugTrace.enter();
		EventQueue.invokeAndWait(frame::close);
	}

	/** The toolbar controller: the listener of the toolbar's buttons. */
	static ToolbarController toolbar(MainFrame frame) {
		for (Component c : all(frame)) {
			if (c instanceof RibbonButton) {
				for (ActionListener l : ((RibbonButton) c).getActionListeners()) {
					if (l instanceof ToolbarController) {
						return (ToolbarController) l;
					}
				}
			}
		}
		return null;
	}

	private static List<Component> all(Container parent) {
		List<Component> list = new java.util.ArrayList<>();
		for (Component c : parent.getComponents()) {
			list.add(c);
			if (c instanceof Container) {
				list.addAll(all((Container) c));
			}
		}
		return list;
	}

	/** Clicks a toolbar button or menu item; returns once its action has run. */
	static void click(AbstractButton button) throws Exception {
		EventQueue.invokeAndWait(button::doClick);
	}

	/** Sends a key press or release to a component of the window, as the keyboard does. */
	static void key(Component target, int id, int code) throws Exception {
		EventQueue.invokeAndWait(() -> target.dispatchEvent(new KeyEvent(target, id,
				System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Sends a mouse press, drag, release or click of one button to a component, at (x, y). */
	static void mouse(Component target, int id, int button, int x, int y, int clicks) throws Exception {
		int held = (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED) ? 0
				: InputEvent.getMaskForButton(button);
		EventQueue.invokeAndWait(() -> target.dispatchEvent(new MouseEvent(target, id,
				System.currentTimeMillis(), held, x, y, clicks, false,
				id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button)));
	}

	/** The current image's view transform (zoom, rotation, flip, offset). */
	static ViewTransform view(MainFrame frame) {
		try {
			Method m = Layer.class.getDeclaredMethod("getView");
			m.setAccessible(true);
			return (ViewTransform) m.invoke(frame.viewer.getView().getCurrentLayer());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the condition holds; fails after the timeout. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Starts Illumine with these arguments and waits only until the viewer and toolbar are in its window. */
	static MainFrame launch(String... args) throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		Illumine.main(args);
		MainFrame[] frame = new MainFrame[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof MainFrame && !before.contains(f)) {
					frame[0] = (MainFrame) f;
				}
			}
			return frame[0] != null && frame[0].viewer != null && toolbar(frame[0]) != null;
		});
		return frame[0];
	}
}
