/*
 * Loads the toolbar icons on a background thread once ToolbarController has built its components.
 * Each icon path field of the controller is read with ResourceLoader.readBytes, wrapped in an
 * IconImage and set on the matching button, menu button or toggle. The total time is traced
 * through DebugTrace. The controller's component fields must already exist when run starts. This
 * holds because the controller starts this thread in its constructor, after createMenuBar has
 * assigned them.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging.IconImage;
import com.cyrenia.lang.io.ResourceLoader;
import com.cyrenia.utility.DebugTrace;

final class IconLoadThread extends Thread {
    private ToolbarController controller;

    IconLoadThread(
            ToolbarController controller) {
        this.controller = controller;
    }

    public final void run() {
        DebugTrace.print("アイコンロードを開始します。");
        long t1 = DebugTrace.markTime();
        controller.openButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.imageOpenIcon)));
        controller.saveAsButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.imageSaveIcon)));
        controller.clipOpenButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.clipOpenIcon)
        ));
        controller.clipSaveButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.clipSaveIcon)
        ));

        controller.prevButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.imagePrevIcon)));
        controller.nextButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.imageNextIcon)));
        // sortMenu and qualityMenu both use the menuIcon path, so that resource is read twice.
        controller.sortMenu.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.menuIcon)));
        // sortItems and sortIcons are paired by index, three each here. sortIcons needs at least
        // as many entries as sortItems, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < controller.sortItems.length; i++) {
            controller.sortItems[i].setIcon(new IconImage(
                    ResourceLoader.readBytes(controller.sortIcons[i])));
        }

        controller.zoomOutButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.zoomOutIcon)));
        controller.zoomInButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.zoomInIcon)));
        controller.actualSizeButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.zoom100Icon)));
        controller.fitWindowButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.zoomScreenIcon)));
        controller.qualityMenu.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.menuIcon)));
        // qualityItems and qualityIcons are paired by index in the same way, two each.
        for (int i = 0; i < controller.qualityItems.length; i++) {
            controller.qualityItems[i].setIcon(new IconImage(
                    ResourceLoader.readBytes(controller.qualityIcons[i])));
        }

        controller.optionsMenu.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.settingsIcon)));
        controller.helpButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.aboutIcon)));
        controller.versionButton.setIcon(new IconImage(
                ResourceLoader.readBytes(controller.orangeIcon)));
        // Reports the time since the mark taken before the first read, so it covers every icon
        // load above.
        DebugTrace.printElapsed(t1);
        DebugTrace.print("アイコンロードが完了しました。");
    }
}
