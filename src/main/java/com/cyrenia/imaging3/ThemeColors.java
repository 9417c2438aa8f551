/*
 * Holds a named colour set (background, accent, text) with a size and a kind number, all
 * changeable through setters. Colours are passed as 0xRRGGBB ints and stored as opaque Color
 * objects. The three-argument constructor keeps the default accent and size 8 and sets kind 0. The
 * longer constructor also sets accent and size, and sets kind 1.
 */
package com.cyrenia.imaging3;

import java.awt.Color;

public final class ThemeColors {
    private String name;
    private Color background = toColor(0xffffff);
    private Color accent = toColor(0xffe3c8);
    private Color text = toColor(0x000000);
    private int size = 8;
    private int kind = 0;

    /**
     * Keeps the low 24 bits and drops any alpha byte: 0xffe3c8 becomes (255, 227, 200).
     */
    private static Color toColor(int c) {
        return new Color((c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff);
    }

    private ThemeColors(String name) {
        this.name = name;
    }

    ThemeColors(String name, int w, int r) {
        this(name);
        this.background = toColor(w);
        this.text = toColor(r);
        kind = 0;
    }

    ThemeColors(String name, int w, int b, int r, int n, int dummy) {
        this(name, w, r);
        this.accent = toColor(b);
        this.size = n;
        kind = 1;
    }

    public final int getKind() {
        return kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int dim) {
        this.size = dim;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Color getBackground() {
        return background;
    }

    public final Color getAccent() {
        return accent;
    }

    public final Color getText() {
        return text;
    }

    public final void setBackground(int c) {
        background = toColor(c);
    }

    public final void setAccent(int c) {
        accent = toColor(c);
    }

    public final void setText(int c) {
        text = toColor(c);
    }
}
