/*
 * Applies text to a ToolbarController's tabs, buttons, toggles and settings menu entries on a
 * background thread. Tab labels and tool tips come from strings.getText with fixed keys. The
 * settings menu entries get their text through BmpDecoder.setMnemonicLabel together with a fixed
 * letter. The thread reads the controller's component fields directly, so it can only run after
 * createMenuBar has filled them. The controller starts it again after each language change.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging2.BmpDecoder;

final class TooltipLoadThread extends Thread {
    private ToolbarController controller;

    TooltipLoadThread(
            ToolbarController controller) {
        this.controller = controller;
    }

    public final void run() {
        controller.fileMenu.setLabel(controller.strings.getText("menu_file"));
        controller.viewMenu.setLabel(controller.strings.getText("illumine_view"));
        controller.appMenu.setLabel(controller.strings.getText("dic_app"));
        controller.openButton.setToolTipText(controller.strings.getText("menu_fileopen"));
        controller.saveAsButton.setToolTipText(controller.strings.getText("menu_filesaveas"));
        controller.clipOpenButton.setToolTipText(controller.strings.getText("dic_clipopen"));
        controller.clipSaveButton.setToolTipText(controller.strings.getText( "dic_clipsave"));
        controller.prevButton.setToolTipText(controller.strings.getText("dic_previous"));
        controller.nextButton.setToolTipText(controller.strings.getText("dic_next"));
        controller.sortMenu.setToolTipText(controller.strings.getText("dic_sort"));
        // The fixed indices assume three sort toggles in the order name, time, shuffle, as built
        // in createMenuBar; any change there must be matched here.
        controller.sortItems[0].setToolTipText(controller.strings.getText("dic_name"));
        controller.sortItems[1].setToolTipText(controller.strings.getText("dic_time"));
        controller.sortItems[2].setToolTipText(controller.strings.getText("dic_shuffle"));
        controller.zoomOutButton.setToolTipText(controller.strings.getText("dic_zoomout"));
        controller.zoomInButton.setToolTipText(controller.strings.getText("dic_zoomin"));
        controller.actualSizeButton.setToolTipText(controller.strings.getText("dic_actualsize"));
        controller.fitWindowButton.setToolTipText(controller.strings.getText("dic_fittowindow"));
        controller.qualityMenu.setToolTipText(controller.strings.getText("dic_quality"));
        // Display mode 0 is labelled with dic_smooth and mode 1 with dic_rough, since each
        // toggle's index is the mode it selects.
        controller.qualityItems[0].setToolTipText(controller.strings.getText("dic_smooth"));
        controller.qualityItems[1].setToolTipText(controller.strings.getText("dic_rough"));
        controller.optionsMenu.setToolTipText(controller.strings.getText("dic_options"));
        controller.helpButton.setToolTipText(controller.strings.getText("menu_helpversion"));
        controller.versionButton.setToolTipText(controller.strings.getText("text2000"));
        // The letters are fixed and not localized. A letter may repeat only across different
        // menus, such as 'S' for the icon size menu and for its small item.
        BmpDecoder.setMnemonicLabel(controller.alwaysOnTopItem,
                controller.strings.getText("dic_alwaysontop"), 'A');
        // The language items themselves are not relabelled here; their names come from
        // strings.getNames when the menu is built.
        BmpDecoder.setMnemonicLabel(controller.languageMenu,
                controller.strings.getText( "dic_language"), 'L');
        BmpDecoder.setMnemonicLabel(controller.iconSizeMenu,
                controller.strings.getText( "dic_iconsize"), 'S');
        // Items 0 to 2 follow zoomLevels 0.6, 0.8 and 1.0 and are labelled small, medium and
        // large.
        BmpDecoder.setMnemonicLabel(controller.iconSizeItems[0],
                controller.strings.getText("dic_small"), 'S');
        BmpDecoder.setMnemonicLabel(controller.iconSizeItems[1],
                controller.strings.getText("dic_medium"), 'M');
        BmpDecoder.setMnemonicLabel(controller.iconSizeItems[2],
                controller.strings.getText("dic_large"), 'L');
        BmpDecoder.setMnemonicLabel(controller.iconAlignMenu,
                controller.strings.getText("dic_iconalign"), 'I');
        // Items 0 to 2 follow alignValues 0, 1 and 2 and are labelled left, center and right.
        BmpDecoder.setMnemonicLabel(controller.iconAlignItems[0],
                controller.strings.getText("dic_left"), 'L');
        BmpDecoder.setMnemonicLabel(controller.iconAlignItems[1],
                controller.strings.getText("dic_center"), 'C');
        BmpDecoder.setMnemonicLabel(controller.iconAlignItems[2],
                controller.strings.getText("dic_right"), 'R');
        BmpDecoder.setMnemonicLabel(controller.mipmapItem,
                controller.strings.getText("dic_mipmap"), 'M');
    }
}
