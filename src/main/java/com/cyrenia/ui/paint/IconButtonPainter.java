/*
 * Custom-paints an image button. The button's size is a base size times a scale, and the scaled
 * icon is centred in it. Rollover adds a gradient frame with a dark rim, and armed or selected
 * adds a sunken look. setSize and setScale push new maximum and preferred sizes only when a value
 * changes. setIcon must be called before anything is drawn, and paintFrame caches its paints in
 * fields on first use.
 */
package com.cyrenia.ui.paint;

import com.cyrenia.util.SortMathUtil;
import com.cyrenia.imaging.IconImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;

public final class IconButtonPainter {
    private AbstractButton button;

    private BufferedImage icon;
    private int width, height;
    private double scale = 1;

    private AffineTransform transform = new AffineTransform();

    private float[] fractions = {0.0f, 0.2f, 1.0f};
    private Color[] colors = {
        new Color(255, 255, 255),
        new Color(235, 235, 245),
        new Color(215, 215, 230),
        new Color(250, 250, 255),
    };
    private Color frameColor;
    private int frameStart, frameMid, frameEnd;
    private GradientPaint frameTop, frameBottom, shadeTop, shadeLeft;
    private Color shadeColor;
    private Shape bounds;

    /**
     * The button draws no content area of its own and never takes focus, leaving all drawing to
     * paint.
     */
    public IconButtonPainter(AbstractButton button) {
        this.button = button;
        this.button.setContentAreaFilled(false);
        this.button.setFocusable(false);
    }

    private void updateSize() {
        button.setMargin(new Insets(0, 0, 0, 0));
        // Scale 1.5 with size 24x20 gives 36x30 for both the maximum and the preferred size.
        int w = SortMathUtil.roundToInt(scale * width);
        int h = SortMathUtil.roundToInt(scale * height);
        button.setMaximumSize(new Dimension(w, h));
        button.setPreferredSize(new Dimension(w, h));
    }

    public final void setScale(double scale) {
        if (this.scale != scale) {
            this.scale = scale;
            updateSize();
        }
    }

    public final void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            updateSize();
        }
    }

    public final void setIcon(IconImage image) {
        button.setIcon(image.getIcon());
        icon = image.getImage();
    }

    private void paintFrame(Graphics2D g2, int x, int y, int w, int h,
                            boolean pressed) {
        // The last 3 px at the bottom and right are left for the dark rim filled below. The shade
        // width is 10% of the remaining height: 30 px gives h=27 and shadow=2.
        int s = 3;
        h -= s;
        int shadow = (int)(h * 0.1f);

        frameStart = (int)(h * fractions[0]);
        frameMid = (int)(h * fractions[1]);
        frameEnd = (int)(h * fractions[2]);

        // The gradients are built once, from the stops of the first call. Later calls update
        // frameMid and frameEnd for the fill rectangles but keep these paints.
        if (frameTop == null) {
            bounds = new RoundRectangle2D.Double(0, 0, w, h + s, 4, 4);
            frameTop = new GradientPaint(0, frameStart, colors[0],
                                         0, frameMid, colors[1]);
            frameBottom = new GradientPaint(0, frameMid, colors[2],
                                            0, frameEnd, colors[3]);
            Color transparent = new Color(0, 0, 0, 64);
            Color invisible = new Color(0, 0, 0, 0);
            shadeTop = new GradientPaint(0, 0, transparent, 0, shadow, invisible);
            shadeLeft = new GradientPaint(0, 0, transparent, shadow, 0, invisible);
            shadeColor = new Color(0, 0, 0, 120);
            frameColor = new Color(0, 0, 0, 50);
        }
        // Only a width change rebuilds the rounded outline.
        if (bounds.getBounds().getWidth() != w) {
            bounds = new RoundRectangle2D.Double(0, 0, w, h + s, 4, 4);
        }

        g2.setColor(shadeColor);
        g2.fill(bounds);

        w -= s;

        // When pressed, the top band is one pixel taller and the lower band starts one pixel
        // further down, so the seam between them drops by a pixel.
        if (!pressed) {
            g2.setPaint(frameTop);
            g2.fillRect(1, 1, w + 1, frameMid + 1);
            g2.setPaint(frameBottom);
            g2.fillRect(1, 1 + frameMid, w + 1, frameEnd - frameMid + 1);
        } else {
            g2.setPaint(frameTop);
            g2.fillRect(1, 1, w + 1, frameMid + 2);
            g2.setPaint(frameBottom);
            g2.fillRect(1, 1 + frameMid + 1, w + 1, frameEnd - frameMid);
        }

        // Inner shading fades from alpha 64 to clear over shadow pixels, measured from the top and
        // left edges.
        if (pressed) {
            g2.setPaint(shadeTop);
            g2.fillRect(1, 1, w + 1, shadow + 1);
            g2.setPaint(shadeLeft);
            g2.fillRect(1, 1, shadow + 1, h + 1);
        }
    }

    public final void paint(Graphics g) {
        // Nothing is drawn until setIcon has supplied an image.
        if (icon == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
        int w = button.getWidth();
        int h = button.getHeight();

        double iw = scale;
        // Centres the scaled icon and rounds to whole pixels: a 36 px button with a 24 px icon at
        // scale 1.5 gives ix = 0.
        double ix = (w - icon.getWidth() * iw) * 0.5;
        double iy = (h - icon.getHeight() * iw) * 0.5;

        ix = SortMathUtil.roundToInt(ix);
        iy = SortMathUtil.roundToInt(iy);

        transform.setToTranslation(ix, iy);
        // Armed or selected shifts the icon one pixel right and down, applied before scaling, so
        // it looks pressed.
        if (button.getModel().isArmed() || button.isSelected()) {
            transform.translate(1, 1);
        }
        transform.scale(iw, iw);

        if (button.getModel().isArmed() || button.isSelected()) {
            paintFrame(g2, 0, 0, w, h, true);
            g2.drawImage(icon, transform, button);
            // A translucent dark layer over the inside, drawn after the icon, dims the pressed
            // button.
            g2.setColor(frameColor);
            g2.fillRect(1, 1, w - 2, h - 2);
        } else if (button.isRolloverEnabled() && button.getModel().isRollover()) {
            paintFrame(g2, 0, 0, w, h, false);
            g2.drawImage(icon, transform, button);
        } else if (!button.hasFocus()) {
            g2.drawImage(icon, transform, button);
        }

        // Resets the hints to nearest-neighbour and no antialiasing, not to the values that were
        // in effect before.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * A plain rectangle test over the button's full size, ignoring the rounded corners.
     */
    public final boolean contains(int x, int y) {
        return x >= 0 && x < button.getWidth() && y >= 0
            && y < button.getHeight();
    }
}
