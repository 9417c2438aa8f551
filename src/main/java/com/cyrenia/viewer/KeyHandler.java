/*
 * Turns key presses on the main frame into viewer commands, using a Ctrl flag kept on
 * viewer.viewer rather than the event's modifiers. With the flag set, O, S, V, C and X open, save,
 * paste, copy and close. Without it, L and R reset the view and rotate a quarter turn, H and V
 * flip, and F or N reset. Escape, the arrow keys, Space and Backspace work either way. The flag is
 * set when Control is pressed and cleared when it is released.
 */
package com.cyrenia.viewer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyHandler implements KeyListener {
    private MainFrame viewer;

    KeyHandler(MainFrame viewer) {
        this.viewer = viewer;
    }

    public final void keyPressed(KeyEvent event) {
        if (viewer.viewer.isCtrlDown()) {
            if (event.getKeyCode() == KeyEvent.VK_O) {
                viewer.openFile();
            }
            if (event.getKeyCode() == KeyEvent.VK_S) {
                viewer.saveFile();
            }
            if (event.getKeyCode() == KeyEvent.VK_V) {
                viewer.pasteFromClipboard();
            }
            if (event.getKeyCode() == KeyEvent.VK_C) {
                viewer.copyToClipboard();
            }
            if (event.getKeyCode() == KeyEvent.VK_X) {
                viewer.close();
            }
        } else {
            if (event.getKeyCode() == KeyEvent.VK_L) {
                viewer.viewer.resetView();
                // The rotation is applied after resetView and is given in radians: -π/2 for L and
                // +π/2 for R.
                viewer.viewer.rotateBy(-Math.PI/2);
            }
            if (event.getKeyCode() == KeyEvent.VK_R) {
                viewer.viewer.resetView();
                viewer.viewer.rotateBy(Math.PI/2);
            }
            if (event.getKeyCode() == KeyEvent.VK_H) {
                viewer.viewer.flipAlong(0);
            }
            if (event.getKeyCode() == KeyEvent.VK_V) {
                viewer.viewer.flipAlong(Math.PI/2);
            }
            if (event.getKeyCode() == KeyEvent.VK_F || event.getKeyCode() == KeyEvent.VK_N) {
                viewer.viewer.resetView();
            }
        }
        // These checks sit outside the Ctrl branch, so Ctrl+Escape still closes and Ctrl+Right
        // still moves to the next file.
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            viewer.close();
        }
        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
            viewer.viewer.setCtrlDown(true);
        }
        if (event.getKeyCode() == KeyEvent.VK_RIGHT || event.getKeyCode() == KeyEvent.VK_SPACE ||
                event.getKeyCode() == KeyEvent.VK_DOWN) {
            viewer.nextFile();
        }
        if (event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
                event.getKeyCode() == KeyEvent.VK_UP) {
            viewer.previousFile();
        }
    }

    public final void keyReleased(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
            viewer.viewer.setCtrlDown(false);
        }
    }

    public final void keyTyped(KeyEvent event) { }
}
