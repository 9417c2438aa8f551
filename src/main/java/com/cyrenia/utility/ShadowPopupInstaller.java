/*
 * Replaces Swing's shared PopupFactory with a ShadowPopupFactory when run, as queued by
 * PopupMenuDropShadowUI.install.
 */
package com.cyrenia.utility;

import javax.swing.PopupFactory;

final class ShadowPopupInstaller implements Runnable
{
    @Override
    public final void run()
    {
        PopupFactory.setSharedInstance(new ShadowPopupFactory(this));
    }
}
