/*
 * Closes the image information dialog from its close box, disposing it directly because the dialog
 * holds no preview to undo.
 */
package com.cyrenia.ov.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ImageInfoWindowListener extends WindowAdapter {
    private ImageInfoDialog dialog;

    ImageInfoWindowListener(ImageInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event) {
        this.dialog.dispose();
    }
}
