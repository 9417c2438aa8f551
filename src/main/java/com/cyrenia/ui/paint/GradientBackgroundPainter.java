/*
 * Paints a panel's background as two stacked vertical gradients: white fading to pale blue-grey
 * over the top 80%, then to light grey at the bottom. The gradient objects depend on the height.
 * So paint first passes the current height to setHeight, which rebuilds them only when it differs
 * from the stored one.
 */
package com.cyrenia.ui.paint;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public final class GradientBackgroundPainter {
    private JPanel panel;

    private float[] fractions = {0.0f, 0.8f, 1.0f};
    private Color[] colors = {
        new Color(255, 255, 255),
        new Color(225, 225, 235),
        new Color(225, 225, 235),
        new Color(240, 240, 240),
    };
    private int topStop, middleStop, bottomStop;
    private GradientPaint topGradient, bottomGradient;
    private int height = 48;

    public GradientBackgroundPainter(JPanel panel) {
        this.panel = panel;
        setHeight(this.panel.getHeight());
    }

    public final void setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            this.panel.setBackground(Color.WHITE);
            // For a 100 px panel the stops are 0, 80 and 100.
            topStop = (int)(this.height * fractions[0]);
            middleStop = (int)(this.height * fractions[1]);
            bottomStop = (int)(this.height * fractions[2]);
            topGradient = new GradientPaint(0, topStop, colors[0],
                                            0, middleStop, colors[1]);
            bottomGradient = new GradientPaint(0, middleStop, colors[2],
                                               0, bottomStop, colors[3]);
        }
    }

    public final void paint(Graphics g) {
        setHeight(panel.getHeight());
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(topGradient);
        // The second fill starts where the first ends, so the two bands meet without a gap.
        g2.fillRect(0, 0, panel.getWidth(), middleStop);
        g2.setPaint(bottomGradient);
        g2.fillRect(0, middleStop, panel.getWidth(), bottomStop - middleStop);
    }
}
