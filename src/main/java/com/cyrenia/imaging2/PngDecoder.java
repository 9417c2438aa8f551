package com.cyrenia.imaging2;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.cyrenia.imaging.IconImage;

/**
 * Reads PNG images.
 **/
public final class PngDecoder implements ImageFormat {

	/**
	 * Return the name of the image format.
	 */
	@Override
	public final String getFormatName(){
		return "PNG";
	}

	/**
	 * Extract the dimensions of the PNG image, returing the dimension if possible, or null otherwise.
	 * @param data    The data to be decoded.
	 */
	@Override
	public final Dimension readDimension(final byte[] data){
		if(!hasPngSignature(data)){
			return null;
		}
		int i, chunkLength, chunkType, w, h;
		// Skip the eight-byte signature.
		i = 8;
		// Each chunk is a four-byte data length, a four-byte type, the data and a four-byte CRC;
		// at most 100 chunks are scanned.
		for(int q = 0; q < 100; q++){
			if((chunkLength = readInt32BE(data, i)) == -1){
				return null;
			}
			i += 4;
			if((chunkType = readInt32BE(data, i)) == -1){
				return null;
			}
			i += 4;
			switch(chunkType){
				case 0x49444154: // IDAT
					// IHDR comes before any image data, so reaching IDAT first means no
					// dimensions.
					return null;
				case 0x49484452: // IHDR: width, height
					// IHDR data begins with width then height, each four bytes big-endian.
					if((w = readInt32BE(data, i)) == -1){
						return null;
					}
					i += 4;
					if((h = readInt32BE(data, i)) == -1){
						return null;
					}
					return new Dimension(w, h);
				default:
					i += chunkLength + 4; // chunk data and CRC
					break;
			}
		}
		return null;
	}

	private static boolean hasPngSignature(final byte[] data){
		if(data == null){
			return false;
		}
		// first two bytes of the PNG signature
		int i = 0;
		// Bytes 0x89 and 0x50, the first two signature bytes, read big-endian give 0x8950; the
		// rest of the signature is not checked.
		if((2 >= data.length ? -1 : ((data[i] << 8) | data[i + 1]) & 0xFFFF) != 0x8950){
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
		if(!hasPngSignature(data)){
			return null;
		}
		final ByteArrayInputStream bais = new ByteArrayInputStream(data);
		BufferedImage image = null;
		try{
			image = ImageIO.read(bais);
		} catch(final OutOfMemoryError e){
			image = null;
			// On running out of memory, request a collection and try once more; any failure in the
			// retry leaves the image null.
			System.gc();
			bais.reset();
			try{
				image = ImageIO.read(bais);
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
	 * Return an 32-bit integer from the stream, starting at the given offset, using MSB format.
	 *
	 * @returns The value of the integer, or -1 if the
	 *   stream does not contain an int at that offset.
	 **/
	private static final int readInt32BE(final byte[] data, final int offset){
		if(offset + 4 > data.length){
			return -1;
		} else{
			return (data[offset] << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
		}
	}

}
