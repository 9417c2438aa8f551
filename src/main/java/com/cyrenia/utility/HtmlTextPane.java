package com.cyrenia.utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import com.cyrenia.lang.io.TextByteBuffer;

/**
 * HTML styled JLabel replacement - overrides setText() to allow \n etc. for
 * easy line breaks.
 */
public final class HtmlTextPane extends JTextPane
{
    private int fontSize = 12;
    private int lineSpacing = 14;

    public HtmlTextPane()
    {
        styleTextPane(this, fontSize, lineSpacing);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setBackground(new Color(0, 0, 0, 0));
    }

    /** Can do: setText("Hello\nWorld"); */
    @Override
    public final void setText(String s)
    {
        setLines(new TextByteBuffer(s).getLines());
    }

    /** Shows each entry on its own line. */
    public final void setLines(String[] lines)
    {
        // Lines are joined as HTML without escaping, so markup inside a line is rendered; an empty
        // array gives empty text.
        String s = "";
        for(int i = 0; i < lines.length; i++)
        {
            s = s + lines[i];
            if(i < lines.length - 1)
                s = s + "<br>";
        }
        super.setText(s);
    }

    private static void styleTextPane(JTextPane tp, int fontSize, int lineSpacing)
    {
        // Must come first: the document is an HTMLDocument only once the content type is HTML, and
        // the cast below depends on it.
        tp.setContentType("text/html");

        // reach in to the guts of the html model
        HTMLDocument doc = (HTMLDocument)tp.getDocument();
        StyleSheet ss = doc.getStyleSheet();

        // walk the StyleSheet attributes
        // see if we can find our body style.
        for(int i = ss.getStyleSheets().length - 1; i >= 0; i--)
        {
            // Searches from the last stylesheet back and stops at the first one defining body or
            // a, so only one of the two styles is changed.
            Style s;
            if((s = ss.getStyleSheets()[i].getStyle("body")) != null)
            {
                s.addAttribute(StyleConstants.FontFamily, "arial");
                // Sizes are passed as CSS pixel strings, e.g. 12 becomes "12px".
                s.addAttribute(StyleConstants.FontSize, fontSize + "px");
                s.addAttribute(StyleConstants.LineSpacing, lineSpacing + "px");
                break;
            }
            else if((s = ss.getStyleSheets()[i].getStyle("a")) != null)
            {
                s.addAttribute(StyleConstants.Background, Color.BLACK);
                s.addAttribute(StyleConstants.Foreground, Color.WHITE);
                break;
            }
        }

        // Text with no font set in the HTML then uses the component font set below.
        tp.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        tp.setFont(new Font("Dialog", Font.PLAIN, fontSize));
    }

    // note: not ideal - this sets a white background covering everything
    @Override
    protected final void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(new Color(255, 255, 255));
        g2d.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
