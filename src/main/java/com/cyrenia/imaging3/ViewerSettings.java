package com.cyrenia.imaging3;

/**
 * The editor's settings. ViewerFrame fills them with defaults and ov.ini values and writes them
 * back to ov.ini in closeViewer.
 */
final class ViewerSettings {
    int windowWidth;
    int windowHeight;
    int windowX;
    int windowY;
    int backgroundIndex;  // canvas background, palette index 0 to 4
    int zoomMode;
    int smoothing;
    int showBorder;
    int menuBar;  // shown (1) or popup menu only (0)
    int alwaysOnTop;
    int keepZoom;
    int zoomPercent;
    int askBeforeDiscard;
    String fontName;  // text tool
    int fontStyle;  // text tool
    int fontSize;  // text tool
    int antialias;  // text tool
    int letterSpacing;  // text tool
    int lineHeight;  // text tool
    int textColor;  // text tool, ARGB
    String backgroundName;  // custom background
    int backgroundBaseColor;  // custom background
    int backgroundSecondColor;  // custom background
    int backgroundBorderColor;  // custom background
    int latticeSize;  // custom background
    int backgroundType;  // custom background
    /**
     * The menu that is attached: 1 with the menu bar, whose shortcuts serve the keys, and 0 with
     * the popup menu only, which MouseHandler shows and whose shortcuts KeyHandler serves.
     */
    int mode;
}
