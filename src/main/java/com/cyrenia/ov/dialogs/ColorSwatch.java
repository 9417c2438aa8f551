package com.cyrenia.ov.dialogs;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * 色見本
 */
public final class ColorSwatch extends Canvas
{
    /**
     * 色成分
     */
    private int red   = 0;
    private int green = 0;
    private int blue  = 0;
    /**
     * The swatch is opaque until a color is set.
     */
    private int alpha = 255;
    
    /**
     * 色を設定する
     * @param c 色（int）
     */
    public final void setColor(int c)
    {
        // Same unpacking as in ColorDialog. The unsigned shift keeps alpha in 0 to 255.
        alpha = c>>>24;
        red   = (c>>16)&0xff;
        green = (c>> 8)&0xff;
        blue  = (c    )&0xff;
    }

    /**
     * 色を設定する
     * @param a alpha成分（int）
     * @param r red成分（int）
     * @param g green成分（int）
     * @param b blue成分（int）
     */
    public final void setComponents(int a, int r, int g, int b)
    {
        // Values are stored as given. paint needs each one in 0 to 255, or the Color constructor
        // throws.
        alpha = a;
        red   = r;
        green = g;
        blue  = b;
    }    

    /**
     * 大きさを指定する
     * @return Dimension
     */
    public final Dimension getPreferredSize()
    {
        // GridBagLayout sizes the swatch from this, not from the size given with setSize.
        return new Dimension(64, 64);
    }
    
    /**
     * 色を描画する
     * @param g グラフィクス（Graphics）
     */
    public final void paint(Graphics g)
    {
    	Graphics2D g2 = (Graphics2D)g;
        // Clearing first makes a translucent color blend with the background rather than with
        // earlier painting.
        g2.clearRect(0,0,this.getWidth(),this.getHeight());
        g2.setColor(new Color(red, green, blue, alpha));
        g2.fillRect(0,0,this.getWidth(),this.getHeight());
    }
    
    /**
     * 色を描画する
     * @param g グラフィクス（Graphics）
     */
    public final void update(Graphics g)
    {
        // Skips the default clear, because paint clears the area itself.
        paint(g);
    }
}
