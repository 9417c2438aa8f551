package com.cyrenia.imaging3;

/**
 * The editor's settings. ViewerFrame fills them with defaults and ov.ini values and writes them
 * back to ov.ini in closeViewer.
 */
final class ViewerSettings {
    int a;  // window width
    int b;  // window height
    int c;  // window x
    int d;  // window y
    int e;  // canvas background (palette index 0 to 4)
    int f;  // canvas zoom mode
    int g;  // canvas smoothing
    int h;  // borderline
    int i;  // menu bar shown (1) or popup menu only (0)
    int j;  // always on top
    int k;  // keep zoom
    int l;  // zoom in percent
    int m;  // ask before discarding edits
    String n;  // text font name
    int o;  // text font style
    int p;  // text font size
    int q;  // text anti-aliasing
    int r;  // text letter spacing
    int s;  // text line height
    int t;  // text colour (ARGB)
    String u;  // custom background name
    int v;  // custom background base colour
    int w;  // custom background second colour
    int x;  // custom background border colour
    int y;  // custom background lattice size
    int z;  // custom background type
    /**
     * The menu that is attached: 1 with the menu bar, whose shortcuts serve the keys, and 0 with
     * the popup menu only, which MouseHandler shows and whose shortcuts KeyHandler serves.
     */
    int mode;
}
