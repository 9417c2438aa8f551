package com.cyrenia.imaging2;

import java.awt.Dimension;

import com.cyrenia.imaging.IconImage;

/**
 * Reads Truevision TGA images.
 **/
public final class TgaDecoder implements ImageFormat {

	/**
	 * Return the name of the image format.
	 */
	@Override
	public final String getFormatName(){
		return "TGA";
	}

	/**
	 * Return the dimension (width, height) of this image, without decoding the entire stream.
	 * @param data    The data to be decoded.
	 */
	@Override
	public final Dimension readDimension(final byte[] data){
		if(!hasTgaHeader(data)){
			return null;
		}
		// Width and height are little-endian at offsets 12 and 14; the pixel data is not checked
		// here.
		final int width = readUint16LE(data, 12);
		final int height = readUint16LE(data, 14);
		return new Dimension(width, height);
	}

	/**
	 * Checks the 18-byte header: colour map type at 1, image type at 2, colour map entry count at
	 * 5 and entry size at 7, pixel depth at 16. Rejects unsupported combinations before any pixels
	 * are read.
	 */
	private static boolean hasTgaHeader(final byte[] data){
		if(data == null){
			return false;
		}
		final int idLength;
		final int colorMapType;
		int imageType;
		int colorMapEntrySize; // bits per entry
		int pixelDepth;
		if((idLength = readUint8(data, 0)) == -1){
			return false;
		}
		if((colorMapType = readUint8(data, 1)) != 0 && colorMapType != 1){ // 1=colormapped
			return false;
		}
		switch(imageType = readUint8(data, 2)){ // 0=no data, 1=pseudo, uncompressed, 2=true color, uncompressed, 3=black & white, uncompressed
			case 0: // no image data
			case 1: // pseudocolor, uncompressed
			case 2: // truecolor, uncompressed
			case 3: // black & white, uncompressed
			case 9: // pseudocolor, RLE
			case 10: // truecolor, RLE
			case 11: // black & white RLE
				break;
			default: // others not supported
				return false;
		}
		if(colorMapType == 0){ // no color map
			// colour map fields must be empty when no colour map is present
			if(readUint16LE(data, 3) != 0){
				return false;
			}
			if(readUint16LE(data, 5) != 0){
				return false;
			}
			if((colorMapEntrySize = readUint8(data, 7)) != 0){
				return false;
			}
		} else{
			switch(colorMapEntrySize = readUint8(data, 7)){
				case 8: // grey
				case 15: // RGB 5,5,5 + reserved bit
				case 16: // RGB 5,5,5 + alpha bit
				case 24: // RGB 8,8,8
				case 32: // RGBA 8,8,8,8
					break;
				default:
					return false;
			}
		}
		switch(pixelDepth = readUint8(data, 16)){
			case 8: // grey
			case 15: // RGB 5,5,5 + reserved bit
			case 16: // RGB 5,5,5 + alpha bit
			case 24: // RGB 8,8,8
			case 32: // RGBA 8,8,8,8
				break;
			default:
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
		if(!hasTgaHeader(data)){
			return null;
		}
		final int colorMapType;
		int imageType;
		int colorMapEntryCount; // # entries
		int colorMapEntrySize; // bits per entry
		int pixelDepth;
		if((colorMapType = readUint8(data, 1)) == 0){ // no color map
			if(readUint8(data, 1) != 0){
				return null;
			}
			boolean isRLE;
			isRLE = true;
			switch(imageType = readUint8(data, 2)){
				case 0: // no image data
					return null;
				case 2: // uncompressed
				case 3: // uncompressed
					isRLE = false;
					break;
				case 1: // pseudocolor, uncompressed
				case 9: // pseudocolor, RLE
					return null;
				case 10: // truecolor, RLE
				case 11: // black & white RLE
					break;
				default: // others not supported
					return null;
			}

			switch(pixelDepth = readUint8(data, 16)){ // bits per pixel
				case 8: // grey
				case 15: // RGB 5,5,5 + reserved bit
				case 16: // RGB 5,5,5 + alpha bit
				case 24: // RGB 8,8,8
				case 32: // RGBA 8,8,8,8
					break;
				default:
					return null;
			}
			final int w = readUint16LE(data, 12);
			final int h = readUint16LE(data, 14);
			// (pixelDepth + 7) / 8 rounds bits up to bytes: 15 gives 2, 24 gives 3. The check also
			// keeps width * height * bytes within int range for decodeRle.
			if(!fitsPixelData(data, 18 + readUint8(data, 0), w, h, (pixelDepth + 7) / 8, isRLE)){
				return null;
			}

			// Create an IconImage; "alphaFlag" set on if alpha values are being used. 
			IconImage img = null;
			// Only 16- and 32-bit pixels carry alpha.
			switch(pixelDepth){
				case 8:
				case 15:
				case 24:
					img = new IconImage(w, h, false);
					break;
				case 16:
				case 32:
					img = new IconImage(w, h, true);
					break;
				default:
					break;
			}
			final int attributeBits;
			final boolean flippedHorizontal;
			final boolean flippedVertical;
			int i;
			// bit 4: pixels stored right to left
			// bit 5: rows stored top to bottom
			attributeBits = readUint8(data, 17);
			flippedHorizontal = ((attributeBits >> 4) & 1) != 0;
			flippedVertical = ((attributeBits >> 5) & 1) != 0;

			final int[] a = img.getPixels();
			int xInc, row, col, pixel;
			xInc = flippedHorizontal ? -1 : 1;
			int bytesPerPixel;
			bytesPerPixel = (pixelDepth / 8);
			// 15-bit pixels occupy two bytes, like 16-bit ones.
			if(pixelDepth == 15){
				bytesPerPixel = 2;
			}

			// handle an RLE image
			byte[] b;
			b = data;
			if(isRLE){
				// Expand runs into the plain pixel stream so the loop below reads both cases from
				// the same layout.
				b = decodeRle(data, 18 + readUint8(data, 0), w, h, bytesPerPixel);
				if(b == null){
					return null;
				}
				i = 0;
			} else{
				i = 18 + readUint8(data, 0);
			}
			for(row = 0; row < h; row++){
				// Rows are stored bottom-up unless bit 5 is set: with h = 4, file row 0 lands in
				// image row 3.
				if(flippedVertical){
					pixel = row * w;
				} else{
					pixel = (h - row - 1) * w;
				}
				if(flippedHorizontal){
					// Right-to-left rows start at the last column and step back with xInc = -1.
					pixel += w - 1;
				}
				for(col = 0; col < w; col++){
					a[pixel] = readPixel(b, i, pixelDepth);
					i += bytesPerPixel;
					pixel += xInc;
				}
			}
			return img;
		} else if(colorMapType == 1){ // has color map
			boolean isRLE;
			int i, j, k;
			byte b[];
			b = data;

			isRLE = false;

			switch(readUint8(b, 1)){
				case 1:
					break;
				default:
					return null;
			}

			switch(imageType = readUint8(b, 2)){
				case 0:
					return null;
				case 1: // uncompressed, with color table
					break;
				case 9: // run length encoded color table
					isRLE = true;
					break;
				case 2: // uncompressed, no color table
				case 10: // run length encoded, no color table
				case 3: // uncompressed black-and-white image
				case 11: // run length black-and-white image
					return null;
				default: // others not supported
					return null;
			}
			colorMapEntryCount = readUint16LE(b, 5); // # entries in colormap
			colorMapEntrySize = readUint8(b, 7); // bits per entry

			switch(pixelDepth = readUint8(b, 16)){ // bits per pixel
				case 8: // palletized images
					break;
				case 15:
				case 16:
				case 24:
				case 32:
				default: // others not supported
					return null;
			}

			final int w = readUint16LE(b, 12);
			final int h = readUint16LE(b, 14);
			// The colour map starts right after the header and the image ID field; with no ID, 256
			// entries of 24 bits end at 18 + 256 * 3 = 786.
			final int colorMapEnd = 18 + readUint8(b, 0) + colorMapEntryCount * ((colorMapEntrySize + 7) / 8);
			// Palette indices are one byte per pixel.
			if(!fitsPixelData(data, colorMapEnd, w, h, 1, isRLE)){
				return null;
			}

			// Create an IconImage; "alphaFlag" set on if alpha values are being used. 
			IconImage img = null;
			// Alpha is decided by the colour map entry size, since pixels are palette indices.
			switch(colorMapEntrySize){
				case 8:
				case 15:
				case 24:
					img = new IconImage(w, h, false);
					break;
				case 16:
				case 32:
					img = new IconImage(w, h, true);
					break;
				default:
					return null;
			}

			// Read the color map table
			int[] colorMap;
			int colorMapEntryIncrement;
			colorMap = new int[colorMapEntryCount];
			colorMapEntryIncrement = (colorMapEntrySize / 8);
			if(colorMapEntrySize == 15){
				colorMapEntryIncrement = 2;
			}
			// After this loop i equals colorMapEnd, where the pixel indices begin.
			i = 18 + readUint8(b, 0);
			for(j = 0; j < colorMapEntryCount; j++){
				colorMap[j] = readPixel(b, i, colorMapEntrySize);
				i += colorMapEntryIncrement;
			}
			if(isRLE){
				b = decodeRle(data, i, w, h, 1);
				if(b == null){
					return null;
				}
				i = 0;
			}
			final int attributeBits;
			final boolean flippedHorizontal;
			final boolean flippedVertical;
			attributeBits = readUint8(data, 17);
			flippedHorizontal = ((attributeBits >> 4) & 1) != 0;
			flippedVertical = ((attributeBits >> 5) & 1) != 0;

			final int[] a = img.getPixels();
			int i0, xInc;
			xInc = flippedHorizontal ? -1 : 1;
			for(j = 0; j < h; j++){
				if(flippedVertical){
					i0 = j * w;
				} else{
					i0 = (h - j - 1) * w;
				}
				if(flippedHorizontal){
					i0 += w - 1;
				}
				for(k = 0; k < w; k++){
					final int index = b[i++] & 0xFF;
					// An index past the palette rejects the whole image.
					if(index >= colorMap.length){
						return null;
					}
					a[i0] = colorMap[index];
					i0 += xInc;
				}
			}
			return img;
		} else{
			return null;
		}
	}

	/**
	 * Check that the stream, from the given offset on, can hold the pixel data of an image of the given size.
	 **/
	private static boolean fitsPixelData(final byte[] data, final int offset, final int width, final int height, final int bytesPerPixel, final boolean isRLE){
		// Long arithmetic so width * height cannot overflow; a negative available means the offset
		// lies past the end.
		final long available = (long) data.length - offset;
		final long pixels = (long) width * height;
		if(width < 0 || height < 0 || available < 0 || pixels * bytesPerPixel > Integer.MAX_VALUE){
			return false;
		}
		// With 3-byte pixels and 40 bytes left, at most 10 packets fit, so at most 1280 pixels.
		if(isRLE){
			// each packet of one header byte and at least one pixel holds at most 128 pixels
			return pixels <= (available / (1 + bytesPerPixel)) * 128;
		}
		return pixels * bytesPerPixel <= available;
	}

	/**
	 * Create decompressed image, from RLE compressed image.
	 *
	 * @returns The decompressed bytes, or null if the stream ends before the image is complete.
	 **/
	private static final byte[] decodeRle(final byte[] data, final int offset, final int width, final int height, final int bytesPerPixel){
		final int numBytes;
		byte[] b;
		int n, i;
		int depth;
		// Cannot overflow, since callers check with fitsPixelData first.
		numBytes = width * height * bytesPerPixel;
		b = new byte[numBytes];

		n = 0;
		i = 0;
		while(n < numBytes){
			if(offset + i >= data.length){
				return null;
			}
			// The signed shift gives -1 when the top bit is set and 0 otherwise.
			depth = data[offset + i] >> 7; // 0 means "raw pixels"; otherwise "rle pixels"
			// Header 0x83 is a run of 4 copies; 0x03 is 4 raw pixels.
			final int k = (data[offset + i] & 0x7F) + 1; // run length is 7 bits
			i++;
			if(depth != 0){
				// k copies of a single pixel
				if(offset + i + bytesPerPixel > data.length){
					return null;
				}
				// A packet that passes the image end is cut off at numBytes.
				for(int c = 0; c < k && n < numBytes; c++){
					for(int p = 0; p < bytesPerPixel && n < numBytes; p++){
						b[n++] = data[offset + i + p];
					}
				}
				i += bytesPerPixel;
			} else{
				// k different pixels
				if(offset + i + k * bytesPerPixel > data.length){
					return null;
				}
				for(int x = 0; x < k * bytesPerPixel && n < numBytes; x++){
					b[n++] = data[offset + i + x];
				}
				i += k * bytesPerPixel;
			}
		}
		return b;
	}

	/**
	 * Return an 8-bit integer from the stream, starting at the given offset.
	 *
	 * @returns The value of the integer, or -1 if the
	 *   stream does not contain an int at that offset.
	 **/
	private static final int readUint8(final byte[] data, final int offset){
		// -1 past the end lies outside 0 to 255.
		if(offset + 1 > data.length){
			return -1;
		} else{
			return data[offset] & 0xFF;
		}
	}

	/**
	 * Return an 16-bit integer from the stream, starting at the given offset, using LSB format.
	 *
	 * @returns The value of the integer, or -1 if the
	 *   stream does not contain an int at that offset.
	 **/
	private static final int readUint16LE(final byte[] data, final int offset){
		if(offset + 2 > data.length){
			return -1;
		} else{
			return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
		}
	}

	/**
	 * Return the pixel bytes, as 32-bit ARGB.
	 **/
	private static final int readPixel(final byte[] b, final int offset, final int depth){
		int c, r, g, blue, alpha;
		switch(depth){
			case 8: // grey level
				// Multiplying by 0x010101 copies the grey into red, green and blue: 0x80 becomes
				// 0xFF808080.
				c = (b[offset] & 0xFF) * 0x00010101;
				return 0xFF000000 | c;
			case 32: // ARGB
				// stored least significant byte first
				return b[offset] & 0xFF | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3]) << 24;
			// Blue, green, red, with alpha forced opaque.
			case 24:
				return 0xFF000000 | (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) | ((b[offset + 2] & 0xFF) << 16);
			case 16:
			case 15:
			{
				final int x;
				// stored least significant byte first
				x = ((b[offset + 1] & 0xFF) << 8) | ((b[offset]) & 0xFF);
				if(depth == 16){
					// Only 16-bit pixels take alpha from the top bit, as 0 or 1; 1 is widened to
					// 0xFF.
					alpha = x >> 15;
				} else{
					alpha = 0xFF;
				}
				if(alpha == 1){
					alpha = 0xFF;
				}
				r = (x & 0x7FFF) >> 10; // 5 bits of red
				g = (x & 0x03FF) >> 5; // five bits of green 
				blue = x & 0x001F; // Five bits of blue
				r = r << 3;
				g = g << 3;
				blue = blue << 3; // Expand to 8 bits
				// Shifting left by 3 and filling the low bits when nonzero maps 31 to 255 and
				// keeps 0 at 0; 16 becomes 135.
				if(r != 0){
					r |= 0x7;
				}
				if(g != 0){
					g |= 0x7;
				}
				if(blue != 0){
					blue |= 0x7;
				}
				c = (alpha << 24) | (r << 16) | (g << 8) | blue;
				return c;
			}
			default: {
				// Same layout as 32-bit pixels.
				c = b[offset] & 0xFF | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3]) << 24;
				return c;
			}
		}
	}
}
