package com.cyrenia.imaging2;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;

import com.cyrenia.imaging.IconImage;

/**
 * Reads GIF images; also holds assorted byte, string and clipboard helpers.
 **/
public class GifDecoder implements ImageFormat {

	/**
	 * Return the name of the image format.
	 */
	@Override
	public final String getFormatName(){
		return "GIF";
	}

	/**
	 * Try to extract the dimensions of the image, returing the dimension if possible, or null otherwise.
	 * @param data    The data to be decoded.
	 */
	@Override
	public final Dimension readDimension(final byte[] data){
		// Width and height follow the six-byte signature as little-endian 16-bit values at offsets
		// 6 and 8.
		if(!hasGifSignature(data)){
			return null;
		}
		int w, h;
		if((w = readUint16LE(data, 6)) == -1){
			return null;
		}
		if((h = readUint16LE(data, 8)) == -1){
			return null;
		}
		return new Dimension(w, h);
	}

	private static boolean hasGifSignature(final byte[] data){
		if(data == null){
			return false;
		}
		// Only the first two signature bytes are checked: 'G' (0x47) then 'I' (0x49), which read
		// little-endian give 0x4947.
		if(readUint16LE(data, 0) != 0x00004947){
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
		if(!hasGifSignature(data)){
			return null;
		}
		final ByteArrayInputStream bais = new ByteArrayInputStream(data);
		BufferedImage image = null;
		try{
			// ImageIO.read returns null when no registered reader accepts the bytes, which leads
			// to a null result below.
			image = ImageIO.read(bais);
		} catch(final OutOfMemoryError e){
			image = null;
			// On running out of memory, request a collection and try once more; any failure in the
			// second attempt leaves the image null.
			System.gc();
			try{
				image = ImageIO.read(new ByteArrayInputStream(data));
			} catch(final IOException | OutOfMemoryError ignore){
			}
		} catch(final IllegalArgumentException ignore){
			image = null;
		} catch(final IOException e){
			e.printStackTrace();
			image = null;
		}
		try{
			bais.close();
		} catch(final IOException e){
			e.printStackTrace();
		}
		if(image == null){
			return null;
		}
		return new IconImage(image);
	}

	/**
	 * Return an 16-bit integer from the stream, starting at the given offset, using LSB format.
	 *
	 * @returns The value of the integer, or -1 if the
	 *   stream does not contain an int at that offset.
	 **/
	private static final int readUint16LE(final byte[] data, final int offset){
		// -1 cannot be a real result, since valid values lie in 0 to 65535.
		if(offset + 2 > data.length){
			return -1;
		} else{
			// Bytes 0x47, 0x49 give 0x4947.
			return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
		}
	}

	/**
	 * Encode a String to a byte[] array.
	 **/
	public static byte[] encodeString(final String text, final String encoding){
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStreamWriter osw;
		try{
			// Returns null if the encoding name is not supported.
			osw = new OutputStreamWriter(baos, encoding);
		} catch(final UnsupportedEncodingException e1){
			e1.printStackTrace();
			return null;
		}
		final BufferedWriter fw = new BufferedWriter(osw);
		final PrintWriter out = new PrintWriter(fw);
		out.print(text);
		// Closing the PrintWriter flushes the buffered writers into baos, so the bytes must be
		// taken after this line, not before.
		out.close();
		final byte[] body = baos.toByteArray();
		try{
			fw.close();
			osw.close();
			baos.close();
		} catch(final IOException e){
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Turn a byte[] string into a String.
	 **/
	public static String decodeString(final byte[] data, final String encoding){
		final StringBuilder sb = new StringBuilder(1024 * 32);
		try{
			final ByteArrayInputStream bais = new ByteArrayInputStream(data);
			final InputStreamReader isr = new InputStreamReader(bais, encoding);
			final BufferedReader br = new BufferedReader(isr);
			String s;
			int i = 0;
			// readLine drops line terminators, so lines are rejoined with "\n" and any trailing
			// terminator is lost.
			while((s = br.readLine()) != null){
				if(i != 0){
					sb.append("\n");
				}
				sb.append(s);
				i++;
			}
			br.close();
			isr.close();
			bais.close();
		} catch(final FileNotFoundException e){
			e.printStackTrace();
			return null;
		} catch(final IOException e){
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}

	/**
	 * Turn a byte[] string info an array of Strings.
	 **/
	public static String[] splitLines(final byte[] data){
		String s = decodeString(data, "UTF-8");
		String[] lines;
		int i;
		// Two passes over the same text: first count the lines to size the array, then fill it.
		// Empty input gives an empty array.
		BufferedReader br = new BufferedReader(new StringReader(s));
		i = 0;
		try{
			while(br.readLine() != null){
				i++;
			}
			br.close();
		} catch(final IOException e){
			e.printStackTrace();
			return null;
		}
		lines = new String[i];
		br = new BufferedReader(new StringReader(s));
		try{
			for(int j = 0; j < lines.length; j++){
				s = br.readLine();
				lines[j] = s;
			}
			br.close();
		} catch(final IOException e){
			e.printStackTrace();
			return null;
		}
		return lines;
	}

	/**
	 * Get distance between two points.
	 **/
	public static double distance(final double x1, final double y1, final double x2, final double y2){
		// Euclidean distance; (0,0) to (3,4) gives 5.
		return Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
	}

	/**
	 * Make sure i is between m and n.
	 **/
	public static int clamp(final int i, final int m, final int n){
		// The lower bound is checked first, so if m exceeds n, values below m give m and all
		// others give n.
		if(i < m){
			return m;
		}
		if(i > n){
			return n;
		}
		return i;
	}

	/**
	 * Return the index of the max value.
	 *
	 * @returns The integer index of the maximum value found in a[], or -1000000 if no value is positive.
	 **/
	public static int indexOfMax(final int[] a){
		int max;
		int indexOfMax;
		int i;

		max = 0;
		indexOfMax = -1000000;

		for(i = 0; i < a.length; i++){
			// Strict comparison against a start of 0: ties keep the first index, and zero or
			// negative entries are never chosen.
			if(a[i] > max){
				max = a[i];
				indexOfMax = i;
			}
		}
		return indexOfMax;
	}

	/**
	 * Read a BufferedImage from the clipboard.
	 **/
	public static BufferedImage readClipboardImage(){
		java.awt.datatransfer.Transferable content;
		java.awt.datatransfer.Clipboard clip;
		clip = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
		content = clip.getContents(null);
		if(content == null){
			return null;
		}
		try{
			Object result;
			// Returns null when the clipboard holds no image or the data cannot be read.
			if((result = content.getTransferData(java.awt.datatransfer.DataFlavor.imageFlavor)) == null){
				return null;
			}
			if(result instanceof BufferedImage){
				return (BufferedImage) result;
			}
			final java.awt.Image img = new javax.swing.ImageIcon((java.awt.Image) result).getImage();
			final int w = img.getWidth(null);
			final int h = img.getHeight(null);
			if(w <= 0 || h <= 0){
				return null;
			}
			final BufferedImage buffered = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			final java.awt.Graphics2D g = buffered.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return buffered;
		} catch(final java.awt.datatransfer.UnsupportedFlavorException ex){
			return null;
		} catch(final IOException ex){
			return null;
		}
	}
}
