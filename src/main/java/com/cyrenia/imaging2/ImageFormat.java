package com.cyrenia.imaging2;

import java.awt.Dimension;

import com.cyrenia.imaging.IconImage;

/**
 * Interface for image formats that can read the dimensions
 * of an image stream and decode that stream to a 32-bit
 * ARGB pixel content.
 **/

public interface ImageFormat {

	/**
	 * Try to extract the dimensions of the image, returing the dimension if possible, or null otherwise.
	 * @param data    The data to be decoded.
	 */
	abstract Dimension readDimension(final byte[] data);

	/**
	 * Return an IconImage object consisting of the ARGB information contained in a byte[] of data.
	 * @param data    The data to be decoded.
	 */
	abstract IconImage decode(final byte[] data);

	/**
	 * Return the name of the image format.
	 */
	abstract String getFormatName();

}
