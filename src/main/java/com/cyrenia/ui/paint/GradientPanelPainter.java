/*
 * Paints a panel with two vertical gradients: white to light grey over the top 30%, and bluish
 * grey to light grey below. An optional one-pixel grey line can be drawn on the bottom row. The
 * stops and gradient objects come from the panel height at construction and are never recomputed.
 * A later height change keeps the old stops, while the fills use the current width.
 */
package com.cyrenia.ui.paint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public final class GradientPanelPainter {
    private JPanel panel;

    private float[] fractions = {0.0f, 0.3f, 1.0f};
    private Color[] colors = {
        new Color(255, 255, 255),
        new Color(235, 235, 235),
        new Color(220, 220, 240),
        new Color(240, 240, 240),
    };
    private int topStop, middleStop, bottomStop;
    private GradientPaint topGradient, bottomGradient;

    private boolean bottomLine = false;

    public GradientPanelPainter(JPanel panel) {
        this.panel = panel;
        int h = this.panel.getHeight();
        topStop = (int)(h * fractions[0]);
        // A 100 px panel gives stops 0, 30 and 100, and the colour jumps at the 30 px seam.
        middleStop = (int)(h * fractions[1]);
        bottomStop = (int)(h * fractions[2]);
        topGradient = new GradientPaint(0, topStop, colors[0],
                                        0, middleStop, colors[1]);
        bottomGradient = new GradientPaint(0, middleStop, colors[2],
                                           0, bottomStop, colors[3]);
    }

    public final void setBottomLine(boolean enabled) {
        bottomLine = enabled;
        // Repaints so the line appears or disappears right away.
        panel.repaint();
    }

    public final void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(topGradient);
        g2.fillRect(0, 0, panel.getWidth(), middleStop);
        g2.setPaint(bottomGradient);
        g2.fillRect(0, middleStop, panel.getWidth(), bottomStop - middleStop);
        if (bottomLine) {
            g2.setColor(Color.LIGHT_GRAY);
            g2.fillRect(0, panel.getHeight() - 1, panel.getWidth(), 1);
        }
    }
}
