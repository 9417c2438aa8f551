package com.cyrenia.imaging2;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import com.cyrenia.imaging.IconImage;

/**
 * Reads JPEG images.
 **/
public final class JpegDecoder implements ImageFormat {

	/**
	 * Return the name of the image format.
	 */
	@Override
	public final String getFormatName(){
		return "JPG";
	}

	/**
	 * Extract the dimensions of the JPEG image, returing the dimension if possible, or null otherwise.
	 * @param data    The data to be decoded.
	 */
	@Override
	public final Dimension readDimension(final byte[] data){
		if(!hasJpegSignature(data)){
			return null;
		}
		int i;
		int tag;
		int len;
		int h;
		int w;
		// Skip the two-byte start-of-image marker.
		i = 2;
		int q = 0;
		// At most 100 segments are scanned before giving up.
		while(q < 100){
			if((tag = readUint16BE(data, i)) == -1){
				return null;
			}
			i += 2;
			if((len = readUint16BE(data, i)) == -1){
				return null;
			}
			i += 2;
			// Each segment is a two-byte marker and a two-byte length that counts itself, hence
			// the skip of len - 2 below.
			switch(tag){
				// Markers 0xFFC0 to 0xFFCF, except 0xFFC4, 0xFFC8 and 0xFFCC, which are not frame
				// headers.
				case 65472: // start-of-frame markers: precision, height, width
				case 65473:
				case 65474:
				case 65475:
				case 65477:
				case 65478:
				case 65479:
				case 65481:
				case 65482:
				case 65483:
				case 65485:
				case 65486:
				case 65487:
					// Skip the one-byte sample precision; height comes before width.
					i++;
					if((h = readUint16BE(data, i)) == -1){
						return null;
					}
					i += 2;
					if((w = readUint16BE(data, i)) == -1){
						return null;
					}
					return new Dimension(w, h);
				case 65498: // start of scan
					// Scan data reached without a frame header.
					return null;
				default:
					i += len - 2;
					break;
			}
			q++;
		}
		return null;
	}

	private static boolean hasJpegSignature(final byte[] data){
		if(data == null){
			return false;
		}
		// 0xFFD8, the start-of-image marker.
		if(readUint16BE(data, 0) != 65496){
			return false;
		}
		return true;
	}

	/**
	 * Return an IconImage object consisting of the ARGB information contained in a byte[] of data.
	 * @param data    The data to be decoded.
	 */
	@Override
	public final IconImage decode(final byte[] data){
		if(!hasJpegSignature(data)){
			return null;
		}
		int bestw;
		int besth;
		final BufferedImage image;
		BufferedImage bi;
		bi = null;
		try{
			Image img;
			img = Toolkit.getDefaultToolkit().createImage(data);
			final MediaTracker m = new MediaTracker(new TrackerHost(this));
			m.addImage(img, 0);
			// createImage decodes asynchronously; waiting for the tracker makes the width and
			// height available instead of -1.
			m.waitForAll();
			bestw = img.getWidth(null);
			besth = img.getHeight(null);
			// TYPE_INT_RGB holds no alpha, so the result is opaque.
			bi = new BufferedImage(bestw, besth, BufferedImage.TYPE_INT_RGB);
			final Graphics2D g2 = bi.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
			g2.drawImage(img, 0, 0, null);
			g2.dispose();
			img.flush();
		} catch(final InterruptedException e){
			// If interrupted, bi is still null and decode returns null.
			e.printStackTrace();
		}
		image = bi;
		if(image == null){
			return null;
		}
		return new IconImage(image);
	}

	/**
	 * Return an 16-bit integer from the stream, starting at the given offset, using MSB format.
	 *
	 * @returns The value of the integer, or -1 if the
	 *   stream does not contain an int at that offset.
	 **/
	private static final int readUint16BE(final byte[] data, final int offset){
		if(offset + 2 > data.length){
			return -1;
		} else{
			return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
		}
	}
}
