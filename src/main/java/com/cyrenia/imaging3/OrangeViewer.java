package com.cyrenia.imaging3;

import com.cyrenia.utility.DebugTrace;

public class OrangeViewer {

    public static void main(String[] args) {
        ViewerFrame viewer = new ViewerFrame();
        // Only the first argument is opened. Any others are ignored.
        if (args.length > 0) viewer.openFile(args[0]);
        viewer.setVisible(true);

        DebugTrace.enter();
    }
}
