/*
 * Canvas that draws a sample text through ImageTools with the chosen font settings, painting into
 * an offscreen image and then copying it to the screen. Nothing is drawn until setSettings has run
 * once, and FontDialog calls setSettings and setSampleText before each repaint.
 */
package com.cyrenia.ov.dialogs;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

final class FontPreview extends Canvas
{
    /**
     * Becomes true in setSettings; until then paint returns without drawing anything.
     */
    private boolean ready = false;
    private String  sampleText = "";
    private String  fontName = "";
    private int      fontStyle = 0;
    private int      fontSize  = 0;
    private int      antialias   = 0;
    private int      wordSpacing = 0;
    private int      lineSpacing = 0;
    /**
     * Created on the first paint at the canvas size of that moment, and reused by every later
     * paint.
     */
    private Image buffer = null;

    public FontPreview()
    {
    }
    
    public final void setSampleText(String t)
    {
        this.sampleText = t;
    }
    
    public final void setSettings(String name, int style, int size, int antialias, int wordSpacing, int lineSpacing)
    {
        ready = true;
        this.fontName  =name;
        this.fontStyle = style;
        this.fontSize  = size;
        this.antialias = antialias;
        this.wordSpacing = wordSpacing;
        this.lineSpacing = lineSpacing;
    }
    
    public final Dimension getPreferredSize()
    {
        return new Dimension(256, 64);
    }

    public final void paint(Graphics g)
    {
        if(!ready) return;
        
        if(buffer==null) buffer = createImage(getWidth(), getHeight());
        
        Graphics2D g2 = (Graphics2D)buffer.getGraphics();
        g2.setBackground(Color.WHITE);
        g2.clearRect(0,0,getWidth(),getHeight());
        
        ImageTools it = new ImageTools();
        it.setGraphics(g2);
        it.setFont(fontName, fontStyle, fontSize, this.antialias);

        // 単語間隔（%）を設定する
        it.setCharSpacing(this.wordSpacing);
        
        // 行間（%）を設定する
        it.setLineSpacing(this.lineSpacing);
        
        // 位置を設定する
        it.setPosition(0,0);
        
        // 大きさと位置揃えを設定する
        it.setSize(getWidth(),getHeight());
        it.setHAlign(1);
        it.setVAlign(1);
        
        // An empty sample falls back to a built-in five-line text that mixes Latin letters, kana,
        // digits and kanji.
        if(sampleText.equals("")) {
            String temp = "ABC abc\n"+
                          "あいう\n"+
                          "アイウ\n"+
                          "12345?\n"+
                          "漢字" ;             
            it.drawText(temp);
        }
        else {
            it.drawText(sampleText);
        }
        
        // 合成する
        g2.dispose();
        // The finished image is copied in one call, and update skips the default background clear,
        // so the canvas does not flash between clearing and drawing.
        g.drawImage(buffer, 0,0, this);
    }
    
    public final void update(Graphics g)
    {
        paint(g);
    }
}
