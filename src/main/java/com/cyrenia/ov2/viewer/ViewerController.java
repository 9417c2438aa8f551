package com.cyrenia.ov2.viewer;

import com.cyrenia.imaging.ExtensionFilter;
import com.cyrenia.lang.input.DragHistory;
import com.cyrenia.ov2.browse.FileListNavigator;
import com.cyrenia.ov2.browse.SortMode;
import com.cyrenia.ov2.imageload.ImageFile;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.LayeredCanvas;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.List;

import javax.swing.event.ChangeEvent;

/**
 * The central coordinator behind the image viewer.  Sits between the file
 * navigator, image cache and the layered canvas, and is also the DnD target
 * and mouse/keyboard event sink.
 */
public final class ViewerController
	implements 
	java.awt.dnd.DropTargetListener
	, java.awt.event.KeyListener
	, java.awt.event.MouseListener
	, java.awt.event.MouseMotionListener
	, javax.swing.event.ChangeListener
{
	/** The composed view. */
	private LayeredCanvas view;

	/** Opens scheduled image files after a short delay. */
	private DelayedLoader loader;

	/** Manages the ordered list of image files and current position. */
	private FileListNavigator navigator;

	/** Caches loaded images. */
	private ImagePreloader cache;

	/** The component whose repaint is triggered when the view changes. */
	private Component target;

	/** Drag-and-drop target registered on the display panel. */
	private java.awt.dnd.DropTarget dropTarget;

	/** Callback that refreshes the UI. */
	private Refreshable listener;

	/** When non-null overrides the component's reported size (used before layout). */
	private Dimension fixedSize = null;

	/** Set when the order or file changes; checked the next time the current file is requested. */
	private boolean dirty = false;

	/** Filters which files are accepted when scheduling an open. */
	private ExtensionFilter fileFilter = new ExtensionFilter(FileDialog.LOAD);

	/** True while the Ctrl key is held; used to gate zoom behavior. */
	private boolean ctrlDown = false;

	/** Aggregate mouse state across the three button trackers. */
	private DragHistory mouseState = new DragHistory();

	/** Snapshot of the mouse state handed to the canvas. */
	private DragHistory dragState = new DragHistory();

	/**
	 * Create a controller with a default navigator and cache.
	 * Does not attach to a display component until {@link #attach} is called.
	 */
	public ViewerController(long startTime)
	{
		DebugTrace.print("コアの作成を開始します。");
		navigator = new FileListNavigator();
		cache = new ImagePreloader(navigator);
		view = new LayeredCanvas();
		view.setEnabled(true);
		// The canvas starts in auto-fit mode; leaving it happens only through centerAt or zoomAt.
		view.setAutoFit(true);
		// The loader's thread starts inside its constructor and calls back into openCached and
		// openNow, so cache and view must already exist at this point.
		loader = new DelayedLoader(this);
		// The drop target is created unbound; attach hands this single instance to whichever
		// component is current.
		dropTarget = new java.awt.dnd.DropTarget();
		try {
			// A DropTarget holds one listener, so this registration on a fresh instance is the
			// only one.
			dropTarget.addDropTargetListener(this);
		} catch (java.util.TooManyListenersException tmlex) {
			tmlex.printStackTrace();
		}
		DebugTrace.printElapsed(startTime);
		DebugTrace.print("コアの作成が完了しました。");
	}

	/**
	 * Set a listener whose {@code refresh()} method is called when state changes.
	 *
	 * @param refreshable listener to call, or null to clear
	 */
	public final void setListener(Refreshable refreshable)
	{
		listener = refreshable;
	}
	
	/**
	 * Detach from the current display component: unregister input listeners
	 * and clear the drop target.
	 */
	private void detachTarget()
	{
		if (target != null) {
			// Undoes the setIgnoreRepaint(true) applied in attach before the component is
			// released.
			target.setIgnoreRepaint(false);
			target.removeKeyListener(this);
			target.removeMouseListener(this);
			target.removeMouseMotionListener(this);
			target.setDropTarget(null);
			target = null;
		}
	}

	/**
	 * Attach to a display component and register all input listeners.
	 * Automatically detaches from any previous component.
	 *
	 * @param newTarget component to receive paint requests and input events
	 */
	public final void attach(Component newTarget)
	{
		detachTarget();
		target = newTarget;
		// System paint requests are ignored; drawing happens through repaintTarget and paint
		// instead.
		target.setIgnoreRepaint(true);
		// The component must be focusable to receive the key events that track Ctrl.
		target.setFocusable(true);
		target.addKeyListener(this);
		target.addMouseListener(this);
		target.addMouseMotionListener(this);
		// Moves the shared drop target to the new component; detachTarget cleared it on the old
		// one.
		target.setDropTarget(dropTarget);
	}

	/**
	 * Supply a fixed size override used before the component has been laid out.
	 *
	 * @param size size to use when the component reports zero dimensions
	 */
	public final void setFixedSize(Dimension size)
	{
		fixedSize = size;
	}

	/**
	 * Return the effective viewport size, preferring the component's actual
	 * size and falling back to {@link #fixedSize}.
	 *
	 * @return current view size, or null if unknown
	 */
	private Dimension getViewSize()
	{
		// The result is null only when there is no target and no fixed size.
		Dimension size = null;
		if (target == null) {
			size = fixedSize;
		} else {
			size = target.getSize();
			if (fixedSize != null) {
				// The override applies only while both dimensions are 0. With fixed size 800x600,
				// a 0x0 component yields 800x600. A later 1024x0 yields 1024x0 and drops the
				// override for good.
				if ((size.width == 0) && (size.height == 0)) {
					size = fixedSize;
				} else {
					fixedSize = null;
				}
			}
		}
		return size;
	}
	
	/**
	 * Resize the layered canvas to match the current component size, then paint
	 * all layers into the graphics context.
	 *
	 * @param g graphics context of the display component
	 */
	public final void paint(java.awt.Graphics g)
	{
		// Nothing is drawn until a component is attached and visible on screen.
		if ((target == null) || (!target.isShowing())) {
			return;
		}
		if (view != null) {
			Dimension size = getViewSize();
			if (size != null) {
				// Layers are resized on every paint so they always match the current viewport
				// before drawing.
				view.resizeLayers(size.width, size.height);
			}
			view.paint(g, target);
		}
	}

	/**
	 * Ask the navigator for a position relative to the current file.
	 *
	 * @param direction navigation values passed to the navigator
	 * @return the navigator's result
	 */
	public final boolean selectImage(int[] direction)
	{
		// currentFile may reload a shuffled listing first, so the navigator sees the refreshed
		// order.
		File file = currentFile();
		return navigator.getPosition(file, direction);
	}

	/**
	 * Check whether a file is available in the preload cache.
	 *
	 * @param file file to look up
	 * @return true if the cache holds this file
	 */
	public final boolean openCached(File file)
	{
		return cache.isCached(file);
	}

	/**
	 * Evict all entries currently in the preload cache.
	 */
	public final void flushCache()
	{
		cache.clearAll();
	}

	/**
	 * Synchronously obtain an image from the cache and open it in the canvas
	 * with the given transition effects.
	 *
	 * @param file image file to display
	 * @param followUp effect applied to the outgoing layer
	 * @param outgoing effect applied to the incoming layer
	 * @return true on success, false if no image was obtained or the view rejected it
	 */
	public final boolean openNow(File file, TransitionType followUp, TransitionType outgoing)
	{
		ImageFile image = cache.getImage(file);
		if (image == null) {
			return false;
		}
		// On rejection the view keeps its previous file and no refresh is sent.
		boolean open = view.open(image, followUp, outgoing);
		if (!open) {
			return false;
		}
		view.setFile(file);
		if (listener != null) {
			listener.refresh();
		}
		return true;
	}

	/**
	 * Schedule a file for display using default transition effects
	 * (canvas close followed by canvas open).
	 *
	 * @param file image file to display
	 * @return true if the file passed the extension filter and was queued
	 */
	public final boolean openWithDefaults(File file)
	{
		return scheduleOpen(file, TransitionType.Close, TransitionType.Open);
	}

	/**
	 * Resolve the definitive image file and enqueue it for display with the
	 * given transition effects.
	 *
	 * @param file source file
	 * @param followUp effect applied to the outgoing layer (canvas close)
	 * @param outgoing effect applied to the incoming layer (canvas open)
	 * @return true if the file was accepted and enqueued, false otherwise
	 */
	public final boolean scheduleOpen(File file, TransitionType followUp, TransitionType outgoing)
	{
		File requested = file;
		// The navigator may substitute another file or return null; only the resolved file is
		// filtered and queued.
		File resolved = navigator.resolveFile(requested);
		if (resolved == null) {
			return false;
		}
		// Confirm it is one of the file we filtered.
		if (!fileFilter.accept(resolved)) {
			return false;
		}
		// Push it into the pending field of the reader.
		loader.schedule(resolved, followUp, outgoing);
		// Notify the listener.
		if (listener != null) {
			listener.refresh();
		}
		// Arrange for the directory list to be reloaded after the order changes.
		dirty = true;
		return true;
	}

	/**
	 * Enqueue a file for display without resolving or filtering it.
	 *
	 * @param file image file to schedule
	 * @param followUp effect applied to the outgoing layer (close)
	 * @param outgoing effect applied to the incoming layer (open)
	 * @return always true
	 */
	public final boolean forceOpen(File file, TransitionType followUp, TransitionType outgoing)
	{
		// Unlike scheduleOpen, this skips resolving and filtering, sends no refresh and leaves the
		// dirty flag unchanged.
		cache.setPreloadDirection(outgoing);
		loader.schedule(file, followUp, outgoing);
		return true;
	}

	/**
	 * Return the file navigator managing the current image list.
	 *
	 * @return the navigator owned by this controller
	 */
	public final FileListNavigator getNavigator()
	{
		return navigator;
	}

	/**
	 * Return the image file currently being displayed.
	 * Reloads the shuffled listing if a change is pending.
	 *
	 * @return the current file, or null if nothing is loaded
	 */
	public final File currentFile()
	{
		File file = null;
		// A displayed file whose name ends in "Clipboard.png" takes precedence. Otherwise the last
		// scheduled file is reported, even if the loader has not opened it yet.
		if ((view.getFile() != null) && (view.getFile().getName().endsWith("Clipboard.png"))) {
			file = view.getFile();
		} else {
			file = loader.getPendingFile();
		}
		if (file != null) {
			// The flag is cleared only when a file is known; with no file it stays set for the
			// next call.
			if (dirty) {
				dirty = false;
				// Only SHUFFLE mode reloads the listing; other modes just consume the flag.
				if (navigator.getSortMode() == SortMode.SHUFFLE) {
					navigator.reload();
					navigator.bringToFront(file, 0);
				}
			}
		}
		return file;
		
	}

	/**
	 * Return the canvas owned by this controller.
	 *
	 * @return the LayeredCanvas owned by this controller
	 */
	public final LayeredCanvas getView()
	{
		return view;
	}
	
	/**
	 * Shut down background threads, close the canvas layers, detach listeners,
	 * and release all references to allow garbage collection.
	 */
	public final void dispose()
	{
		if (loader != null) {
			// The loader thread is stopped before the view is closed so it cannot open an image
			// into a closed canvas.
			loader.dispose();
			loader = null;
		}
		if (view != null) {
			view.close();
			view = null;
		}
		// Every step is null-guarded, so a second dispose does nothing. Other methods must not be
		// called afterwards, because the fields they use are null.
		detachTarget();
		if (cache != null) {
			cache.dispose();
			cache = null;
		}
		navigator = null;
	}

	/**
	 * Request a repaint of the attached display component.
	 * Does nothing if no component is attached.
	 */
	public final void repaintTarget()
	{
		if (target != null) {
			target.repaint();
		}
	}

	/**
	 * Repaint the target when an observed value changes.
	 *
	 * @param e change event; contents are not used
	 */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		repaintTarget();
	}
	
	/**
	 * Update the tracked Ctrl key state.
	 *
	 * @param down true when the Ctrl key is held
	 */
	public final void setCtrlDown(boolean down)
	{
		ctrlDown = down;
	}

	/**
	 * Return whether the Ctrl key is currently held.
	 *
	 * @return true if Ctrl is down
	 */
	public final boolean isCtrlDown()
	{
		return ctrlDown;
	}

	/**
	 * Return the aggregated mouse state.
	 *
	 * @return the current {@link DragHistory}
	 */
	public final DragHistory getMouseState()
	{
		return mouseState;
	}

	/**
	 * Handle a mouse button press: register the event in the drag history
	 * and notify the canvas.
	 *
	 * @param e mouse event containing the coordinates and modifiers
	 */
	@Override
	public final void mousePressed(MouseEvent e)
	{
		// All three trackers see every press, so each keeps its own pressed state.
		mouseState.coarse.press(e);
		mouseState.fine.press(e);
		mouseState.medium.press(e);
		// The canvas receives a copy, never the live mouseState that later events keep changing.
		dragState.copyFrom(mouseState);
		view.onMousePressed(dragState);
	}
	
	/**
	 * Handle a mouse button release: register it in the drag history and
	 * notify the canvas with the last drag snapshot.
	 *
	 * @param e mouse event containing the coordinates and modifiers
	 */
	@Override
	public final void mouseReleased(MouseEvent e)
	{
		mouseState.coarse.release(e);
		mouseState.fine.release(e);
		mouseState.medium.release(e);
		// dragState is not refreshed here, so the canvas gets the positions from the last press,
		// drag or move.
		view.onMouseReleased(dragState);
	}

	/**
	 * Handle mouse drag movement: update the drag history and immediately
	 * notify the canvas.
	 *
	 * @param e mouse event containing the current coordinates
	 */
	@Override
	public final void mouseDragged(MouseEvent e)
	{
		// activeIndex holds the x coordinate and pendingIndex the y.
		mouseState.activeIndex = e.getX();
		mouseState.pendingIndex = e.getY();
		mouseState.coarse.drag(e);
		mouseState.fine.drag(e);
		mouseState.medium.drag(e);
		dragState.copyFrom(mouseState);
		view.onMouseDragged(dragState);
	}
	
	/**
	 * Handle passive mouse movement (no button held): copy the current
	 * drag history without dispatching a drag event to the canvas.
	 *
	 * @param e mouse event containing the current coordinates
	 */
	@Override
	public final void mouseMoved(MouseEvent e)
	{
		mouseState.activeIndex = e.getX();
		mouseState.pendingIndex = e.getY();
		// Only the snapshot is updated; the canvas is not notified of plain moves.
		dragState.copyFrom(mouseState);
	}

	/**
	 * Respond to mouse-wheel events.
	 * Zoom is only applied when Ctrl or one of two tracked mouse buttons is held.
	 *
	 * @param e wheel event containing the rotation amount and location
	 */
	public final void handleWheel(MouseWheelEvent e)
	{
		if (ctrlDown || mouseState.coarse.dragging || mouseState.medium.dragging) {
			// Each notch is worth 0.25 with the sign flipped. A rotation of -1 gives +0.25, and +2
			// gives -0.5.
			zoomAt(0.25 * (-e.getWheelRotation()), e.getPoint());
		}
	}

	/**
	 * Handle a DnD drop event.  Accepts a file, or a directory which the
	 * navigator resolves to a file.
	 * Calls {@code openWithDefaults} on success.
	 *
	 * @param dtde drop event carrying the dragged data
	 */
	@Override
	public final void drop(java.awt.dnd.DropTargetDropEvent dtde)
	{
		Transferable tr = dtde.getTransferable();
		if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			// The drop must be accepted before its data can be read.
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			boolean done = false;
			try {
				Transferable trFile = dtde.getTransferable();
				// The file list is read, and only its first file is used.
				Object ob = trFile.getTransferData(DataFlavor.javaFileListFlavor);
				if (!(ob instanceof List)) {
					return;
				}
				List<?> filelist = (List<?>)ob;
				File file = (File)filelist.get(0);
				done = true;
				if (file.isFile()) {
					openWithDefaults(file);
				} else if (file.isDirectory()) {
					// A dropped directory is replaced by a file the navigator picks from it. If
					// none is found, nothing opens.
					file = navigator.neighbor(file, 0);
					if (file == null) {
						return;
					}
					openWithDefaults(file);
				} else {
					return;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				dtde.dropComplete(done);
			}
		}
	}
	
	/**
	 * No-op required by the DropTargetListener interface.
	 *
	 * @param dtde drag-enter event (ignored)
	 */
	@Override
	public final void dragEnter(java.awt.dnd.DropTargetDragEvent dtde) {}

	/**
	 * No-op required by the DropTargetListener interface.
	 *
	 * @param dtde drag-exit event (ignored)
	 */
	@Override
	public final void dragExit(java.awt.dnd.DropTargetEvent dtde) {}

	/**
	 * No-op required by the DropTargetListener interface.
	 *
	 * @param dtde hover event (ignored)
	 */
	@Override
	public final void dragOver(java.awt.dnd.DropTargetDragEvent dtde) {}

	/**
	 * No-op required by the DropTargetListener interface.
	 *
	 * @param dtde drop-action-changed event (ignored)
	 */
	@Override
	public final void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde) {}

	/**
	 * Track Ctrl key presses.
	 *
	 * @param e key event
	 */
	@Override
	public final void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlDown = true;
		}
	}

	/**
	 * Clear the Ctrl tracking flag when the key is released.
	 *
	 * @param e key event
	 */
	@Override
	public final void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
			ctrlDown = false;
		}
	}

	/**
	 * No-op required by the KeyListener interface.
	 *
	 * @param e character-typed event (ignored)
	 */
	@Override
	public final void keyTyped(KeyEvent e) {}

	/**
	 * On a double-click with the left or right button, center on the clicked
	 * point while in auto-fit mode, otherwise return to auto-fit mode.
	 *
	 * @param e mouse event with click count and button information
	 */
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		final int count = e.getClickCount();
		final int button = e.getButton();
		// Exactly two clicks are required; a triple click does nothing.
		if ((count == 2)
			&& ((button == MouseEvent.BUTTON1) || (button == MouseEvent.BUTTON3))
		)
		{
			if (view.isAutoFit()) {
				// Auto-fit mode: center on the clicked point.
				centerAt(e.getPoint());
			} else {
				// Otherwise return to auto-fit mode.
				enableAutoFit();
			}
		}
	}

	/**
	 * Resets the zoom and pan of the current layer to their settled values.
	 */
	public final void resetView()
	{
		Layer layer = view.getCurrentLayer();
		if (layer != null) {
			layer.settleController();
		}
	}

	/**
	 * Rotates the current layer by the given angle, through its rotation momentum.
	 *
	 * @param delta rotation angle in radians
	 */
	public final void rotateBy(double delta)
	{
		Layer layer = view.getCurrentLayer();
		if (layer != null) {
			layer.addRotation(delta);
		}
	}

	/**
	 * Flips the current image along the axis at the given angle.
	 *
	 * @param angle axis angle in radians
	 */
	public final void flipAlong(double angle)
	{
		Layer layer = view.getCurrentLayer();
		if (layer != null) {
			layer.flipAlong(angle);
		}
	}

	/**
	 * Centers the view on the given point.
	 * If no point is given, the view center is used.
	 *
	 * @param point screen point to center on, or null for the current view center
	 */
	public final void centerAt(Point2D point)
	{
		Layer layer = view.getCurrentLayer();
		if (layer != null) {
			if (view.isAutoFit()) {
				// Leaving auto-fit copies the fitted zoom into the scale, so manual mode starts
				// from what was shown.
				layer.setScale(layer.getZoom());
				view.setAutoFit(false);
			}
			if (point == null) {
				Dimension size = getViewSize();
				if (size != null) {
					final double x = (0.5 * size.getWidth());
					final double y = (0.5 * size.getHeight());
					final double zoom = 0.0;
					layer.zoomTo(zoom, x, y);
				}
			} else {
				final double zoom = 0.0;
				layer.zoomTo(zoom, point.getX(), point.getY());
			}
		}
	}

	/**
	 * Switches the view to auto-fit mode.
	 */
	public final void enableAutoFit()
	{
		view.setAutoFit(true);
	}

	/**
	 * Zooms the view by the given relative amount, anchored at the given point,
	 * or at the view center if the point is missing or outside the layer.
	 *
	 * @param delta zoom increment to apply
	 * @param point screen point to use as the fixed anchor
	 */
	public final void zoomAt(double delta, Point2D point)
	{
		Layer layer = view.getCurrentLayer();
		if (layer != null) {
			if (view.isAutoFit()) {
				layer.setScale(layer.getZoom());
				view.setAutoFit(false);
			}
			// The anchor falls back to the viewport center when the point is missing or outside
			// the layer. An 800x600 view anchors at (400, 300). If the size is unknown, auto-fit
			// has still been left but no zoom is applied.
			if ((point == null) || (!layer.isInside(point.getX(), point.getY()))) {
				Dimension size = getViewSize();
				if (size != null) {
					final double x = (0.5 * size.getWidth());
					final double y = (0.5 * size.getHeight());
					layer.zoomBy(delta, x, y);
				}
			} else {
				layer.zoomBy(delta, point.getX(), point.getY());
			}
		}
	}

	/**
	 * Turns smooth scaling of the canvas's layers on or off.
	 *
	 * @param enable true for smooth scaling
	 */
	public final void setSmoothing(boolean enable)
	{
		view.setEnabled(enable);
	}

	/**
	 * Returns the canvas's enabled flag, which setSmoothing sets.
	 *
	 * @return true for smooth scaling
	 */
	public final boolean isSmoothing()
	{
		return view.getEnabled();
	}

	/**
	 * Change the playback order and mark the listing as stale so
	 * it is reloaded the next time the current file is requested.
	 *
	 * @param orderMode new sort mode to apply
	 */
	public final void setOrderMode(SortMode orderMode)
	{
		navigator.setSortMode(orderMode);
		// The listing is reloaded lazily, on the next currentFile call that has a file.
		dirty = true;
	}

	/**
	 * Return the current playback sort mode.
	 *
	 * @return the active {@link SortMode}
	 */
	public final SortMode getOrderMode()
	{
		return navigator.getSortMode();
	}

	/**
	 * Enable or disable smoothing in the preload cache.
	 *
	 * @param enable true for smooth scaling
	 */
	public final void setCacheEnabled(boolean enable)
	{
		cache.setSmoothing(enable);
	}

	/**
	 * No-op required by the MouseListener interface.
	 *
	 * @param e mouse-entered event (ignored)
	 */
	@Override
	public final void mouseEntered(MouseEvent e) {}

	/**
	 * No-op required by the MouseListener interface.
	 *
	 * @param e mouse-exited event (ignored)
	 */
	@Override
	public final void mouseExited(MouseEvent e) {}
	


	/**
	 * Enables the canvas's instant-fade mode.
	 *
	 * @param instantFade not used; the mode is always enabled
	 */
	public final void enableInstantFade(boolean instantFade)
	{
		view.setInstantFade(true);
	}
	
	/**
	 * Enables or disables the gradient overlay in the canvas.
	 *
	 * @param enable true to show the gradient, false to disable
	 */
	public final void setGradient(boolean enable)
	{
		view.setGradient(enable);
	}

	/**
	 * Resizes the layers to fill the view after a window or component layout pass.
	 *
	 * @param scroll true to scroll the layers, false to resize them
	 */
	public final void layoutView(boolean scroll)
	{
		// The size is read before the null check so a pending fixed-size override is still
		// consumed.
		Dimension size = getViewSize();
		if (view != null) {
			if (size != null) {
				if (scroll) {
					view.scrollLayers(size.width, size.height);
				} else {
					view.resizeLayers(size.width, size.height);
				}
			}
			// Re-applies the current auto-fit state unchanged after the layers change size.
			view.setAutoFit(view.isAutoFit());
			view.invalidateLayers(true);
		}
	}

} // end of public class ViewerController
