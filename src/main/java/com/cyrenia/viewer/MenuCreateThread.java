/*
 * Builds a ToolbarController from the given settings and language manager on its own thread, then
 * publishes it through app.menuBar.
 */
package com.cyrenia.viewer;

import com.cyrenia.lang.LanguageManager;

final class MenuCreateThread extends Thread {

    private Illumine app;

    private final Settings settings;

    private final LanguageManager loader;

    MenuCreateThread(
            Illumine app, Settings settings, LanguageManager loader) {
        this.app = app;
        this.settings   = settings;
        this.loader     = loader;
    }

    public final void run() {
        app.menuBar = new ToolbarController(settings, loader);
    }
}
