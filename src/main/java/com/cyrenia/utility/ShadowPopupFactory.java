/*
 * Shared popup factory that restyles tooltips as black text on white with a one-pixel black
 * outline before creating their popup. Other contents go straight to the default factory.
 */
package com.cyrenia.utility;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.border.LineBorder;

final class ShadowPopupFactory extends PopupFactory
{
    ShadowPopupFactory(ShadowPopupInstaller installer)
    {
    }

    @Override
    public final Popup getPopup(Component owner, Component contents, int x, int y)
    {
        if(contents instanceof JToolTip)
        {
            JToolTip tt = (JToolTip)contents;
            tt.setBackground(Color.WHITE);
            tt.setForeground(Color.BLACK);
            // Styling is applied to the tooltip before the popup is created from it.
            tt.setBorder(new LineBorder(Color.BLACK, 1));
            return super.getPopup(owner, contents, x, y);
        }

        return super.getPopup(owner, contents, x, y);
    }
}
