/*
 * Builds a ViewerController on its own thread with a DebugTrace time mark and stores it in
 * app.viewer.
 */
package com.cyrenia.viewer;

import com.cyrenia.ov2.viewer.ViewerController;
import com.cyrenia.utility.DebugTrace;

final class CacheCreateThread extends Thread {

    private Illumine app;

    CacheCreateThread(Illumine app) {
        this.app = app;
    }

    public final void run() {
        app.viewer = new ViewerController(DebugTrace.markTime());
    }
}
