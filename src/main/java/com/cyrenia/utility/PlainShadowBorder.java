/*
 * Border for lightweight popups that paints a translucent black drop shadow in the bottom and
 * right insets, sized and tinted by the shared constants in PopupMenuDropShadowUI.
 */
package com.cyrenia.utility;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.border.AbstractBorder;

final class PlainShadowBorder extends AbstractBorder
{
    @Override
    public final Insets getBorderInsets(Component c)
    {
        return PopupMenuDropShadowUI.shadowInsets;
    }

    @Override
    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Graphics2D g2 = (Graphics2D)g;
        // A fresh shadow image is built on every paint, sized to the whole border area.
        g2.drawImage(createShadowImage(x, y, width, height), x, y, c);
    }

    private final BufferedImage createShadowImage(int x, int y, int width, int height)
    {
        BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D bg = buffer.createGraphics();
        bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, PopupMenuDropShadowUI.shadowOpacity);

        bg.setComposite(ac);
        bg.setPaint(Color.BLACK);
        // Drawing is offset by x,y inside the buffer, and the offset is undone before dispose.
        bg.translate(x, y);

        // Each pass fills a rounded rectangle inset one more pixel per side at low opacity, so the
        // layers darken toward the center: with shadowSize 4 the outer ring is covered once and
        // the innermost area four times.
        for(int i = 0; i < PopupMenuDropShadowUI.shadowSize; i++)
            bg.fillRoundRect(i, i, width - i - i, height - i - i, PopupMenuDropShadowUI.shadowRadius, PopupMenuDropShadowUI.shadowRadius);

        bg.translate(-x, -y);
        bg.dispose();

        return buffer;
    }
}
