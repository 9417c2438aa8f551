package com.cyrenia.ov2.viewer;

import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.PeriodicWorker;

import java.io.File;

/**
 * Cooperative thread that withholds loading a newly selected image briefly,
 * replacing the request if another image arrives before the delay expires.
 */
public final class DelayedLoader extends PeriodicWorker
{
	/** The owner of this object. */
	private ViewerController controller;

	/** The image to open. */
	private File pendingFile;

	/** Used to close the current image. */
	private TransitionType closeEffect = TransitionType.Close;

	/** Used to open the next image. */
	private TransitionType openEffect = TransitionType.Open;

	/** Signals if a request is waiting to be processed. */
	private boolean pending;

	/** The system time at which the last image open was requested. */
	private long lastScheduleTime = 0;

	/** Lock to provide mutual exclusion between a producer and consumer thread. */
	private Object lock = new Object();

	/**
	 * Constructs a new DelayedLoader, sets the interval to 10,
	 * and starts the background thread.
	 * 
	 * @param controlObject is the owning ViewerController.
	 */
	public DelayedLoader(ViewerController controlObject)
	{
		controller = controlObject;
		pendingFile = null;
		setInterval(10);
		start();
		setThreadName("GraphicsPanelCushion");
	}

	/**
	 * Stops the thread.
	 */
	public final void dispose()
	{
		stop();
		controller = null;
	}

	/**
	 * Store the given filename and effect types to be opened by the
	 * worker thread.
	 * 
	 * @param filename is the name of the image to view.
	 * @param closeEffect indicates how to close the current image.
	 * @param openEffect indicates how to open the next image.
	 */
	public final void schedule(File filename, TransitionType closeEffect, TransitionType openEffect)
	{
		// In milliseconds; doWork compares against the same 200.
		final int delay = 200;
		synchronized (lock) {
			this.closeEffect = closeEffect;
			this.openEffect = openEffect;
			// A newer request replaces one that has not opened yet; only the latest file is ever
			// shown.
			if (pending) {
				DebugTrace.print("クッション『ロードを省略します。 " + pendingFile);
			}
			pendingFile = filename;
			pending = true;
			// Zero only before the first request. Backdating by the delay lets the first file open at
			// once: a request at 10000 stores 9800, so 200 has already elapsed.
			if (lastScheduleTime == 0) {
				// Don't delay opening the first file.
				lastScheduleTime = System.currentTimeMillis() - delay;
			} else {
				lastScheduleTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Return the file scheduled to be opened, regardless of its pending status.
	 *
	 * @return the last scheduled file, or null if none was scheduled
	 */
	public final File getPendingFile()
	{
		return pendingFile;
	}

	/**
	 * If a request is pending, open it once its image is cached or the delay
	 * since the last request has passed (flushing the cache first).
	 * The request is dropped whether or not opening succeeds.
	 */
	@Override
	protected final void doWork()
	{
		synchronized (lock) {
			if (!pending) {
				return;
			}
			// A cached image opens immediately, without waiting out the delay.
			if (controller.openCached(pendingFile)) {
				// Image is ready for display.
				DebugTrace.print("クッション『バッファが用意されています。");
			} else {
				// Wait a while before taking action.
				long time = System.currentTimeMillis();
				if (time - lastScheduleTime < 200) {
					return;
				}
				// An uncached file is opened only after the delay, and the cache is emptied first.
				controller.flushCache();
			}
			if (controller.openNow(pendingFile, closeEffect, openEffect)) {
				controller.repaintTarget();
				pending = false;
			} else {
				DebugTrace.print("クッション『ロード失敗。再読み込みしません。");
				// A failed open is dropped, not retried; only a new schedule call restarts
				// loading.
				pending = false;
			}
		}
	}

} // end of public class DelayedLoader
