package com.cyrenia.imaging3;

import com.cyrenia.utility.DebugTrace;
import java.awt.EventQueue;
import java.io.File;

public class OrangeViewer {

    public static void main(String[] args) {
        // Built on the event thread: built on main, the frame raced its own peer's events and
        // often packed to 0 width (paint then threw "Width (-19) ... cannot be <= 0").
        EventQueue.invokeLater(() -> {
        ViewerFrame viewer = new ViewerFrame();
        // Only the first argument is opened. Any others are ignored.
        // Absolute, as the file dialog and a drop give it: next/previous list the file's folder.
        if (args.length > 0) viewer.openFile(new File(args[0]).getAbsolutePath());
        viewer.setVisible(true);
        });

        DebugTrace.enter();
    }
}
