/*
 * Turns key presses into command names passed to ViewerFrame.handleCommand, and tracks the Ctrl
 * key in the viewer's shared modified flag, which MouseWheelHandler also reads. Plain navigation
 * and zoom keys act whenever the canvas file path is not empty. Letter shortcuts act only while
 * that flag is set and settings.mode is 0. The flag is raised by the Ctrl press event and cleared
 * by its release, so a shortcut fires only if Ctrl goes down before the letter.
 */
package com.cyrenia.imaging3;

import com.cyrenia.imaging2.BmpDecoder;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyHandler extends KeyAdapter {
    private ViewerFrame viewer;

    KeyHandler(ViewerFrame viewer) {
        this.viewer = viewer;
    }

    public final void keyPressed(KeyEvent keyEvent) {
        // Ctrlキーの押下を記録
        if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL) {
            // Set before the shortcut check below, so pressing Ctrl alone passes that check but
            // matches no case.
            viewer.modified = true;
        }
        // 画像表示中の移動とズーム
        if (viewer.canvas.getFilePath().compareTo("") != 0) {
            // Runs whether or not Ctrl is held, so Ctrl+Up still zooms. Several keys share each
            // command: Up, ';' and numpad plus all send "拡大".
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    viewer.handleCommand("前のイメージ");
                    break;
                case KeyEvent.VK_RIGHT:
                    viewer.handleCommand("次のイメージ");
                    break;
                case KeyEvent.VK_DOWN:
                    viewer.handleCommand("縮小");
                    break;
                case KeyEvent.VK_UP:
                    viewer.handleCommand("拡大");
                    break;
                case KeyEvent.VK_MINUS:
                    viewer.handleCommand("縮小");
                    break;
                case KeyEvent.VK_SEMICOLON:
                    viewer.handleCommand("拡大");
                    break;
                case KeyEvent.VK_ADD:
                    viewer.handleCommand("拡大");
                    break;
                case KeyEvent.VK_SUBTRACT:
                    viewer.handleCommand("縮小");
                    break;
            }
        }
        // Ctrlキーとの組み合わせによるショートカット
        if (!viewer.modified | viewer.settings.mode != 0) return;
        if (keyEvent.getKeyCode() == KeyEvent.VK_O) viewer
                .handleCommand("開く...");
        // Opens from the clipboard only when BmpDecoder reports an image there; otherwise Ctrl+V
        // is ignored.
        if (keyEvent.getKeyCode() == KeyEvent.VK_V && BmpDecoder.hasClipboardImage())
            viewer.handleCommand("クリップボードから開く");
        if (viewer.canvas.getFilePath().compareTo("") != 0) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.VK_C:
                    viewer.handleCommand("クリップボードへ転送");
                    break;
                case KeyEvent.VK_S:
                    viewer.handleCommand("名前を付けて保存...");
                    break;
                case KeyEvent.VK_ENTER:
                    viewer.handleCommand("プロパティ－");
                    break;
                case KeyEvent.VK_N:
                    viewer.handleCommand("次のイメージ");
                    break;
                case KeyEvent.VK_E:
                    viewer.handleCommand("前のイメージ");
                    break;
                case KeyEvent.VK_P:
                    viewer.handleCommand("印刷");
                    break;
                case KeyEvent.VK_Y:
                    viewer.handleCommand("やり直し");
                    break;
                case KeyEvent.VK_Z:
                    viewer.handleCommand("元に戻す");
                    break;
            }
        }
    }

    public final void keyReleased(KeyEvent keyEvent) {
        // Ctrlキーの解放を記録
        if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL) {
            viewer.modified = false;
        }
    }
}
