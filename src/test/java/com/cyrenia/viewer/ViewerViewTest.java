/*
 * Each test starts the viewer on the shared 1200x900 image with no settings file, drives one view
 * job through a toolbar click, a key or a synthetic mouse event, and then polls the current
 * layer's ViewTransform, the frame or the toolbar for the result. The window is closed after every
 * test, which saves illumine.xml; the next start deletes it again, except in the options test,
 * which relaunches inside the test to read its own saved file back. Zoom values are compared
 * against powers of two of the transform's zoom exponent, within small tolerances.
 */
package com.cyrenia.viewer;

import static com.cyrenia.viewer.ViewerHarness.click;
import static com.cyrenia.viewer.ViewerHarness.key;
import static com.cyrenia.viewer.ViewerHarness.mouse;
import static com.cyrenia.viewer.ViewerHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.ov2.viewer.ViewTransform;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.lang.reflect.Field;
import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The viewer's view jobs, each through the handler a person's input reaches. */
class ViewerViewTest {
	/**
	 * Made once for the class; every test opens the same file.
	 */
	private static File image;
	private MainFrame frame;
	private ToolbarController bar;

	@BeforeAll
	static void makeImage() throws Exception {
		image = ViewerHarness.image();
	}

	@BeforeEach
	void start() throws Exception {
		new File("illumine.xml").delete();
		// start waits for the first layer and a short pause, so view() has a transform to read.
		frame = ViewerHarness.start(image);
		bar = ViewerHarness.toolbar(frame);
	}

	@AfterEach
	void close() throws Exception {
		ViewerHarness.close(frame);
	}

	private ViewTransform view() {
		return ViewerHarness.view(frame);
	}

	/**
	 * The fit zoom is two to the power of the fit exponent; an exponent of -0.5 gives about 0.707.
	 */
	private double fit() {
		return Math.pow(2, view().computeFitZoomExponent());
	}

	/**
	 * Relative tolerance of 0.1 percent: for a zoom of 0.5 anything within 0.0005 passes.
	 */
	private void waitZoom(double zoom) throws Exception {
		waitFor(() -> Math.abs(view().getZoom() - zoom) < 1e-3 * zoom);
	}

	/**
	 * Absolute tolerance of 0.001 radians.
	 */
	private void waitRotation(double angle) throws Exception {
		waitFor(() -> Math.abs(view().getRotation() - angle) < 1e-3);
	}

	/**
	 * Passes when the page point lies within one pixel of the page point under view position (x,
	 * y), meaning that spot of the image is still under (x, y).
	 */
	private void assertUnder(Point2D page, int x, int y) {
		assertEquals(0, page.distance(view().viewToPage(x, y)), 1.0);
	}

	@Test
	void zoomInAndOutButtons() throws Exception {
		double fit = fit();
		waitZoom(fit);
		// One zoom-in step multiplies the zoom by the square root of two, half a power of two, and
		// zoom out takes it back.
		click(bar.zoomInButton);
		waitZoom(fit * Math.sqrt(2));
		click(bar.zoomOutButton);
		waitZoom(fit);
	}

	@Test
	void ctrlWheelZoomsAtPointer() throws Exception {
		Component panel = frame.viewPanel;
		Point at = panel.getLocationOnScreen();
		// Moves the real pointer over the panel so the viewer knows where the pointer is, then
		// waits until the panel reports it.
		new Robot().mouseMove(at.x + 450, at.y + 300);
		waitFor(() -> panel.getMousePosition() != null);
		click(bar.actualSizeButton);
		waitZoom(1.0);
		Point2D page = view().viewToPage(450, 300);
		// Ctrl is held through separate key events around the wheel event, which itself carries no
		// modifier mask.
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
		EventQueue.invokeAndWait(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
				System.currentTimeMillis(), 0, 450, 300, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		key(frame, KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
		// One notch up from actual size adds a quarter power of two, about 1.189, and the page
		// point under the pointer must stay under it.
		waitZoom(Math.pow(2, 0.25));
		assertUnder(page, 450, 300);
	}

	@Test
	void actualSizeButton() throws Exception {
		click(bar.actualSizeButton);
		waitZoom(1.0);
	}

	@Test
	void fitToWindowButton() throws Exception {
		double fit = fit();
		click(bar.actualSizeButton);
		waitZoom(1.0);
		click(bar.fitWindowButton);
		waitZoom(fit);
	}

	@Test
	void doubleClickTogglesFitAndActualSizeAtPoint() throws Exception {
		double fit = fit();
		Point2D page = view().viewToPage(100, 100);
		mouse(frame.viewPanel, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 100, 100, 2);
		waitZoom(1.0);
		assertUnder(page, 100, 100);
		mouse(frame.viewPanel, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 100, 100, 2);
		waitZoom(fit);
	}

	@Test
	void qualityRoughAndSmooth() throws Exception {
		// Item 1 turns smoothing off and sets interpolation type 1 in the settings; item 0 turns
		// smoothing back on.
		click(bar.qualityItems[1]);
		assertFalse(frame.viewer.isSmoothing());
		assertEquals(1, frame.settings.getInterpolationType());
		click(bar.qualityItems[0]);
		assertTrue(frame.viewer.isSmoothing());
	}

	@Test
	void rotateWithRAndL() throws Exception {
		// R turns the view to pi/2 and L turns it back to 0.
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_R);
		waitRotation(Math.PI / 2);
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_L);
		waitRotation(0);
	}

	@Test
	void flipWithHAndV() throws Exception {
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_H);
		// H sets the flip scale to -1 and mirrors the x axis; V then brings the flip scale back to
		// 1 while the matrix has both its x and y scale negative.
		waitFor(() -> view().getFlipScale() == -1);
		AffineTransform t = view().getTransform();
		assertTrue(t.getScaleX() < 0 && t.getScaleY() > 0);
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_V);
		waitFor(() -> view().getFlipScale() == 1);
		t = view().getTransform();
		assertTrue(t.getScaleX() < 0 && t.getScaleY() < 0);
	}

	@Test
	void normalizeWithF() throws Exception {
		// Rotates 1.2 radians directly on the transform; F must then settle on pi/2 (about 1.571,
		// 0.37 away) rather than 0 (1.2 away).
		view().rotateBy(1.2);
		key(frame, KeyEvent.KEY_PRESSED, KeyEvent.VK_F);
		waitRotation(Math.PI / 2);
	}

	@Test
	void leftDragPansAndFlickKeepsMoving() throws Exception {
		// A 20-pixel drag held 400 ms before release moves the image exactly with the pointer; a
		// quick 20-pixel drag released at once must keep it moving until the point first seen at
		// 320 is left of 240, over 60 pixels in all.
		click(bar.actualSizeButton);
		waitZoom(1.0);
		Component panel = frame.viewPanel;
		Point2D page = view().viewToPage(320, 200);
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 320, 200, 1);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 300, 200, 0);
		Thread.sleep(400);
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 300, 200, 1);
		Thread.sleep(500);
		assertUnder(page, 300, 200);
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 300, 200, 1);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 280, 200, 0);
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 280, 200, 1);
		waitFor(() -> view().getTransform().transform(page, null).getX() < 240);
	}

	@Test
	void rightDragClockwiseTurnsClockwise() throws Exception {
		Component panel = frame.viewPanel;
		// Presses the right button and drags straight down at x 520 in 6-pixel steps, 20 drag
		// events from 233 to 347; the rotation must grow past 0.3 radians.
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 520, 227, 1);
		for (int y = 233; y <= 347; y += 6) {
			mouse(panel, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 520, y, 0);
		}
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 520, 347, 1);
		waitFor(() -> view().getRotation() > 0.3);
	}

	@Test
	void bothButtonsSnapTheAngle() throws Exception {
		// From 0.3 radians, holding the right button and then pressing the left must bring the
		// angle to 0; both are then released so no button stays held.
		view().rotateBy(0.3);
		Component panel = frame.viewPanel;
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 300, 200, 1);
		mouse(panel, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 300, 200, 1);
		waitRotation(0);
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 300, 200, 1);
		mouse(panel, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 300, 200, 1);
	}

	@Test
	void middleClickTogglesRibbon() throws Exception {
		// A middle click collapses the ribbon and the view panel grows; a second click restores
		// the ribbon and the exact earlier height.
		int height = frame.viewPanel.getHeight();
		mouse(frame.viewPanel, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON2, 300, 200, 1);
		assertFalse(bar.getMenuBar().isExpanded());
		assertTrue(frame.viewPanel.getHeight() > height);
		mouse(frame.viewPanel, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON2, 300, 200, 1);
		assertTrue(bar.getMenuBar().isExpanded());
		assertEquals(height, frame.viewPanel.getHeight());
	}

	@Test
	void alwaysOnTop() throws Exception {
		// Each click flips the window's always-on-top state.
		click(bar.alwaysOnTopItem);
		assertTrue(frame.isAlwaysOnTop());
		click(bar.alwaysOnTopItem);
		assertFalse(frame.isAlwaysOnTop());
	}

	@Test
	void languageSwitchChangesLabels() throws Exception {
		// Waits for the first language's label, switches to item 1 for the English label, then
		// back to item 0.
		waitFor(() -> "\u62e1\u5927".equals(bar.zoomInButton.getToolTipText()));
		click((AbstractButton) bar.languageMenu.getItem(1));
		waitFor(() -> "Zoom in".equals(bar.zoomInButton.getToolTipText()));
		click((AbstractButton) bar.languageMenu.getItem(0));
		waitFor(() -> "\u62e1\u5927".equals(bar.zoomInButton.getToolTipText()));
	}

	@Test
	void iconSize() throws Exception {
		// Icon size item 0 scales the ribbon to 0.6, item 2 to 1.0.
		click(bar.iconSizeItems[0]);
		assertEquals(0.6, bar.getMenuBar().getScale());
		click(bar.iconSizeItems[2]);
		assertEquals(1.0, bar.getMenuBar().getScale());
	}

	@Test
	void iconAlignment() throws Exception {
		// Alignment items 0 and 2 set the ribbon's FlowLayout alignment to left and right.
		click(bar.iconAlignItems[0]);
		assertEquals(FlowLayout.LEFT, bar.getMenuBar().getAlignment());
		click(bar.iconAlignItems[2]);
		assertEquals(FlowLayout.RIGHT, bar.getMenuBar().getAlignment());
	}

	@Test
	void mipmap() throws Exception {
		// Turning mipmaps on sets the setting and also the open ImageFile's private smooth-scaling
		// flag, read here by reflection.
		click(bar.mipmapItem);
		assertTrue(frame.settings.isUseMipMap());
		Field smooth = ImageFile.class.getDeclaredField("smoothScaling");
		smooth.setAccessible(true);
		assertTrue(smooth.getBoolean(frame.viewer.getView().getSession()));
	}

	@Test
	void optionsAreSavedAndAppliedAtNextStart() throws Exception {
		click(bar.alwaysOnTopItem);
		click((AbstractButton) bar.languageMenu.getItem(1));
		click(bar.iconSizeItems[0]);
		click(bar.iconAlignItems[2]);
		click(bar.mipmapItem);
		click(bar.qualityItems[1]);
		ViewerHarness.close(frame);
		frame = ViewerHarness.start(image);
		bar = ViewerHarness.toolbar(frame);
		assertTrue(frame.isAlwaysOnTop() && bar.alwaysOnTopItem.isSelected());
		waitFor(() -> "Zoom in".equals(bar.zoomInButton.getToolTipText()));
		assertEquals(0.6, bar.getMenuBar().getScale());
		assertEquals(FlowLayout.RIGHT, bar.getMenuBar().getAlignment());
		assertTrue(bar.mipmapItem.isSelected());
		waitFor(() -> !frame.viewer.isSmoothing());
	}

	@Test
	void aboutClosesWithOkEscAndCloseBox() throws Exception {
		for (int way = 0; way < 3; way++) {
			EventQueue.invokeLater(bar.helpButton::doClick);
			AboutDialog[] about = new AboutDialog[1];
			waitFor(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof AboutDialog && w.isShowing()) {
						about[0] = (AboutDialog) w;
					}
				}
				return about[0] != null;
			});
			// The dialog's default button is taken as its OK button.
			JButton ok = about[0].getRootPane().getDefaultButton();
			if (way == 0) {
				click(ok);
			} else if (way == 1) {
				key(ok, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
			} else {
				EventQueue.invokeAndWait(() -> about[0].dispatchEvent(new WindowEvent(about[0], WindowEvent.WINDOW_CLOSING)));
			}
			waitFor(() -> !about[0].isShowing());
		}
	}
}
