/*
 * Applies the saved sort order, interpolation type and always-on-top flag from settings to the
 * main frame, in that order.
 */
package com.cyrenia.viewer;

final class StartupThread extends Thread {

    private MainFrame viewer;

    StartupThread(MainFrame viewer) {
        this.viewer = viewer;
    }

    public final void run() {
        viewer.sort(viewer.settings.getFileSortOrder());
        viewer.setDisplayMode(viewer.settings.getInterpolationType());
        viewer.setTopmost(viewer.settings.isAlwaysOnTop());
    }
}
