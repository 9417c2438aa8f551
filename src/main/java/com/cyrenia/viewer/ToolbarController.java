/*
 * Builds the ribbon toolbar for the viewer and turns its clicks and menu choices into calls on
 * MainFrame or on the ribbon panel. The constructor creates the components in createMenuBar,
 * taking initial selections from Settings and the language manager. It then starts IconLoadThread
 * for icons and TooltipLoadThread for labels and tool tips; both threads read the package-visible
 * component and path fields directly. actionPerformed does nothing until setViewer supplies the
 * frame, then finds the event source by identity and dispatches it. Choosing a language reruns the
 * tooltip thread so the texts are fetched again.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.OrangeViewer;
import com.cyrenia.lang.LanguageManager;
import com.cyrenia.ov2.browse.SortMode;
import com.cyrenia.ui.paint.GroupPanel;
import com.cyrenia.ui.paint.RibbonButton;
import com.cyrenia.ui.paint.RibbonMenuButton;
import com.cyrenia.ui.paint.RibbonPanel;
import com.cyrenia.ui.paint.RibbonTab;
import com.cyrenia.ui.paint.RibbonToggle;
import com.cyrenia.utility.DebugTrace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Illumineアプリのメニューバーを管理します。
 */
public final class ToolbarController implements ActionListener {
    /**
     * Receives most actions; it stays null until setViewer is called, and actionPerformed returns
     * early while it is null.
     */
    private MainFrame viewer;
    private RibbonPanel menuBar;

    /**
     * Package-visible so TooltipLoadThread can look up texts; its getNames and getIndex also shape
     * the language menu when that menu is built.
     */
    LanguageManager strings;
    private Settings settings;

    /**
     * Icon resource paths read by IconLoadThread, which is why they are package-visible rather
     * than private.
     */
    String imageOpenIcon  = "ov2/x64/imageopen.png";
    String imageSaveIcon  = "ov2/x64/imagesave.png";
    String clipOpenIcon   = "ov2/x64/clipopen.png";
    String clipSaveIcon   = "ov2/x64/clipsave.png";
    String imagePrevIcon  = "ov2/x64/imageprev.png";
    String imageNextIcon  = "ov2/x64/imagenext.png";
    String    menuIcon    = "ov2/x64/menu.png";
    /**
     * Indexed in parallel with sortItems and sortModes, so entry i is the icon for the toggle that
     * selects sortModes[i].
     */
    String[] sortIcons = {
            "ov2/x64/filetitle.png",
            "ov2/x64/filetime.png",
            "ov2/x64/filerandom.png"
    };
    String   zoomOutIcon     = "ov2/x64/zoom-.png";
    String   zoomInIcon      = "ov2/x64/zoom+.png";
    String   zoom100Icon     = "ov2/x64/zoom100.png";
    String   zoomScreenIcon  = "ov2/x64/zoomscreen.png";
    /**
     * Indexed in parallel with qualityItems, whose index also serves as the display mode passed to
     * MainFrame.setDisplayMode.
     */
    String[] qualityIcons = {
            "ov2/x64/zoomqualityA.png",
            "ov2/x64/zoomqualityB.png"
    };
    String   settingsIcon    = "ov2/x64/settings.png";
    String   aboutIcon       = "ov2/x64/about.png";
    String   orangeIcon      = "ov2/x64/orange.png";

    /**
     * Assigned in createMenuBar and left package-visible so IconLoadThread and TooltipLoadThread
     * can set icons and texts on them.
     */
    RibbonButton openButton;
    RibbonButton saveAsButton;
    RibbonButton clipOpenButton;
    RibbonButton clipSaveButton;

    RibbonButton    prevButton;
    RibbonButton    nextButton;
    RibbonMenuButton sortMenu;
    /**
     * Three toggles; toggle i starts selected when sortModes[i] is the saved order, and a click
     * passes i as the key to MainFrame.setSortKey.
     */
    RibbonToggle[]    sortItems;

    RibbonButton     zoomOutButton;
    RibbonButton     zoomInButton;
    RibbonButton     actualSizeButton;
    RibbonButton     fitWindowButton;
    RibbonMenuButton qualityMenu;
    /**
     * Two toggles; index i is compared with Settings.getInterpolationType() at startup and passed
     * to setDisplayMode when clicked.
     */
    RibbonToggle[]   qualityItems;

    RibbonMenuButton optionsMenu;
    RibbonButton helpButton;
    RibbonButton versionButton;

    RibbonTab fileMenu;
    RibbonTab viewMenu;
    RibbonTab appMenu;

    /**
     * Maps a sort toggle index to the SortMode it stands for, filled once by the static
     * initializer.
     */
    private static SortMode[] sortModes;

    JCheckBoxMenuItem alwaysOnTopItem;
    JMenu                languageMenu;
    private JRadioButtonMenuItem[] languageItems;
    JMenu                iconSizeMenu;
    JRadioButtonMenuItem[] iconSizeItems;
    /**
     * Icon scales by menu index. An item starts selected only on an exact double match with
     * settings.getIconSize(), so a stored 0.8 selects the second item and 0.75 selects none.
     */
    private double[] zoomLevels;
    JMenu               iconAlignMenu;
    JRadioButtonMenuItem[] iconAlignItems;
    /**
     * Alignment codes by menu index, passed unchanged to RibbonPanel.setAlignment.
     */
    private int[] alignValues;
    JCheckBoxMenuItem mipmapItem;

    static {
        sortModes = new SortMode[]{
                SortMode.NAME, SortMode.MODIFIED, SortMode.SHUFFLE
        };
    }

    {
        // Instance initializers run before the constructor body, so these arrays already exist
        // when createMenuBar reads them.
        zoomLevels = new double[]{0.6, 0.8, 1.0};
        alignValues = new int[]{0, 1, 2};
    }

    /**
     * メニューバーのオブジェクト・インスタンスを作成します。
     *
     * @param s 様々な設定
     * @param lm 言語設定
     */
    public ToolbarController(
            Settings s, LanguageManager lm) {
        DebugTrace.print("メニューバーの作成を開始します。");
        long t1 = DebugTrace.markTime();
        strings = lm;
        settings = s;
        // The component fields must be filled before either worker thread starts, because both
        // threads dereference them without checks.
        menuBar = createMenuBar();
        menuBar.disableWheelScroll(false);
        Thread thread = new IconLoadThread(this);
        thread.start();
        // menuBar was just assigned a new panel, so this call does start the first tooltip pass.
        startTooltipUpdate();
        DebugTrace.printElapsed(t1);
        DebugTrace.print("メニューバーの作成が完了しました。");
    }

    private RibbonPanel createMenuBar() {
        RibbonPanel result = new RibbonPanel(64);
        fileMenu = new RibbonTab();
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.setWidth(96);
        result.addTab(fileMenu);
        GroupPanel fileGroup = fileMenu.getGroup();
        openButton = new RibbonButton();
        openButton.addActionListener(this);
        openButton.setFixedSize(111, 65);
        fileGroup.add(openButton);
        saveAsButton = new RibbonButton();
        saveAsButton.addActionListener(this);
        saveAsButton.setFixedSize(111, 65);
        // Added hidden, but still wired to saveFile and still given an icon and tool tip by the
        // worker threads.
        saveAsButton.setVisible(false);
        fileGroup.add(saveAsButton);

        clipOpenButton = new RibbonButton();
        clipOpenButton.addActionListener(this);
        clipOpenButton.setFixedSize(111, 65);
        fileGroup.add(clipOpenButton);
        clipSaveButton = new RibbonButton();
        clipSaveButton.addActionListener(this);
        clipSaveButton.setFixedSize(111, 65);
        fileGroup.add(clipSaveButton);

        viewMenu = new RibbonTab();
        viewMenu.setMnemonic(KeyEvent.VK_V);
        viewMenu.setWidth(96);
        result.addTab(viewMenu);
        GroupPanel viewGroup = viewMenu.getGroup();
        prevButton = new RibbonButton();
        prevButton.addActionListener(this);
        prevButton.setFixedSize(111, 65);
        viewGroup.add(prevButton);
        nextButton = new RibbonButton();
        nextButton.addActionListener(this);
        nextButton.setFixedSize(111, 65);
        viewGroup.add(nextButton);
        sortMenu = new RibbonMenuButton();
        sortMenu.setFixedSize(19, 65);
        viewGroup.add(sortMenu);
        sortItems = new RibbonToggle[3];
        // The sort toggles sit in a GroupPanel inside the sort menu's popup, not in viewGroup
        // itself.
        GroupPanel sortToggleArea = new GroupPanel();
        for (int i = 0; i < sortItems.length; i++) {
            sortItems[i] = new RibbonToggle();
            sortItems[i].addActionListener(this);
            // Each toggle is compared with the saved order; for example, a saved MODIFIED order
            // selects index 1 only.
            sortItems[i].setSelected(settings.getFileSortOrder() == sortModes[i]);
            sortToggleArea.add(sortItems[i]);
        }
        sortMenu.getMenu().setBorder(BorderFactory.createEmptyBorder());
        sortMenu.getMenu().add(sortToggleArea);
        zoomOutButton = new RibbonButton();
        zoomOutButton.addActionListener(this);
        zoomOutButton.setFixedSize(111, 65);
        viewGroup.add(zoomOutButton);
        zoomInButton = new RibbonButton();
        zoomInButton.addActionListener(this);
        zoomInButton.setFixedSize(111, 65);
        viewGroup.add(zoomInButton);
        actualSizeButton = new RibbonButton();
        actualSizeButton.addActionListener(this);
        actualSizeButton.setFixedSize(111, 65);
        viewGroup.add(actualSizeButton);
        fitWindowButton = new RibbonButton();
        fitWindowButton.addActionListener(this);
        fitWindowButton.setFixedSize(111, 65);
        viewGroup.add(fitWindowButton);
        qualityMenu = new RibbonMenuButton();
        qualityMenu.setFixedSize(19, 65);
        viewGroup.add(qualityMenu);
        qualityItems = new RibbonToggle[2];
        GroupPanel qualityToggleArea = new GroupPanel();
        for (int i = 0; i < qualityItems.length; i++) {
            qualityItems[i] = new RibbonToggle();
            qualityItems[i].addActionListener(this);
            // A saved type of 0 selects the first toggle and 1 selects the second; any other value
            // leaves both unselected.
            qualityItems[i].setSelected(settings.getInterpolationType() == i);
            qualityToggleArea.add(qualityItems[i]);
        }
        qualityMenu.getMenu().setBorder(BorderFactory.createEmptyBorder());
        qualityMenu.getMenu().add(qualityToggleArea);

        appMenu = new RibbonTab();
        appMenu.setMnemonic(KeyEvent.VK_A);
        appMenu.setWidth(96);
        result.addTab(appMenu);
        GroupPanel appGroup = appMenu.getGroup();
        optionsMenu = new RibbonMenuButton();
        optionsMenu.addActionListener(this);
        optionsMenu.setFixedSize(111, 65);
        appGroup.add(optionsMenu);
        JPopupMenu settingsMenu = optionsMenu.getMenu();
        alwaysOnTopItem = new JCheckBoxMenuItem();
        alwaysOnTopItem.setSelected(settings.isAlwaysOnTop());
        alwaysOnTopItem.addActionListener(this);
        settingsMenu.add(alwaysOnTopItem);
        languageMenu = new JMenu();
        String[] languageNames = strings.getNames();
        languageItems = new JRadioButtonMenuItem[languageNames.length];
        ButtonGroup langGroup = new ButtonGroup();
        for (int i = 0; i < languageItems.length; i++) {
            languageItems[i] = new JRadioButtonMenuItem();
            // Mnemonic letters run from 'A' upward: 65 + i gives 'A' for the first language and
            // 'B' for the second.
            BmpDecoder.setMnemonicLabel(languageItems[i], languageNames[i], (char)(65 + i));
            // Only the entry at strings.getIndex() starts selected, and the ButtonGroup then keeps
            // the choice exclusive.
            languageItems[i].setSelected (i == strings.getIndex());
            languageItems[i].addActionListener(this);
            langGroup.add(languageItems[i]);
            languageMenu.add(languageItems[i]);
        }
        settingsMenu.add(languageMenu);

        iconSizeMenu = new JMenu();
        iconSizeItems = new JRadioButtonMenuItem[zoomLevels.length];
        ButtonGroup iconSizeGroup = new ButtonGroup();
        for (int i = 0; i < iconSizeItems.length; i++) {
            iconSizeItems[i] = new JRadioButtonMenuItem();
            iconSizeItems[i].setSelected(
                    zoomLevels[i] == settings.getIconSize());
            iconSizeItems[i].addActionListener(this);
            iconSizeGroup.add(iconSizeItems[i]);
            iconSizeMenu.add(iconSizeItems[i]);
        }
        settingsMenu.add(iconSizeMenu);

        iconAlignMenu = new JMenu();
        iconAlignItems = new JRadioButtonMenuItem[zoomLevels.length];
        ButtonGroup iconAlignGroup = new ButtonGroup();
        for (int i = 0; i < iconAlignItems.length; i++) {
            iconAlignItems[i] = new JRadioButtonMenuItem();
            // An entry starts selected when its code in alignValues equals
            // settings.getIconAlign().
            iconAlignItems[i].setSelected(
                    alignValues[i] == settings.getIconAlign());
            iconAlignItems[i].addActionListener(this);
            iconAlignGroup.add(iconAlignItems[i]);
            iconAlignMenu.add(iconAlignItems[i]);
        }
        settingsMenu.add(iconAlignMenu);

        mipmapItem = new JCheckBoxMenuItem();
        mipmapItem.setSelected(settings.isUseMipMap());
        mipmapItem.addActionListener(this);
        settingsMenu.add(mipmapItem);

        helpButton = new RibbonButton();
        helpButton.addActionListener(this);
        helpButton.setFixedSize(111, 65);
        appGroup.add(helpButton);
        versionButton = new RibbonButton();
        versionButton.addActionListener(this);
        versionButton.setFixedSize(111, 65);
        appGroup.add(versionButton);
        return result;
    }

    /**
     * Illumineのメイン・フレームを設定します。
     *
     * @param x Illumineのメイン・フレーム
     */
    public final void setViewer(MainFrame x) {
        // Until this is called, every action is dropped, so the toolbar can be built first and
        // attached to the frame later.
        viewer = x;
    }

    /**
     * Illumineのメニュー・バーを取得します。
     *
     * @return Illumineのメニュー・バー
     */
    public final RibbonPanel getMenuBar() {
        return menuBar;
    }

    /**
     * ユーザーがメニュー・アイテムを選択したとき呼び出されます。
     *
     * @param event ユーザーがメニュー・アイテムを選択したというイベント
     */
    public final void actionPerformed(ActionEvent event) {
        if (viewer == null) {
            return;
        }
        // 最上位メニュー
        Object source = event.getSource();
        if (source == openButton) {
            viewer.openFile();
        } else if (source == saveAsButton) {
            viewer.saveFile();
        } else if (source == prevButton) {
            viewer.previousFile();
        } else if (source == nextButton) {
            viewer.nextFile();
        } else if (source == clipOpenButton) {
            viewer.pasteFromClipboard();
        } else if (source == clipSaveButton) {
            viewer.copyToClipboard();
        } else if (source == zoomOutButton) {
            viewer.zoom(-0.5);
        } else if (source == zoomInButton) {
            viewer.zoom(0.5);
        } else if (source == actualSizeButton) {
            viewer.resetPosition();
        } else if (source == fitWindowButton) {
            viewer.enableAutoFit();
        } else if (source == helpButton) {
            viewer.openSettings();
        } else if (source == versionButton) {
            // The current file's absolute path becomes the only argument to OrangeViewer.main;
            // with no file, an empty array is passed.
            File currentFile = viewer.getFile();
            String[] argv;
            if (currentFile != null) {
                argv = new String[] {
                        currentFile.getAbsolutePath()
                };
            } else {
                argv = new String[0];
            }
            OrangeViewer.main(argv);
        }
        // 表示
        for (int i = 0; i < sortItems.length; i++) {
            if (source == sortItems[i]) {
                // No ButtonGroup ties these toggles, so exclusivity is set by hand; clicking index
                // 2 deselects 0 and 1 and then sends sort key 2.
                for (int j = 0; j < sortItems.length; j++) {
                    sortItems[j].setSelected(j == i);
                }
                viewer.setSortKey(i);
            }
        }
        for (int i = 0; i < qualityItems.length; i++) {
            if (source == qualityItems[i]) {
                for (int j = 0; j < qualityItems.length; j++) {
                    qualityItems[j].setSelected(j == i);
                }
                // The toggle index is itself the display mode, the same mapping used for the
                // initial selection.
                viewer.setDisplayMode(i);
            }
        }
        // アプリ
        if (source == alwaysOnTopItem) {
            // The check box has already flipped its state when the action fires, so isSelected
            // gives the new value.
            viewer.setTopmost(alwaysOnTopItem.isSelected());
        }
        if (source == mipmapItem) {
            viewer.setCacheEnabled(mipmapItem.isSelected());
        }
        for (int i = 0; i < languageItems.length; i++) {
            if (source == languageItems[i]) {
                viewer.setLanguage(i);
                // Texts are fetched from strings again on a new thread, so labels and tool tips
                // are reapplied after the language switch.
                startTooltipUpdate();
            }
        }
        for (int i = 0; i < iconSizeItems.length; i++) {
            if (source == iconSizeItems[i]) {
                // Icon size and alignment act on the ribbon panel directly and bypass MainFrame.
                menuBar.setScale(zoomLevels[i]);
            }
        }
        for (int i = 0; i < iconAlignItems.length; i++) {
            if (source == iconAlignItems[i]) {
                menuBar.setAlignment(alignValues[i]);
            }
        }
    }

    /**
     * Does nothing while menuBar is null; otherwise each call starts a new TooltipLoadThread that
     * reapplies the labels and tool tips.
     */
    private void startTooltipUpdate() {
        if (menuBar == null) {
            return;
        }
        Thread thread = new TooltipLoadThread(this);
        thread.start();
    }
}
