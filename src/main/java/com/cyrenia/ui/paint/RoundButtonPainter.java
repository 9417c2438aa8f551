/*
 * Paints a rounded-rectangle background behind a button whose own background, border and focus are
 * turned off. The colours are chosen from the button's state: selected, armed, rollover or
 * focused. The four shapes are cached, and updateShapes rebuilds them only when the button's
 * bounds change; paint and contains both call it first. Beyond the shapes, paint only sets a text
 * antialiasing hint and assigns a font once.
 */
package com.cyrenia.ui.paint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;

public final class RoundButtonPainter {
    private AbstractButton button;

    private Shape outerShape, innerShape;
    private Shape pressedOuterShape, pressedInnerShape;

    private Shape bounds;
    private int width, height;

    private Font font;

    public RoundButtonPainter(AbstractButton button) {
        this.button = button;
        this.button.setRolloverEnabled(true);
        this.button.setContentAreaFilled(false);
        this.button.setBorderPainted(false);
        this.button.setOpaque(false);
        this.button.setFocusable(false);
        updateShapes();
    }

    private void updateShapes() {
        // getBounds includes the location, so moving the button also rebuilds the shapes. The
        // first call always builds them because bounds starts null.
        if (!button.getBounds().equals(bounds)) {
            width = button.getWidth();
            height = button.getHeight();
            bounds = button.getBounds();
            outerShape = new RoundRectangle2D.Float(0, 0, width, height,
                                                    8, 8);
            innerShape = new RoundRectangle2D.Float(1, 1, width - 2, height - 2,
                                                    8, 8);
            // The pressed shapes run 10 px past the bottom, so their lower corners lie below the
            // button's height and only the top corners show rounded.
            pressedOuterShape = new RoundRectangle2D.Float(0, 0, width, height + 10,
                                                           8, 8);
            pressedInnerShape = new RoundRectangle2D.Float(1, 1, width - 2, height + 10,
                                                           8, 8);
        }
    }

    public final void paint(Graphics g) {
        updateShapes();
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        // Selected takes priority over every other state. An unselected button that is not armed,
        // rolled over or focused gets no background.
        if (!button.isSelected()) {
            if (button.getModel().isArmed()) {
                g2.setColor(Color.LIGHT_GRAY);
                g2.fill(outerShape);
                g2.setColor(Color.GRAY);
                g2.fill(innerShape);
            } else if (button.isRolloverEnabled()
                       && button.getModel().isRollover()) {
                g2.setColor(Color.LIGHT_GRAY);
                g2.fill(outerShape);
                g2.setColor(Color.WHITE);
                g2.fill(innerShape);
            } else if (button.hasFocus()) {
                g2.setColor(Color.LIGHT_GRAY);
                g2.fill(outerShape);
                g2.setColor(Color.GRAY);
                g2.fill(innerShape);
            }
        } else {
            g2.setColor(Color.LIGHT_GRAY);
            g2.fill(pressedOuterShape);
            g2.setColor(Color.WHITE);
            g2.fill(pressedInnerShape);
        }

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The font is created and set on the button only once, on the first paint.
        if (font == null) {
            font = new Font("Monospaced", Font.PLAIN, 13);
            button.setFont(font);
        }
    }

    public final boolean contains(int x, int y) {
        updateShapes();
        // Uses the rounded outer shape, so points in the cut corners miss: (0,0) on a 100x30
        // button returns false.
        return outerShape.contains(x, y);
    }
}
