/*
 * Constructs the MainFrame on its own thread with the settings, language manager and a fresh
 * DebugTrace time mark, then publishes it through app.mainFrame.
 */
package com.cyrenia.viewer;

import com.cyrenia.lang.LanguageManager;
import com.cyrenia.utility.DebugTrace;

final class ViewerCreateThread extends Thread {

    private Illumine app;

    private final Settings settings;

    private final LanguageManager loader;

    ViewerCreateThread(
            Illumine app, Settings settings, LanguageManager loader) {
        this.app = app;
        this.settings   = settings;
        this.loader     = loader;
    }

    public final void run() {
        app.mainFrame = new MainFrame(settings, loader, DebugTrace.markTime());
    }
}
