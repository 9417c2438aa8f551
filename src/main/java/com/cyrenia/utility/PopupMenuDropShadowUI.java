/*
 * Popup menu look-and-feel delegate that gives popup menus a drop-shadow border. install registers
 * the class with UIManager and queues installation of a shared PopupFactory on the event thread.
 * getPopup then chooses a border based on whether the popup sits in its own native window.
 */
package com.cyrenia.utility;

import java.awt.Container;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class PopupMenuDropShadowUI extends BasicPopupMenuUI
{
    static int shadowSize = 4;
    static int shadowRadius = 6;
    static float shadowOpacity = .1f;
    /**
     * The shadow occupies only the bottom and right edges, and this is computed from shadowSize
     * once at class load, so a later change to shadowSize leaves the insets unchanged.
     */
    static final Insets shadowInsets = new Insets(0, 0, shadowSize, shadowSize);

    public static void install()
    {
        UIManager.put("PopupMenuUI", "com.cyrenia.utility.PopupMenuDropShadowUI");
        SwingUtilities.invokeLater(new ShadowPopupInstaller());
    }

    /**
     * Swing calls this static factory through the class name registered in install to create a
     * delegate for a menu.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new PopupMenuDropShadowUI();
    }

    @Override
    public Popup getPopup(JPopupMenu popupMenu, int x, int y)
    {
        Popup popup = super.getPopup(popupMenu, x, y);

        // Assumes the menu's parent is a JPanel; any other parent type throws ClassCastException.
        JPanel p = (JPanel)popupMenu.getParent();
        Container parent = p.getParent();

        boolean heavyWeight = false;
        // Walks up the ancestors; a JWindow or an AWT Panel marks the popup as heavyweight.
        while(parent != null)
        {
            if(parent instanceof JWindow || parent instanceof Panel)
            {
                heavyWeight = true;
                break;
            }
            parent = parent.getParent();
        }

        // a heavyweight popup can't show what is behind it, so paint a screen capture under the shadow
        if(heavyWeight)
            p.setBorder(new ShadowBorder(p, new Point(x, y)));
        else
            p.setBorder(new PlainShadowBorder());

        // Non-opaque so the panel does not fill its own background over the area the border
        // paints.
        p.setOpaque(false);

        return popup;
    }
}
