/*
 * Border for popups in their own native window. At construction it captures the screen area the
 * popup will cover plus the shadow margin. On each paint it draws that capture first and then the
 * translucent shadow over it, so the shadow appears to fall on the screen content behind the
 * popup.
 */
package com.cyrenia.utility;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;

final class ShadowBorder extends AbstractBorder
{
    /**
     * Stays null if the Robot cannot be created, and paintBorder then draws nothing.
     */
    private BufferedImage screenshot = null;

    public ShadowBorder(JComponent c, Point p)
    {
        try
        {
            Robot r = new Robot();
            Dimension d = c.getPreferredSize();
            // Treats p as screen coordinates and grows the preferred size by shadowSize: a 100x50
            // menu at (200,300) captures 104x54 pixels starting at (200,300).
            screenshot = r.createScreenCapture(new Rectangle(p.x, p.y,
                        d.width + PopupMenuDropShadowUI.shadowSize,
                        d.height + PopupMenuDropShadowUI.shadowSize));
        }
        catch(AWTException e)
        {
            e.printStackTrace();
        }
    }

    // AbstractBorder contract

    @Override
    public final Insets getBorderInsets(Component c)
    {
        return PopupMenuDropShadowUI.shadowInsets;
    }

    @Override
    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        if(screenshot == null) return;

        Graphics2D g2 = (Graphics2D)g;

        // The capture goes down first so that the shadow composited next lies on top of it.
        g2.drawImage(screenshot, x, y, c);

        // A separate ARGB buffer keeps the shadow translucent until it is drawn over the capture.
        BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bg = buffer.createGraphics();
        bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, PopupMenuDropShadowUI.shadowOpacity);

        bg.setComposite(ac);
        bg.setPaint(Color.BLACK);
        bg.translate(x, y);

        // Uses the same layering as the lightweight border: each of the shadowSize passes shrinks
        // the rounded rectangle by one pixel per side, so opacity builds toward the center.
        for(int i = 0; i < PopupMenuDropShadowUI.shadowSize; i++)
            bg.fillRoundRect(i, i, width - i - i, height - i - i, PopupMenuDropShadowUI.shadowRadius, PopupMenuDropShadowUI.shadowRadius);

        bg.translate(-x, -y);
        bg.dispose();

        g2.drawImage(buffer, x, y, c);
    }
}
