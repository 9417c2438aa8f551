package com.cyrenia.imaging2;

import java.awt.Component;

/**
 * Component that serves as the host of the MediaTracker used by the JPEG decoder.
 **/
final class TrackerHost extends Component {
	/**
	 * Exists only to give MediaTracker the Component it requires.
	 */
	TrackerHost(JpegDecoder decoder){
	}
}
