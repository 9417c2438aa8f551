/*
 * Holds an image as a row-major array of packed 32-bit ARGB ints with its width and height, and
 * changes that array in place with point operations, convolutions, rank and mode filters, HSV and
 * HLS curves, palette building and dithering, geometric transforms, warps and compositing against
 * a second image. Pixels come in through the sized constructor, copyFrom or loadFrom (which goes
 * through PixelGrabber) and leave through toBufferedImage, exportAlpha or getPixel; reset clears
 * the valid flag that the image operations check first. Filter settings such as kernels, lookup
 * tables, palettes, rectangles and offset paths are read from an ImageProcessor argument, and
 * buildPalette and the histogram methods write their results back into it. Neighbourhood filters
 * read from a copy of the pixels so that rewritten pixels do not feed later ones (kuwaharaFilter
 * only when inPlace is 0). The compositing methods walk the other image with this image's pixel
 * count, so both are expected to share dimensions.
 */
package com.cyrenia.imaging3;

import com.cyrenia.ov.dialogs.ImageTools;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;

public final class ArgbImage {
	/**
	 * Packed pixels in row-major order, pixel (x, y) at index y * width + x, with alpha in bits 24
	 * to 31, then red, green and blue. The array is null after reset, and pixelArray hands this
	 * same array, not a copy, to other instances.
	 */
	private int[] pixels;
	/**
	 * Both are -1 whenever the image is invalid; the operations take width * height as the pixel
	 * count.
	 */
	private int width, height;
	/**
	 * Gate for the image operations: true after the sized constructor, copyFrom or a successful
	 * loadFrom, false after reset or an interrupted grab.
	 */
	private boolean valid;

	/**
	 * Starts empty: no array, both dimensions -1 and not valid, so the operations return false,
	 * null or -1 until something is loaded.
	 */
	public ArgbImage() {
		this.reset();
	}

	/**
	 * Deep copy of another image; when the argument is null or invalid, copyFrom refuses it and
	 * this instance stays empty.
	 */
	public ArgbImage(ArgbImage image) {
		this();
		this.copyFrom(image);
	}

	/**
	 * Builds a width-by-height image filled with one packed ARGB color. Example: (3, 2,
	 * 0x80ff0000) gives six red pixels with alpha 0x80. A negative product makes the array
	 * allocation throw NegativeArraySizeException.
	 */
	public ArgbImage(int width, int height, int color) {
		this();
		this.reset();
		this.width = width;
		this.height = height;
		this.pixels = new int[this.width * this.height];
		this.valid = true;
		// pixels start filled with the color argument
		for (int x = 0; x < pixels.length; x++)
			pixels[x] = color;
	}

	/**
	 * Drops the pixel array and marks the image invalid; garbage collection is only requested when
	 * an array was present. Loaders call this first, so a failed load leaves an empty image rather
	 * than stale dimensions.
	 */
	public final void reset() {
		if (this.pixels != null) {
			this.pixels = null;
			System.gc();
		}
		this.width = -1;
		this.height = -1;
		this.valid = false;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Returns a new array of exactly width * height pixels that the caller can change without
	 * affecting this image; returns null for an invalid image.
	 */
	private int[] copyPixels() {
		if (!this.valid)
			return null;
		int count = this.width * this.height;
		int[] copy = new int[count];
		for (int i = 0; i < count; i++)
			copy[i] = this.pixels[i];
		return copy;
	}

	/**
	 * Returns the live array itself, so changes made through it show up in this image. The
	 * two-image operations use it to read the other operand without copying.
	 */
	private int[] pixelArray() {
		if (!this.valid)
			return null;
		return this.pixels;
	}

	/**
	 * Leaves this image untouched and returns false when the source is null or invalid; otherwise
	 * takes the source's dimensions and a private copy of its pixels, so later edits to either
	 * image stay separate.
	 */
	public final boolean copyFrom(ArgbImage image) {
		if (image == null)
			return false;
		if (!image.valid)
			return false;
		this.reset();
		this.width = image.width;
		this.height = image.height;
		this.pixels = image.copyPixels();
		this.valid = true;
		return true;
	}

	/**
	 * Converts a BufferedImage of any type into packed default-RGB ARGB ints. The array is
	 * allocated and the image marked valid before the grab, because PixelGrabber writes straight
	 * into this.pixels. An interrupted grab resets the image and returns false.
	 */
	public final boolean loadFrom(BufferedImage image) {
		if (image == null)
			return false;
		this.reset();
		this.width = image.getWidth();
		this.height = image.getHeight();
		this.pixels = new int[this.width * this.height];
		this.valid = true;
		// Offset 0 and scan size width put source row y at index y * width, the same layout as
		// pixels; TYPE_BYTE_GRAY sources are first rebuilt by toCompatibleImage.
		PixelGrabber pixelgrabber = new PixelGrabber(
				toCompatibleImage(image), 0, 0, this.width, this.height,
				this.pixels, 0, this.width);
		try {
			pixelgrabber.grabPixels();
		} catch (InterruptedException interruptedexception) {
			this.reset();
			return false;
		}
		return true;
	}

	/**
	 * Returns a new TYPE_INT_ARGB image drawn from the live array, so later edits to this image do
	 * not reach the returned one; null for an invalid image.
	 */
	public final BufferedImage toBufferedImage() {
		if (!this.valid)
			return null;
		// The memory source reads the array as non-premultiplied ARGB.
		BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		Image i = Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(this.width, this.height, this.pixels, 0,
						this.width));
		g2.drawImage(i, 0, 0, null);
		g2.dispose();
		return image;
	}

	/**
	 * Rebuilds a TYPE_BYTE_GRAY image as TYPE_BYTE_INDEXED with a 256-entry grey palette, so the
	 * grab yields opaque grey ARGB pixels; null yields null.
	 */
	private static BufferedImage toCompatibleImage(BufferedImage image) {
		if (image == null)
			return null;
		// Types other than TYPE_BYTE_GRAY are grabbed as they are.
		if (image.getType() != BufferedImage.TYPE_BYTE_GRAY)
			return image;
		Raster raster = image.getData();
		int h = raster.getHeight();
		int w = raster.getWidth();
		int l = w * h;
		// Receives the samples of one pixel; a grey raster has one band, so only p[0] is filled
		// and read.
		int p[] = new int[4];
		byte b[] = new byte[256];
		for (int i = 0; i < 256; i++)
			b[i] = (byte) i;
		// A linear grey palette turns grey level v into the opaque pixel (v, v, v).
		IndexColorModel indexcolormodel = new IndexColorModel(
				bitsFor256(256), 256, b, b, b);
		// One index byte per pixel, filled in row order to match scan size w below; the (byte)
		// cast keeps the low eight bits, and the color model reads them back as 0 to 255.
		byte b1[] = new byte[l];
		int _cj = 0;
		for (int _ci = 0; _ci < h; _ci++)
			for (int _cii = 0; _cii < w; _cii++) {
				raster.getPixel(_cii, _ci, p);
				b1[_cj] = (byte) p[0];
				_cj++;
			}
		BufferedImage goodimage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				indexcolormodel);
		Graphics2D g2 = goodimage.createGraphics();
		Image i = Toolkit
				.getDefaultToolkit()
				.createImage(
						new MemoryImageSource(w, h, indexcolormodel, b1, 0, w));
		g2.drawImage(i, 0, 0, null);
		g2.dispose();
		return goodimage;
	}

	/**
	 * Copies another image's blue channel, which equals the grey level for grey images, into this
	 * image's alpha while keeping RGB. Only the overlapping rectangle changes, and each array is
	 * indexed with its own width, so the sizes may differ. Example: a mask pixel 0xff404040 sets
	 * alpha to 0x40. Needs a valid image; returns false when the grab is interrupted.
	 */
	public final boolean loadAlphaFrom(BufferedImage image) {
		if (!this.valid)
			return false;
		if (image == null)
			return false;
		int w = image.getWidth();
		int h = image.getHeight();
		int p[] = new int[w * h];
		PixelGrabber pixelgrabber = new PixelGrabber(toCompatibleImage(image), 0, 0, w, h, p, 0, w);
		try {
			pixelgrabber.grabPixels();
		} catch (InterruptedException e) {
			return false;
		}
		for (int y = 0; y < h && y < this.height; y++)
			for (int x = 0; x < w && x < this.width; x++)
				this.pixels[y * this.width + x] = (this.pixels[y * this.width	+ x] & 0xffffff) | ((p[y * w + x] & 0xff) << 24);
		return true;
	}

	/**
	 * Renders the alpha channel as a grey image, either directly in RGB or, with indexed true, as
	 * a TYPE_BYTE_INDEXED image whose palette index equals the alpha. Example: alpha 0x80 becomes
	 * 0xff808080 or index 0x80. Null for an invalid image.
	 */
	public final BufferedImage exportAlpha(boolean indexed) {
		int l, p[];
		if (!this.valid)
			return null;
		int count = this.width * this.height;
		if (!indexed) {
			p = new int[count];
			for (int i = 0; i < count; i++) {
				// Alpha is written into all three color channels of an opaque TYPE_INT_RGB image.
				int alpha = this.pixels[i] >>> 24;
				p[i] = 0xff000000 | (alpha << 16) | (alpha << 8) | alpha;
			}
			BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			Image img = Toolkit.getDefaultToolkit().createImage(
					new MemoryImageSource(this.width, this.height, p, 0, this.width));
			g2d.drawImage(img, 0, 0, null);
			g2d.dispose();
			return image;
		}
		byte b[] = new byte[256];
		for (int x = 0; x < 256; x++)
			b[x] = (byte) x;
		IndexColorModel indexcolormodel = new IndexColorModel(
				bitsFor256(256), 256, b, b, b);
		byte b1[] = new byte[count];
		for (l = 0; l < count; l++)
			b1[l] = (byte) (this.pixels[l] >> 24);
		BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_BYTE_INDEXED,
				indexcolormodel);
		Graphics2D g2 = image.createGraphics();
		Image img = Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(this.width, this.height, indexcolormodel, b1, 0, this.width));
		g2.drawImage(img, 0, 0, null);
		g2.dispose();
		return image;
	}

	/**
	 * Counts distinct RGB values, ignoring alpha, by setting one flag bit per 24-bit color.
	 * Returns -1 for an invalid image. buildPalette and applyBinaryOp use the count to decide
	 * whether to run.
	 */
	public final int countColors() {
		if (!this.valid)
			return -1;
		int count = this.width * this.height;
		// one bit per possible RGB value
		byte[] bits = new byte[0x200000];
		int c = 0;
		for (int i1 = 0; i1 < count; ++i1) {
			// Byte j and bit k of the color's flag. Example: RGB 0x00000B (11) is bit 3 of byte 1.
			int j = (this.pixels[i1] & 0xffffff) / 8;
			int k = (this.pixels[i1] & 0xffffff) % 8;
			if (((bits[j] >> k) & 1) == 0) {
				++c;
				// Only reached while the bit is clear, so the XOR sets it and the color is counted
				// once however often it appears.
				bits[j] ^= 1 << k;
			}
		}
		System.gc();
		return c;
	}

	/**
	 * Returns the packed ARGB pixel at (x, y), or 0 for an invalid image or coordinates outside
	 * it; 0 is also transparent black, so callers see both cases the same way.
	 */
	public final int getPixel(int x, int y) {
		if (!this.valid)
			return 0;
		if (x < 0 | x >= this.width | y < 0 | y >= this.height)
			return 0;
		return this.pixels[y * this.width + x];
	}

	/**
	 * Adds light to every pixel's alpha and clamps to 0 to 255, keeping RGB. Example: alpha 250
	 * with light 10 becomes 255; alpha 5 with light -10 becomes 0.
	 */
	public final boolean addAlpha(int light) {
		if (!this.valid)
			return false;
		int count = this.width * this.height;
		for (int i = 0; i < count; i++) {
			int alpha = this.pixels[i] >>> 24;
			alpha += light;

			alpha = clamp(alpha, 0, 255);
			int rgb = this.pixels[i] & 0xffffff;
			this.pixels[i] = (alpha << 24) | rgb;
		}
		return true;
	}

	/**
	 * Overwrites every pixel, alpha included, with the packed color.
	 */
	public final boolean fillColor(int color) {
		if (!this.valid)
			return false;
		int i = this.width * this.height;
		for (int j = 0; j < i; j++)
			this.pixels[j] = color;

		return true;
	}

	/**
	 * Maps each channel through its own table indexed by the old channel value. Each table needs
	 * 256 entries, and entries are shifted and ORed without masking, so a value outside 0 to 255
	 * would spill into the neighbouring channel's bits. Returns false when the processor's LUTs
	 * are disabled.
	 */
	public final boolean applyChannelLut(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isLutEnabled())
			return false;
		int count = this.width * this.height;
		int[] a = processor.getAlphaLut();
		int[] r = processor.getRedLut();
		int[] g = processor.getGreenLut();
		int[] b = processor.getBlueLut();
		for (int i = 0; i < count; i++) {
			int p = this.pixels[i];
			this.pixels[i] = a[p >>> 24] << 24 | r[p >> 16 & 0xff] << 16 | g[p >> 8 & 0xff] << 8 | b[p & 0xff];
		}
		return true;
	}

	/**
	 * Convolves each channel with its own kernel (getKernel for alpha, getKernelR, getKernelG and
	 * getKernelB for the colors) and clamps to 0 to 255. The window is centered at (kernelWidth /
	 * 2, kernelHeight / 2), so an even-width kernel reaches one pixel further left than right.
	 * Returns false when no kernel is set.
	 */
	public final boolean convolveKernel(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isKernelSet())
			return false;
		// Neighbours are read from this snapshot, so pixels already rewritten in this pass never
		// feed later ones.
		int[] previous = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++)
			previous[i] = this.pixels[i];
		int halfkw = processor.getKernelWidth() / 2;
		int halfkh = processor.getKernelHeight() / 2;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		double[] dArrayA = processor.getKernel();
		double[] dArrayR = processor.getKernelR();
		double[] dArrayG = processor.getKernelG();
		double[] dArrayB = processor.getKernelB();
		// Alpha starts from 0; red, green and blue start from getRedOffset(), getGreenOffset() and
		// getBlueOffset(), shifted to 16.16 so they act as offsets added to every result.
		int startAlpha = 0 << 16;
		int startRed = processor.getRedOffset() << 16;
		int startGreen = processor.getGreenOffset() << 16;
		int startBlue = processor.getBlueOffset() << 16;
		// kernels in 16.16 fixed point
		int[] kernelMaskIntA = new int[processor.getKernelWidth() * processor.getKernelHeight()];
		int[] kernelMaskIntR = new int[processor.getKernelWidth() * processor.getKernelHeight()];
		int[] kernelMaskIntG = new int[processor.getKernelWidth() * processor.getKernelHeight()];
		int[] kernelMaskIntB = new int[processor.getKernelWidth() * processor.getKernelHeight()];
		// The cast truncates toward zero: a weight of 1/9 becomes 7281 and -0.5 becomes -32768.
		// Every accumulated sum must stay below 2^31, which limits one kernel's absolute weights
		// to roughly 128 in total for channel values up to 255.
		for (int y = 0; y < processor.getKernelHeight() * processor.getKernelWidth(); y++) {
			kernelMaskIntA[y] = (int) (dArrayA[y] * 65536.0);
			kernelMaskIntR[y] = (int) (dArrayR[y] * 65536.0);
			kernelMaskIntG[y] = (int) (dArrayG[y] * 65536.0);
			kernelMaskIntB[y] = (int) (dArrayB[y] * 65536.0);
		}
		int newiw, newih;
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - halfkw;
				int ihStart = ih - halfkh;
				int newAlpha = startAlpha;
				int newRed = startRed;
				int newGreen = startGreen;
				int newBlue = startBlue;
				int mnY = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						// Clamping repeats the border pixel for window cells that fall outside the
						// image.
						newih = clamp(ihStart + ih2, 0, maxHeight);
						newiw = clamp(iwStart + iw2, 0, maxWidth);
						newAlpha += kernelMaskIntA[mnY] * (previous[newih * this.width + newiw] >>> 24);
						newRed += kernelMaskIntR[mnY] * (previous[newih * this.width + newiw] >> 16 & 0xff);
						newGreen += kernelMaskIntG[mnY] * (previous[newih * this.width + newiw] >> 8 & 0xff);
						newBlue += kernelMaskIntB[mnY] * (previous[newih * this.width + newiw] & 0xff);
						mnY++;
					}
				}
				// Addition binds tighter than the shift, so this is (sum + 32768) >> 16, rounding
				// half up. Example: nine weights of 7281 over a flat red 100 give 6,552,900;
				// adding 32,768 and shifting yields 100.
				newAlpha = clamp(newAlpha + 32768 >> 16, 0, 255);
				newRed = clamp(newRed + 32768 >> 16, 0, 255);
				newGreen = clamp(newGreen + 32768 >> 16, 0, 255);
				newBlue = clamp(newBlue + 32768 >> 16, 0, 255);
				this.pixels[i] = (newAlpha << 24 | newRed << 16 | newGreen << 8 | newBlue);
				i++;
			} // for ( iw
		} // for ( ih
		System.gc();
		return true;
	}

	/**
	 * Convolves in an exponential domain: each channel value c becomes power^c, the weighted sum
	 * (started from power raised to the channel's offset, power^0 = 1 for alpha) is divided by
	 * nullElements, and logBase maps it back before rounding and clamping. With power above 1 and
	 * positive weights, brighter neighbours weigh more in the result. Returns false when no kernel
	 * is set.
	 */
	public final boolean convolveGamma(ImageProcessor processor, double power) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isKernelSet())
			return false;
		float[] pixelAlpha = new float[this.width * this.height];
		float[] pixelRed = new float[this.width * this.height];
		float[] pixelGreen = new float[this.width * this.height];
		float[] pixelBlue = new float[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++) {
			pixelAlpha[i] = (float) Math.pow(power, this.pixels[i] >>> 24);
			pixelRed[i] = (float) Math.pow(power, this.pixels[i] >> 16 & 0xff);
			pixelGreen[i] = (float) Math.pow(power, this.pixels[i] >> 8 & 0xff);
			pixelBlue[i] = (float) Math.pow(power, this.pixels[i] & 0xff);
		}
		int halfkw = processor.getKernelWidth() / 2;
		int halfkh = processor.getKernelHeight() / 2;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		double[] dArrayA = processor.getKernel();
		double[] dArrayR = processor.getKernelR();
		double[] dArrayG = processor.getKernelG();
		double[] dArrayB = processor.getKernelB();
		double startAlpha = Math.pow(power, 0);
		double startRed = Math.pow(power, processor.getRedOffset());
		double startGreen = Math.pow(power, processor.getGreenOffset());
		double startBlue = Math.pow(power, processor.getBlueOffset());
		// Counts cells of the alpha kernel whose weight, truncated to an int, is nonzero; this
		// count divides every sum. Example: a 3x3 kernel of 1.0s gives 9, while a cell holding 0.5
		// truncates to 0 and is not counted.
		int nullElements = 0;
		for (int ih = 0, i = 0; ih < processor.getKernelHeight(); ih++) {
			for (int iw = 0; iw < processor.getKernelWidth(); iw++) {
				if ((int) dArrayA[i] != 0)
					nullElements++;
				i++;
			}
		}
		int newiw, newih;
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - halfkw;
				int ihStart = ih - halfkh;
				double newAlpha = startAlpha;
				double newRed = startRed;
				double newGreen = startGreen;
				double newBlue = startBlue;
				int mnY = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						newih = clamp(ihStart + ih2, 0, maxHeight);
						newiw = clamp(iwStart + iw2, 0, maxWidth);
						newAlpha += dArrayA[mnY] * pixelAlpha[newih * this.width + newiw];
						newRed += dArrayR[mnY] * pixelRed[newih * this.width + newiw];
						newGreen += dArrayG[mnY] * pixelGreen[newih * this.width + newiw];
						newBlue += dArrayB[mnY] * pixelBlue[newih * this.width + newiw];
						mnY++;
					}
				}
				// Example with power 2, a 3x3 kernel of ones and a flat channel value 0: (1 + 9) /
				// 9 is about 1.11, whose base-2 log of about 0.15 rounds to 0.
				newAlpha /= nullElements;
				newRed /= nullElements;
				newGreen /= nullElements;
				newBlue /= nullElements;
				newAlpha = logBase(power, newAlpha);
				newRed = logBase(power, newRed);
				newGreen = logBase(power, newGreen);
				newBlue = logBase(power, newBlue);
				int alpha = clamp((int) Math.round(newAlpha), 0, 255);
				int red = clamp((int) Math.round(newRed), 0, 255);
				int green = clamp((int) Math.round(newGreen), 0, 255);
				int blue = clamp((int) Math.round(newBlue), 0, 255);
				this.pixels[i] = (alpha << 24 | red << 16 | green << 8 | blue);
				i++;
			} // for ( iw
		} // for ( ih
		System.gc();
		return true;
	}

	/**
	 * Smooths RGB with weights that fall off as exp(sigma' * d^2), where d is a neighbour's
	 * difference from the center in that channel, times its kernel weight; each channel is divided
	 * by its own weight total before the offset is added. Alpha is copied from the snapshot.
	 * Returns false when no kernel is set.
	 */
	public final boolean convolveWeighted(ImageProcessor processor, double sigma) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isKernelSet())
			return false;
		int[] previous = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++)
			previous[i] = this.pixels[i];
		int halfkw = processor.getKernelWidth() / 2;
		int halfkh = processor.getKernelHeight() / 2;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		double[] dArrayR = processor.getKernelR(), dArrayG = processor.getKernelG(), dArrayB = processor.getKernelB();
		double[] tmpR = new double[dArrayR.length], tmpG = new double[dArrayG.length], tmpB = new double[dArrayB.length];
		double startRed = processor.getRedOffset();
		double startGreen = processor.getGreenOffset();
		double startBlue = processor.getBlueOffset();
		// sigma is clamped to 0 to 1 and mapped to a factor from -3.003 (sigma 0) to -0.003 (sigma
		// 1). Example: a difference of 10 levels keeps exp(-0.3), about 0.74, of its weight at
		// sigma 1 but only exp(-300.3) at sigma 0.
		if (sigma < 0.0)
			sigma = 0.0;
		else if (sigma > 1.0)
			sigma = 1.0;
		sigma = -(1.001 - sigma) * 3.0;
		for (int ih = 0, i = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - halfkw;
				int ihStart = ih - halfkh;
				double newRed = startRed;
				double newGreen = startGreen;
				double newBlue = startBlue;
				// Center channel values; the center itself has d = 0, so it keeps its full kernel
				// weight.
				int tmpRedSum = previous[i] >> 16 & 0xff;
				int tmpGreenSum = previous[i] >> 8 & 0xff;
				int tmpBlueSum = previous[i] & 0xff;
				double weightR = 0.0, weightG = 0.0, weightB = 0.0;
				// range weights: kernel weight damped by the color difference to the center pixel
				int j = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						int newih = clamp(ihStart + ih2, 0, maxHeight);
						int newiw = clamp(iwStart + iw2, 0, maxWidth);
						int newRed_ = (previous[newih * this.width + newiw] >> 16 & 0xff) - tmpRedSum;
						int newGreen_ = (previous[newih * this.width + newiw] >> 8 & 0xff) - tmpGreenSum;
						int newBlue_ = (previous[newih * this.width + newiw] & 0xff) - tmpBlueSum;
						int newRed_sq = newRed_ * newRed_;
						int newGreen_sq = newGreen_ * newGreen_;
						int newBlue_sq = newBlue_ * newBlue_;
						tmpR[j] = Math.exp(sigma * newRed_sq) * dArrayR[j];
						tmpG[j] = Math.exp(sigma * newGreen_sq) * dArrayG[j];
						tmpB[j] = Math.exp(sigma * newBlue_sq) * dArrayB[j];
						weightR += tmpR[j];
						weightG += tmpG[j];
						weightB += tmpB[j];
						j++;
					}
				}
				// Second walk over the same window: the totals from the first walk are now known,
				// so each contribution can be divided by its channel's total.
				j = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						int newih = clamp(ihStart + ih2, 0, maxHeight);
						int newiw = clamp(iwStart + iw2, 0, maxWidth);
						newRed += tmpR[j] * (previous[newih * this.width + newiw] >> 16 & 0xff) / weightR;
						newGreen += tmpG[j] * (previous[newih * this.width + newiw] >> 8 & 0xff) / weightG;
						newBlue += tmpB[j] * (previous[newih * this.width + newiw] & 0xff) / weightB;
						j++;
					}
				}
				int red = clamp((int) Math.round(newRed), 0, 255);
				int green = clamp((int) Math.round(newGreen), 0, 255);
				int blue = clamp((int) Math.round(newBlue), 0, 255);
				this.pixels[i] = (previous[i] & 0xff000000) | (red << 16 | green << 8 | blue);
				i++;
			} // for ( iw
		} // for ( ih
		System.gc();
		return true;
	}

	/**
	 * Each pixel becomes the window pixel whose key lands at a chosen position when the window
	 * keys are sorted ascending; a key is the cell's red, green and blue weighted by the three
	 * kernels in 16.16 fixed point. channels gives the position: for a 3x3 window 0 picks the
	 * lowest key, 4 the median and 8 the highest. The output is a whole original pixel, alpha
	 * included.
	 */
	public final boolean rankFilter(final ImageProcessor processor, int channels) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isKernelSet())
			return false;
		int[] previous = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++)
			previous[i] = this.pixels[i];
		int kernelSize = processor.getKernelWidth() * processor.getKernelHeight();
		int halfkw = processor.getKernelWidth() / 2;
		int halfkh = processor.getKernelHeight() / 2;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		double[] dArrayR = processor.getKernelR();
		double[] dArrayG = processor.getKernelG();
		double[] dArrayB = processor.getKernelB();
		int[] weightR = new int[kernelSize];
		int[] weightG = new int[kernelSize];
		int[] weightB = new int[kernelSize];
		for (int k = 0; k < kernelSize; k++) {
			weightR[k] = (int) (dArrayR[k] * 65536.0);
			weightG[k] = (int) (dArrayG[k] * 65536.0);
			weightB[k] = (int) (dArrayB[k] * 65536.0);
		}
		int[] keys = new int[kernelSize];
		int[] mode = new int[kernelSize];
		// Clamping keeps order[rank] inside the window for any argument.
		int rank = clamp(channels, 0, kernelSize - 1);
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - halfkw;
				int ihStart = ih - halfkh;
				int mnY = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						mode[mnY] = previous[clamp(ihStart + ih2, 0, maxHeight) * this.width
								+ clamp(iwStart + iw2, 0, maxWidth)];
						keys[mnY] = weightR[mnY] * (mode[mnY] >> 16 & 0xff) + weightG[mnY] * (mode[mnY] >> 8 & 0xff)
								+ weightB[mnY] * (mode[mnY] & 0xff) - (weightR[mnY] == 0 ? 1 : 0); // zero-weight cells sort lowest
						mnY++;
					}
				}
				// quicksort of the keys with an explicit stack, tracking original positions
				int[] order = new int[keys.length];
				int top = 1;
				int[] lowStack = new int[33];
				int[] highStack = new int[33];
				lowStack[0] = 0;
				highStack[0] = keys.length - 1;
				for (int k = 0; k < keys.length; k++)
					order[k] = k;
				// Each popped range is partitioned around its middle key, Hoare style, and both
				// non-empty sides are pushed back until every range is sorted.
				while (top-- > 0) {
					int low = lowStack[top];
					int high = highStack[top];
					int left = low;
					int right = high;
					// Addition binds tighter than the shift, so this is the midpoint (low + high)
					// >> 1.
					int pivot = keys[low + high >> 1];
					while (true) {
						while (keys[left] < pivot)
							left++;
						while (keys[right] > pivot)
							right--;
						if (left <= right) {
							int swap = keys[left];
							keys[left] = keys[right];
							keys[right] = swap;
							swap = order[left];
							order[left] = order[right];
							order[right] = swap;
							left++;
							right--;
						}
						if (left > right) {
							if (low < right) {
								lowStack[top] = low;
								highStack[top] = right;
								top++;
							}
							if (left < high) {
								lowStack[top] = left;
								highStack[top] = high;
								top++;
							}
							break;
						}
					}
				}
				this.pixels[i] = mode[order[rank]];
				i++;
			}
		}
		System.gc();
		return true;
	}

	/**
	 * Mode filter: each pixel becomes the most frequent window color, colors being compared after
	 * ANDing every RGB channel with the low byte of channels, with alpha ignored. Example:
	 * channels 0xF0 treats 0x12 and 0x1F in a channel as equal. The output is the full original
	 * pixel at the winning position, alpha included.
	 */
	public final boolean convolveLevels(ImageProcessor processor, int channels) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isKernelSet())
			return false;
		int[] previous = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int curPixel = 0; curPixel < count; curPixel++)
			previous[curPixel] = this.pixels[curPixel];
		int kernelSize = processor.getKernelWidth() * processor.getKernelHeight();
		int halfkw = processor.getKernelWidth() / 2;
		int halfkh = processor.getKernelHeight() / 2;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		int[] mode32 = new int[kernelSize];
		int[] mode64 = new int[kernelSize];
		double[] dArray = processor.getKernelR();
		int[] kernelMaskInt = new int[kernelSize];
		for (int i = 0; i < kernelSize; i++)
			kernelMaskInt[i] = (int) Math.round(dArray[i]);
		int newih;
		int newiw;
		int index = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - halfkw;
				int ihStart = ih - halfkh;
				int mnY = 0;
				for (int ih2 = 0; ih2 < processor.getKernelHeight(); ih2++) {
					for (int iw2 = 0; iw2 < processor.getKernelWidth(); iw2++) {
						newih = clamp(ihStart + ih2, 0, maxHeight);
						newiw = clamp(iwStart + iw2, 0, maxWidth);
						mode64[mnY] = previous[newih * this.width + newiw];
						// negative kernel cells are left out of the vote
						if (kernelMaskInt[mnY] < 0) {
							// -1 can never equal a masked color, which fits in 24 bits, so
							// excluded cells never match.
							mode32[mnY] = -1;
						} else {
							int red = (mode64[mnY] >> 16 & 0xff & channels) << 16;
							int green = (mode64[mnY] >> 8 & 0xff & channels) << 8;
							int blue = mode64[mnY] & 0xff & channels;
							mode32[mnY] = red | green | blue;
						}
						mnY++;
					}
				}
				// hits[p2] gets one count for each position p1 at or before it with the same
				// masked color, so the last occurrence of a color carries its full count. Example:
				// window A, B, A gives hits 1, 1, 2, so position 2 wins. The strict > keeps the
				// first position reaching the top count; if every cell is excluded, position 0 is
				// used.
				int vi = 0;
				int[] hits = new int[mode32.length];
				for (int p1 = 0; p1 < mode32.length; p1++) {
					if (mode32[p1] != -1) {
						for (int p2 = p1; p2 < mode32.length; p2++) {
							if (mode32[p2] == mode32[p1])
								hits[p2]++;
						}
					}
				}
				int hit = 0;
				for (int p1 = 0; p1 < mode32.length; p1++) {
					if (hits[p1] > hit) {
						hit = hits[p1];
						vi = p1;
					}
				}
				this.pixels[index] = mode64[vi];
				index++;
			} // for ( iw
		} // for ( ih
		System.gc();
		return true;
	}

	/**
	 * Converts each pixel to integer HSV, passes the components through the processor's tables and
	 * converts back. Hue is in degrees 0 to 359 and indexes getHueMap, which needs 360 entries;
	 * saturation and value are 0 to 255. Grey pixels only pass through the value table, and alpha
	 * is kept. Example with identity tables: (200, 100, 50) gives h 20, s 192, v 200 and comes
	 * back as (200, 99, 49).
	 */
	public final boolean applyHsvCurves(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isHsvEnabled())
			return false;
		int h = 0;
		int s = 0;
		int v = 0;
		int p = 0, q = 0, t = 0, r2 = 0, g2 = 0, b2 = 0;
		int ip = 0;
		int count = this.width * this.height;
		int[] hue = processor.getHueMap();
		int[] saturation = processor.getSaturationLut();
		int[] value = processor.getValueLut();
		for (int index = 0; index < count; index++) {
			int r = this.pixels[index] >> 16 & 0xff;
			int g = this.pixels[index] >> 8 & 0xff;
			int b = this.pixels[index] & 0xFF;
			int max = Math.max(Math.max(r, g), b);
			int min = Math.min(Math.min(r, g), b);
			v = max;
			s = max - min;
			if (s == 0) {
				r2 = g2 = b2 = value[v];
				ip = this.pixels[index] & 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
				this.pixels[index] = ip;
				continue;
			}
			// 60 * difference / chroma in 10-bit fixed point, with +512 before >> 10 rounding.
			// Example: (200, 100, 50) gives (50 * 60 << 10) / 150 = 20480, then (20480 + 512) >>
			// 10 = 20.
			if (max == r)
				h = ((g - b) * 60 << 10) / s + 512 >> 10;
			else if (max == g) {
				h = ((b - r) * 60 << 10) / s + 512 >> 10;
				h += 120;
			} else {
				h = ((r - g) * 60 << 10) / s + 512 >> 10;
				h += 240;
			}
			// Chroma scaled by 256 / v; a color whose smallest channel is 0 gives exactly 256,
			// which the clamp turns into 255.
			s = clamp((s << 8) / v, 0, 255);

			// Hue differences can be negative and Java's % keeps the sign, so negatives are lifted
			// by 360.
			h %= 360;
			h = h < 0 ? 360 + h : h;
			h = hue[h];
			s = saturation[s];
			v = value[v];
			if (s == 0) {
				r2 = g2 = b2 = v;
				ip = this.pixels[index] & 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
				this.pixels[index] = ip;
				continue;
			}
			// h_60 is the 60-degree sector and h_60f the position inside it in 1/1024 steps; p, q
			// and t are v scaled by (1 - s), (1 - s*f) and (1 - s*(1 - f)) with 8-bit rounding.
			// Example: h 20 gives h_60f = 20480 / 60 = 341.
			int h_60 = h / 60;
			int h_60f = ((h - (h_60 * 60)) << 10) / 60;

			p = (v * (0xFF - s) + 0x80) >> 8;
			q = (v * (0xFF - (s * (h_60f) + 0x200 >>10)) + 0x80) >> 8;
			t = (v * (0xFF - (s * (0x400 - h_60f) + 0x200 >> 10)) + 0x80) >> 8;
			// Each sector assigns v, p, q and t to red, green and blue; hues of 300 and above fall
			// to the default branch.
			switch (h_60) {
			case 0:
				r2 = v;
				g2 = t;
				b2 = p;
				break;
			case 1:
				r2 = q;
				g2 = v;
				b2 = p;
				break;
			case 2:
				r2 = p;
				g2 = v;
				b2 = t;
				break;
			case 3:
				r2 = p;
				g2 = q;
				b2 = v;
				break;
			case 4:
				r2 = t;
				g2 = p;
				b2 = v;
				break;
			default:
				r2 = v;
				g2 = p;
				b2 = q;
				break;
			}
			p = this.pixels[index] & 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
			this.pixels[index] = p;
		}
		return true;
	}

	/**
	 * Converts each pixel to integer HLS, passes the components through the processor's tables and
	 * converts back. Lightness is (max + min) >> 1 and saturation is chroma over max + min, or
	 * over 510 - max - min above lightness 128, rounded. Grey pixels only pass through the
	 * lightness table, and alpha is kept. Example with identity tables: (200, 100, 50) gives h 20,
	 * l 125, s 153 and comes back unchanged.
	 */
	public final boolean applyHlsCurves(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;

		if (!processor.isHslEnabled())
			return false;
		int h = 0, s = 0, l = 0;
		int p = 0, q = 0, r2 = 0, g2 = 0, b2 = 0;
		int ip = 0;
		int count = this.width * this.height;
		int[] hue = processor.getHueMap();
		int[] lightness = processor.getLightnessLut();
		int[] saturation = processor.getSaturationLut();

		for (int index = 0; index < count; index++) {
			int r = (this.pixels[index] >> 16 & 0xff);
			int g = (this.pixels[index] >> 8 & 0xff);
			int b = (this.pixels[index] & 0xff);
			int max = Math.max(Math.max(r, g), b);
			int min = Math.min(Math.min(r, g), b);
			l = (max + min) >> 1;
			s = max - min;
			if (s == 0) {
				r2 = g2 = b2 = lightness[l];
				ip = this.pixels[index] & 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
				this.pixels[index] = ip;
				continue;
			}
			if (max == r)
				h = ((g - b) * 60 << 10) / (s) + 512 >> 10;
			else if (max == g) {
				h = ((b - r) * 60 << 10) / (s) + 512 >> 10;
				h += 120;
			} else {
				h = ((r - g) * 60 << 10) / (s) + 512 >> 10;
				h += 240;
			}
			h %= 360;
			h = h < 0 ? 360 + h : h;
			// Both divisors are at least 1 here: chroma is nonzero, so max exceeds min, max + min
			// is positive and 510 - max - min is too.
			if (l <= 128)
				s = (s * 255 + l) / (max + min);
			else
				s = (s * 255 + ((255 * 2 - max - min) >> 1))
						/ (255 * 2 - max - min);
			h = hue[h];
			l = lightness[l];
			s = saturation[s];

			if (s == 0) {
				r2 = g2 = b2 = l;
				ip = this.pixels[index] & 0xff000000
						| (r2 << 16) | (g2 << 8) | b2;
				this.pixels[index] = ip;
				continue;
			}
			// q and p are the upper and lower channel bounds; for table values from 0 to 255 p
			// never falls below 0, so only the upper bound needs clamping at the end. Example: l
			// 125 and s 153 give q = 125 * 408 / 255 = 200 and p = 50.
			if (l <= 128)
				q = (l * (255 + s)) / 255;
			else
				q = l + s - (l * s) / 255;
			p = 2 * l - q;
			// Each channel uses the same piecewise ramp on its own hue: green on h, red on h + 120
			// and blue on h - 120, wrapped into 0 to 359. Example: with p 50, q 200 and h 20,
			// green is 50 + 150 * 20 / 60 = 100, red (hue 140) is 200 and blue (hue 260) is 50.
			if (h < 180)
				if (h < 60)
					g2 = p + (q - p) * h / 60;
				else
					g2 = q;
			else if (h < 240)
				g2 = p + (q - p) * (240 - h) / 60;
			else
				g2 = p;
			h += 120;
			if (h >= 360)
				h -= 360;
			if (h < 180)
				if (h < 60)
					r2 = p + (q - p) * h / 60;
				else
					r2 = q;
			else if (h < 240)
				r2 = p + (q - p) * (240 - h) / 60;
			else
				r2 = p;
			h -= 240;
			if (h < 0)
				h += 360;
			if (h < 180)
				if (h < 60)
					b2 = p + (q - p) * h / 60;
				else
					b2 = q;
			else if (h < 240)
				b2 = p + (q - p) * (240 - h) / 60;
			else
				b2 = p;
			if (r2 > 255)
				r2 = 255;
			if (g2 > 255)
				g2 = 255;
			if (b2 > 255)
				b2 = 255;
			p = this.pixels[index] & 0xff000000 | (r2 << 16) | (g2 << 8) | b2;
			this.pixels[index] = p;
		}
		return true;
	}

	/**
	 * Sets each pixel's red, green and blue to its largest channel, keeping alpha. Example: (200,
	 * 100, 50) becomes (200, 200, 200).
	 */
	public final boolean toGrayscale() {
		if (!this.valid)
			return false;
		int count = this.width * this.height;
		int curDepth = 0;
		int rC = 0, gC = 0, bC = 0;
		for (int ih = 0, m = 0; ih < count; ih++) {
			rC = this.pixels[ih] >> 16 & 0xFF;
			gC = this.pixels[ih] >> 8 & 0xFF;
			bC = this.pixels[ih] & 0xFF;
			m = Math.max(Math.max(rC, gC), bC);
			curDepth = this.pixels[ih];
			curDepth &= 0xFF000000;
			curDepth |= m << 16 | m << 8 | m;
			this.pixels[ih] = curDepth;
		}
		return true;
	}

	/** Keeps hue and saturation and takes the value (HSV) from the other image's blue channel. */
	public final boolean setValueFrom(ArgbImage image) {
		// Hue comes from this pixel, the new value v is the other image's blue channel at the same
		// index, and saturation is this pixel's chroma scaled by 256 / new v. Example: (200, 100,
		// 50) with new v 100 gives s = 38400 / 100 = 384, clamped to 255. Grey pixels take v in
		// all channels. The other image must be valid and hold at least as many pixels.
		if (!this.valid)
			return false;
		int[] p = image.copyPixels();
		int count = this.width * this.height;
		int h = 0, s = 0, v = 0;
		int rC = 0, gC = 0, bC = 0;
		for (int index = 0; index < count; index++) {
			rC = this.pixels[index] >> 16 & 0xff;
			gC = this.pixels[index] >> 8 & 0xff;
			bC = this.pixels[index] & 0xff;
			v = p[index] & 0xff;
			int max = Math.max(Math.max(rC, gC), bC);
			int min = Math.min(Math.min(rC, gC), bC);
			s = max - min;
			if (s == 0) {
				rC = gC = bC = v;
				this.pixels[index] = this.pixels[index] & 0xff000000 | (rC << 16) | (gC << 8) | bC;
				continue;
			}
			if (max == rC)
				h = ((gC - bC) * 60 << 10) / s + 512 >> 10;
			else if (max == gC) {
				h = ((bC - rC) * 60 << 10) / s + 512 >> 10;
				h += 120;
			} else {
				h = ((rC - gC) * 60 << 10) / s + 512 >> 10;
				h += 240;
			}
			// A new value of 0 is raised to 1 so the division below never divides by zero.
			if (v == 0)
				v = 1;
			s = clamp((s << 8) / v, 0, 255);

			h %= 360;
			h = h < 0 ? 360 + h : h;
			if (s == 0) {
				gC = bC = rC = v;
				this.pixels[index] = this.pixels[index] & 0xff000000| (rC << 16) | (gC << 8) | bC;
				continue;
			}
			int h_60 = h / 60;
			int h_60f = ((h - (h_60 * 60)) << 10) / 60;
			int p1 = (v * (0xFF - s) + 0x80) >> 8;
			int q = (v * (0xFF - (s * (h_60f) + 0x200 >> 10)) + 0x80) >> 8;
			int t = (v * (0xFF - (s * (0x400 - h_60f) + 0x200 >> 10)) + 0x80) >> 8;
			switch (h_60) {
			case 0:
				rC = v;
				gC = t;
				bC = p1;
				break;
			case 1:
				rC = q;
				gC = v;
				bC = p1;
				break;
			case 2:
				rC = p1;
				gC = v;
				bC = t;
				break;
			case 3:
				rC = p1;
				gC = q;
				bC = v;
				break;
			case 4:
				rC = t;
				gC = p1;
				bC = v;
				break;
			default:
				rC = v;
				gC = p1;
				bC = q;
				break;
			}
			this.pixels[index] = this.pixels[index] & 0xff000000 | (rC << 16) | (gC << 8) | bC;
		}
		return true;
	}

	/** Kuwahara filter: each pixel takes the mean of the least varying of its four quadrants. */
	public final boolean kuwaharaFilter(int kernelWidth, int kernelHeight, int inPlace) {
		// The pixel is a corner of every window: quadrant 0 extends up and left, 1 up and right, 2
		// down and left, 3 down and right, each kernelWidth by kernelHeight. Edge reads clamp to
		// the border, and alpha comes from the source pixel.
		if (!this.valid)
			return false;
		int[] source;
		// With inPlace 0 the filter reads a snapshot; otherwise it reads the array it writes, so
		// pixels above and to the left are already filtered when later windows read them.
		if (inPlace == 0) {
			int count = this.width * this.height;
			source = new int[this.width * this.height];
			for (int i = 0; i < count; i++)
				source[i] = this.pixels[i];
		} else {
			source = this.pixels;
		}
		int index = 0;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		int offsetX = kernelWidth - 1;
		int offsetY = kernelHeight - 1;
		int area = kernelWidth * kernelHeight;
		int[] reds = new int[area];
		int[] greens = new int[area];
		int[] blues = new int[area];
		int[] variance = new int[4];
		int[] mean = new int[4];
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				for (int quadrant = 0; quadrant < 4; quadrant++) {
					int iwStart;
					int ihStart;
					if (quadrant == 0) {
						iwStart = iw - offsetX;
						ihStart = ih - offsetY;
					} else if (quadrant == 1) {
						iwStart = iw;
						ihStart = ih - offsetY;
					} else if (quadrant == 2) {
						iwStart = iw - offsetX;
						ihStart = ih;
					} else {
						iwStart = iw;
						ihStart = ih;
					}
					int k = 0;
					int sumR = 0;
					int sumG = 0;
					int sumB = 0;
					for (int ih2 = 0; ih2 < kernelHeight; ih2++) {
						for (int iw2 = 0; iw2 < kernelWidth; iw2++) {
							int p = source[clamp(ihStart + ih2, 0, maxHeight) * this.width
									+ clamp(iwStart + iw2, 0, maxWidth)];
							reds[k] = p >> 16 & 0xff;
							greens[k] = p >> 8 & 0xff;
							blues[k] = p & 0xff;
							sumR += reds[k];
							sumG += greens[k];
							sumB += blues[k];
							k++;
						}
					}
					// Integer means truncate; variance is the raw sum of squared differences over
					// all three channels, comparable between quadrants because each covers the
					// same area.
					int avgR = sumR / area;
					int avgG = sumG / area;
					int avgB = sumB / area;
					mean[quadrant] = avgR << 16 | avgG << 8 | avgB;
					variance[quadrant] = 0;
					for (int j = 0; j < area; j++) {
						int dr = avgR - reds[j];
						int dg = avgG - greens[j];
						int db = avgB - blues[j];
						variance[quadrant] += dr * dr + dg * dg + db * db;
					}
				}
				// Ties fall through to the later quadrant: with all four variances equal the pixel
				// takes quadrant 3's mean. The mask ~0xffffff keeps the source alpha.
				if (variance[0] < variance[1] & variance[0] < variance[2] & variance[0] < variance[3]) {
					this.pixels[index] = source[index] & ~0xffffff | mean[0];
				} else if (variance[1] < variance[2] & variance[1] < variance[3]) {
					this.pixels[index] = source[index] & ~0xffffff | mean[1];
				} else if (variance[2] < variance[3]) {
					this.pixels[index] = source[index] & ~0xffffff | mean[2];
				} else {
					this.pixels[index] = source[index] & ~0xffffff | mean[3];
				}
				index++;
			}
		}
		System.gc();
		return true;
	}

	/** Replaces each pixel by the mean of the least varying of nine regions in its 5x5 neighbourhood. */
	public final boolean applyDefaultFilter() {
		// Needs both dimensions above 8; smaller images return false unchanged. The image is
		// copied into a buffer with a two-pixel border on every side, so every 5x5 window lies
		// inside it.
		if (!this.valid)
			return false;
		if (this.width > 8 && this.height > 8) {
			int paddedWidth = this.width + 4;
			int paddedHeight = this.height + 4;
			int[] padded = new int[paddedWidth * paddedHeight];
			// Window cells are numbered in row order, so cell 12 is the pixel itself; every region
			// below contains it.
			int[] block = new int[25];
			// cell indices into the 5x5 block, one row per region
			int[][] regions = {
					{0, 1, 5, 6, 7, 11, 12},
					{1, 2, 3, 6, 7, 8, 12},
					{3, 4, 7, 8, 9, 12, 13},
					{8, 9, 12, 13, 14, 18, 19},
					{12, 13, 17, 18, 19, 23, 24},
					{12, 16, 17, 18, 21, 22, 23},
					{11, 12, 15, 16, 17, 20, 21},
					{5, 6, 10, 11, 12, 15, 16},
					{6, 7, 8, 11, 12, 13, 16, 17, 18}};
			// Sized for the largest region, which has nine cells.
			int[] reds = new int[16];
			int[] greens = new int[16];
			int[] blues = new int[16];
			int[] variance = new int[regions.length];
			int[] mean = new int[regions.length];
			// The image goes into the interior, shifted by two in both directions, before the
			// border passes read from it.
			for (int ih = 0; ih < this.height; ih++)
				for (int iw = 0; iw < this.width; iw++)
					padded[(ih + 2) * paddedWidth + iw + 2] = this.pixels[ih * this.width + iw];
			// Rows are filled first: each new row copies the row two above (or two below), so the
			// two edge rows repeat as a two-row band. The column passes then run over the full
			// padded height, which also fills the corners.
			for (int ih = paddedHeight - 2; ih < paddedHeight; ih++)
				for (int iw = 0; iw < paddedWidth; iw++)
					padded[ih * paddedWidth + iw] = padded[(ih - 2) * paddedWidth + iw];
			for (int ih = 0; ih < 2; ih++)
				for (int iw = 0; iw < paddedWidth; iw++)
					padded[ih * paddedWidth + iw] = padded[(ih + 2) * paddedWidth + iw];
			for (int ih = 0; ih < paddedHeight; ih++)
				for (int iw = paddedWidth - 2; iw < paddedWidth; iw++)
					padded[ih * paddedWidth + iw] = padded[ih * paddedWidth + iw - 2];
			for (int ih = 0; ih < paddedHeight; ih++)
				for (int iw = 0; iw < 2; iw++)
					padded[ih * paddedWidth + iw] = padded[ih * paddedWidth + iw + 2];
			// Interior positions of the buffer only, so (ih - 2, iw - 2) is the image pixel being
			// written.
			for (int ih = 2; ih < paddedHeight - 2; ih++) {
				for (int iw = 2; iw < paddedWidth - 2; iw++) {
					int k = 0;
					for (int by = 0; by < 5; by++)
						for (int bx = 0; bx < 5; bx++)
							block[k++] = padded[(ih - 2 + by) * paddedWidth + iw - 2 + bx];
					for (int r = 0; r < regions.length; r++) {
						int sumR = 0;
						int sumG = 0;
						int sumB = 0;
						for (int j = 0; j < regions[r].length; j++) {
							int p = block[regions[r][j]];
							reds[j] = p >> 16 & 0xff;
							greens[j] = p >> 8 & 0xff;
							blues[j] = p & 0xff;
							sumR += reds[j];
							sumG += greens[j];
							sumB += blues[j];
						}
						int avgR = sumR / regions[r].length;
						int avgG = sumG / regions[r].length;
						int avgB = sumB / regions[r].length;
						mean[r] = avgR << 16 | avgG << 8 | avgB;
						variance[r] = 0;
						for (int j = 0; j < regions[r].length; j++) {
							int dr = avgR - reds[j];
							int dg = avgG - greens[j];
							int db = avgB - blues[j];
							variance[r] += dr * dr + dg * dg + db * db;
						}
					}
					// Starts above any reachable variance, at most 9 * 3 * 255^2 = 1,755,675, so
					// some region is always chosen; ties keep the lowest index.
					int minVariance = 10000000;
					int best = 0;
					for (int r = 0; r < variance.length; r++) {
						if (minVariance > variance[r]) {
							minVariance = variance[r];
							best = r;
						}
					}
					// The output keeps the center pixel's alpha.
					this.pixels[(ih - 2) * this.width + iw - 2] = padded[ih * paddedWidth + iw] & ~0xffffff | mean[best];
				}
			}
			System.gc();
			return true;
		}
		return false;
	}

	/**
	 * Replaces each pixel's RGB by the nearest entry of getGrayPalette by squared RGB distance,
	 * keeping alpha; ties keep the lower index. Entries are shifted unmasked and ORed into the
	 * alpha, so they are expected to carry 0 in their top byte, as those from buildPalette do.
	 */
	public final boolean applyPalette(ImageProcessor processor) {
		int i;
		if (!this.valid)
			return false;
		if (processor.getGrayPalette() == null)
			return false;
		int[] palette = processor.getGrayPalette();
		int count = this.width * this.height;
		for (i = 0; i < count; i++) {
			int ir = this.pixels[i] >> 16 & 255;
			int ig = this.pixels[i] >> 8 & 255;
			int ib = this.pixels[i] & 255;
			int indexI = 0;
			// The starting bound exceeds the largest possible distance 3 * 255^2 = 195,075, so the
			// first entry is always accepted.
			int dist = 0, minDist = 0x00FFFFFF;
			for (int p = 0; p < palette.length; p++) {
				int r = ir - (palette[p] >> 16);
				int g = ig - (palette[p] >> 8 & 0xFF);
				int b = ib - (palette[p] &  0xFF);
				dist = r * r + g * g + b * b;
				if (dist < minDist) {
					minDist = dist;
					indexI = p;
				}
			}
			this.pixels[i] = this.pixels[i] & 0xff000000 | palette[indexI];
		}
		return true;
	}

	/**
	 * Ordered dithering between the two palette entries nearest each pixel: method 0 measures
	 * distance as the sum of absolute channel differences, any other value as the squared
	 * distance. The matrix cell at (x mod width, y mod height) of getBayerMatrix picks one of the
	 * two, choosing the nearer entry more often the nearer it is. Alpha is kept.
	 */
	public final boolean ditherWithPalette(ImageProcessor processor, ImageProcessor ditherBD, int method) {
		if (!this.valid)
			return false;
		if (processor.getGrayPalette() == null)
			return false;
		if (!ditherBD.isBayerSet())
			return false;
		int[] palette = processor.getGrayPalette();
		int[] bayer = ditherBD.getBayerMatrix();
		// bmax ends as the largest matrix value plus one, the number of threshold levels for a
		// matrix holding 0 to n-1.
		int bmax = 0;
		for (int i = 0; i < bayer.length; i++)
			if (bmax < bayer[i])
				bmax = bayer[i];
		bmax++;

		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int ir = this.pixels[i] >> 16 & 255, ig = this.pixels[i] >> 8 & 255, ib = this.pixels[i] & 255;
				// nearest (1) and second nearest (2) palette entries
				int i1 = 0, d1 = Integer.MAX_VALUE, r1 = 0, g1 = 0, b1 = 0;
				// d2 starts one below d1's start so every real distance is a candidate; with a
				// single palette entry i1 and i2 both stay 0, so either branch writes that entry.
				int i2 = 0, d2 = 2147483646, r2 = 0, g2 = 0, b2 = 0;
				for (int j = 0; j < palette.length; j++) {
					int pr = palette[j] >> 16;
					int pg = palette[j] >> 8 & 0xff;
					int pb = palette[j] & 0xff;
					int delr = ir - pr;
					int delg = ig - pg;
					int delb = ib - pb;
					int dist;
					if (method == 0)
						dist = Math.abs(delr) + Math.abs(delg) + Math.abs(delb);
					else
						dist = delr * delr + delg * delg + delb * delb;
					if (dist < d2) {
						if (dist < d1) {
							d2 = d1;
							i2 = i1;
							r2 = r1;
							g2 = g1;
							b2 = b1;
							d1 = dist;
							i1 = j;
							r1 = pr;
							g1 = pg;
							b1 = pb;
						} else {
							d2 = dist;
							i2 = j;
							r2 = pr;
							g2 = pg;
							b2 = pb;
						}
					}
				}
				// Clamping to at least 1 keeps the divisions defined when both distances are 0.
				int rangeVal = clamp(d1 + d2, 1, Integer.MAX_VALUE);
				// Compares weighted sums of the two entries' channels, green weighted most.
				// Example with a 4x4 matrix of 0 to 15 (bmax 16), d1 10 and d2 30: if entry 1 is
				// brighter, disC is 30 * 16 / 40 = 12 and cells up to 12 (13 of 16) take it;
				// otherwise disC is 4 and cells from 4 up (12 of 16) take it.
				if (r1 * 299 + g1 * 587 + b1 * 114 > r2 * 299 + g2 * 587 + b2 * 114) {
					int disC = d2 * bmax / rangeVal;
					if (bayer[ih % ditherBD.getBayerHeight() * ditherBD.getBayerWidth()
							+ iw % ditherBD.getBayerWidth()] <= disC)
						this.pixels[i] = (this.pixels[i] & 0xff000000) | palette[i1];
					else
						this.pixels[i] = (this.pixels[i] & 0xff000000) | palette[i2];
				} else {
					int disC = d1 * bmax / rangeVal;
					if (bayer[ih % ditherBD.getBayerHeight() * ditherBD.getBayerWidth()
							+ iw % ditherBD.getBayerWidth()] >= disC)
						this.pixels[i] = (this.pixels[i] & 0xff000000) | palette[i1];
					else
						this.pixels[i] = (this.pixels[i] & 0xff000000) | palette[i2];
				}
				i++;
			} // for ( iw
		} // for ( ih
		return true;
	}

	/**
	 * Error-diffusion dithering: pixels are quantised in row order to the nearest palette entry by
	 * squared distance, and the difference between the pixel's accumulated value and that entry is
	 * spread over later pixels by the processor's pattern weights. Alpha is kept.
	 */
	public final boolean errorDiffusionDither(ImageProcessor processor, ImageProcessor ditherDB) {
		if (!this.valid)
			return false;
		if (processor.getGrayPalette() == null)
			return false;
		if (!ditherDB.isPatternSet())
			return false;
		int[] palette = processor.getGrayPalette();
		int[] pattern = ditherDB.getPattern();
		// Working copies of the channels; they accumulate error and may leave the 0 to 255 range.
		int[] r = new int[this.width * this.height];
		int[] g = new int[this.width * this.height];
		int[] b = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++) {
			r[i] = this.pixels[i] >> 16 & 0xff;
			g[i] = this.pixels[i] >> 8 & 0xff;
			b[i] = this.pixels[i] & 0xff;
		}
		// Each weight is divided by this total, so the shares of one error add up to about the
		// whole error.
		int patternTotal = 0;
		for (int i = 0; i < pattern.length; i++)
			patternTotal += pattern[i];
		// Pixels with iw above this border do not pass on error, so the pattern never reaches past
		// the right edge. Example: width 100, pattern length 3 and step 1 give 98, whose farthest
		// target, column 98 + 2 - 1 = 99, is still inside.
		int xBorder = this.width - ditherDB.getPatternLength() + ditherDB.getPatternStep()
				% ditherDB.getPatternLength();
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int minDist = 16777215;
				int index = 0;
				for (int j = 0; j < palette.length; j++) {
					int cr = r[i] - (palette[j] >> 16);
					int cg = g[i] - (palette[j] >> 8 & 0xFF);
					int cb = b[i] - (palette[j] & 0xFF);
					int dist = cr * cr + cg * cg + cb * cb;
					if (dist < minDist) {
						minDist = dist;
						index = j;
					}
				}
				this.pixels[i] = this.pixels[i] & 0xff000000 | palette[index];
				i++;
				// i was already advanced, so i - 1 is the pixel just quantised.
				if (iw <= xBorder) {
					int errR = r[i - 1] - (palette[index] >> 16);
					int errG = g[i - 1] - (palette[index] >> 8 & 0xff);
					int errB = b[i - 1] - (palette[index] & 0xff);
					// The pattern is getPatternSpan() rows by getPatternLength() columns, with the
					// current pixel at column getPatternStep() of row 0. On row 0 the inner loop
					// jumps to that column, so cells left of the current pixel on its own row get
					// nothing; targets left of the image or below its last row are skipped.
					for (int pj = 0; pj < ditherDB.getPatternSpan(); pj++) {
						for (int pi = 0; pi < ditherDB.getPatternLength(); pi++) {
							if (pj == 0 && pi == 0) {
								pi = ditherDB.getPatternStep();
							}
							int _iw = iw + pi - ditherDB.getPatternStep();
							int _ih = ih + pj;
							if (_iw < 0 || _ih < 0 || _ih >= this.height)
								continue;
							int k = _ih * this.width + _iw;
							// Integer division truncates toward zero. Example: error 10 with
							// weight 7 of a total 16 adds 70 / 16 = 4.
							r[k] += errR * pattern[pj * ditherDB.getPatternLength() + pi] / patternTotal;
							g[k] += errG * pattern[pj * ditherDB.getPatternLength() + pi] / patternTotal;
							b[k] += errB * pattern[pj * ditherDB.getPatternLength() + pi] / patternTotal;
						}
					}
				}
			}
		}
		System.gc();
		return true;
	}

	/** Median cut over a 7-bit-per-channel histogram; the result goes to the processor's palette. */
	public final boolean buildPalette(ImageProcessor processor, int maxColors) {
		// Returns false, leaving the processor's palette untouched, when the image already has no
		// more than maxColors distinct colors. The box arrays hold 256 entries, so maxColors can
		// be at most 256. Boxes are split until there are maxColors of them or no box can be
		// split.
		if (!this.valid) {
			return false;
		}
		if (countColors() <= maxColors) {
			return false;
		}
		int[] palette = new int[maxColors];
		// 2^21 counters, one per 7-bit color packed as r << 14 | g << 7 | b. Example: (201, 100,
		// 51) halves to (100, 50, 25), index 1,644,825.
		int[] colorSieve = new int[0x200000];
		int[] centroidCount = new int[0x100];
		int[][] boxMax = new int[3][0x100];
		int[][] boxMin = new int[3][0x100];
		int numUniques = 0;
		centroidCount[0] = this.width * this.height;
		for (int ih = 0; ih < centroidCount[0]; ih++) {
			colorSieve[(this.pixels[ih] >> 16 & 0xFF) >> 1 << 14 | (this.pixels[ih] >> 8 & 0xFF) >> 1 << 7
					| (this.pixels[ih] & 0xFF) >> 1]++;
		}
		for (int cc = 0; cc < 3; cc++) {
			boxMin[cc][0] = 0;
			boxMax[cc][0] = 127;
		}
		// Box 0 covers the whole cube and holds every pixel.
		numUniques++;
		int curCM = 1;
		while (numUniques < maxColors) {
			// A (box with the largest volume)
			int curMAX = 0;
			int curCluster = 0;
			// Volume is the product of side lengths, so a box flat on any axis has volume 0 and
			// loses to any box with depth on all three.
			for (int cc = 0; cc < curCM; ++cc) {
				int volume = (boxMax[0][cc] - boxMin[0][cc]) * (boxMax[1][cc] - boxMin[1][cc])
						* (boxMax[2][cc] - boxMin[2][cc]);
				if (curMAX < volume) {
					curMAX = volume;
					curCluster = cc;
				}
			}
			// B (Which is the longest axis)
			int longest = 0;
			int axis = 0;
			// Green is taken first and red or blue replace it only when strictly longer, so ties
			// go to green, then red.
			int span = boxMax[1][curCluster] - boxMin[1][curCluster];
			if (span > 0) {
				longest = span;
				axis = 1;
			}
			for (int cc = 0; cc < 3; cc += 2) {
				span = boxMax[cc][curCluster] - boxMin[cc][curCluster];
				if (longest < span) {
					longest = span;
					axis = cc;
				}
			}
			// C (Split box)
			if (longest == 0)
				break;
			// The parent keeps min to split on the chosen axis and the new box at index curCM gets
			// split + 1 to max. Example: a red range 0 to 127 splits into 0 to 63 and 64 to 127.
			int split = boxMin[axis][curCluster] + (longest >> 1);
			if (split == boxMax[axis][curCluster]) {
				boxMin[axis][curCM] = split;
				boxMax[axis][curCM] = boxMax[axis][curCluster];
				boxMax[axis][curCluster] = split - 1;
			} else {
				boxMin[axis][curCM] = split + 1;
				boxMax[axis][curCM] = boxMax[axis][curCluster];
				boxMax[axis][curCluster] = split;
			}
			for (int cc = 0; cc < 3; ++cc) {
				if (cc == axis)
					continue;
				boxMin[cc][curCM] = boxMin[cc][curCluster];
				boxMax[cc][curCM] = boxMax[cc][curCluster];
			}
			// D (Recompute boxes)
			centroidCount[curCM] = 0;
			for (int cr = boxMin[0][curCM]; cr <= boxMax[0][curCM]; ++cr) {
				for (int cg = boxMin[1][curCM]; cg <= boxMax[1][curCM]; ++cg) {
					for (int cb = boxMin[2][curCM]; cb <= boxMax[2][curCM]; ++cb) {
						centroidCount[curCM] += colorSieve[cr << 14 | cg << 7 | cb];
					}
				}
			}
			// An empty half is discarded: if the parent lost everything, it takes over the new
			// box's range and count; if the new box is empty, the parent keeps its smaller range.
			// Either way curCM is not advanced and the slot is reused.
			centroidCount[curCluster] -= centroidCount[curCM];
			if (centroidCount[curCluster] == 0) {
				centroidCount[curCluster] = centroidCount[curCM];
				// Restore the box.
				for (int cc = 0; cc < 3; ++cc) {
					boxMin[cc][curCluster] = boxMin[cc][curCM];
					boxMax[cc][curCluster] = boxMax[cc][curCM];
				}
			} else if (centroidCount[curCM] != 0) {
				// New box is formed.
				++curCM;
				++numUniques;
			}
		}
		// Calculate centroids.
		for (int cc = 0; cc < numUniques; ++cc) {
			// Coordinates are doubled back to the 8-bit scale, so centroids average even channel
			// values; entry alpha stays 0.
			int sumR = 0;
			int sumG = 0;
			int sumB = 0;
			for (int cr = boxMin[0][cc]; cr <= boxMax[0][cc]; ++cr) {
				for (int cg = boxMin[1][cc]; cg <= boxMax[1][cc]; ++cg) {
					for (int cb = boxMin[2][cc]; cb <= boxMax[2][cc]; ++cb) {
						int n = colorSieve[cr << 14 | cg << 7 | cb];
						sumR += n * (cr << 1);
						sumG += n * (cg << 1);
						sumB += n * (cb << 1);
					}
				}
			}
			// Every kept box has a nonzero count, because an empty half is never kept, so these
			// divisions are defined.
			double rr = (double) sumR / centroidCount[cc];
			double gg = (double) sumG / centroidCount[cc];
			double bb = (double) sumB / centroidCount[cc];
			palette[cc] = clamp((int) Math.round(rr), 0, 255) << 16 | clamp((int) Math.round(gg), 0, 255) << 8
					| clamp((int) Math.round(bb), 0, 255);
		}
		for (int cc = 0; cc < 3; ++cc) {
			boxMin[cc] = null;
			boxMax[cc] = null;
		}
		processor.setGrayPalette(palette);
		System.gc();
		return true;
	}

	/** Thinning of a two-colored image by repeated hit-or-miss matching; 2 in an element is a don't-care cell. */
	public final boolean applyBinaryOp(ImageProcessor processor) {
		// Pixels with nonzero RGB form the foreground and black the background; the image must
		// have exactly two distinct RGB colors, otherwise the method returns false unchanged. At
		// the end the foreground is written white and the background black, alpha kept.
		if (!this.valid | !processor.isThinningSet())
			return false;
		if (countColors() != 2)
			return false;
		int[] previous = new int[this.width * this.height];
		int[] mask = new int[this.width * this.height];
		int count = this.width * this.height;
		int[][][][] elements = processor.getThinningElements();
		int[] order = processor.getThinningOrder();
		for (int i = 0; i < count; i++) {
			if ((this.pixels[i] & 0xffffff) != 0)
				mask[i] = 255;
		}
		boolean changed = true;
		boolean mismatch = false;
		// Repeats full passes until one removes nothing. Each pass runs one sub-pass per entry of
		// getThinningOrder(), using the element set with the same index, and each sub-pass matches
		// against a snapshot so pixels removed in it do not change its other matches.
		while (changed) {
			changed = false;
			for (int set = 0; set < order.length; set++) {
				for (int i = 0; i < count; i++)
					previous[i] = mask[i];
				for (int ih = 0; ih < this.height; ih++) {
					for (int iw = 0; iw < this.width; iw++) {
						if (previous[ih * this.width + iw] != 0) {
							// A foreground pixel is removed when any element of the set matches
							// its 3x3 neighbourhood, element cell (1, 1) lying on the pixel. Cells
							// other than 2 must equal the mask value, 0 or 255; cells falling
							// outside the image always count as matching.
							for (int e = 0; e < elements[set].length; e++) {
								mismatch = false;
								for (int ey = 0; ey < elements[set][e].length; ey++) {
									for (int ex = 0; ex < elements[set][e][ey].length; ex++) {
										if (elements[set][e][ey][ex] != 2) {
											int nx = iw - 1 + ex;
											int ny = ih - 1 + ey;
											if (!(nx < 0 | nx >= this.width | ny < 0 | ny >= this.height)
													&& previous[ny * this.width + nx] != elements[set][e][ey][ex]) {
												mismatch = true;
												break;
											}
										}
									}
									if (mismatch)
										break;
								}
								if (!mismatch)
									break;
							}
							if (!mismatch) {
								mask[ih * this.width + iw] = 0;
								changed = true;
							}
						}
					}
				}
			}
		}
		for (int i = 0; i < count; i++) {
			if (mask[i] == 0) {
				this.pixels[i] &= ~0xffffff;
			} else {
				this.pixels[i] &= ~0xffffff;
				this.pixels[i] |= 0xffffff;
			}
		}
		System.gc();
		return true;
	}

	/**
	 * Multiplies each pixel's (a, r, g, b) by a 4x4 row-major matrix in 16.16 fixed point: row 0
	 * gives the new alpha, rows 1 to 3 red, green and blue. The +32768 rounds half up before >>
	 * 16, and results are clamped. Example: the identity gives 65536 * a + 32768, which shifts
	 * back to a. Each row's absolute coefficients must total under about 128 to keep the sums
	 * within int range.
	 */
	public final boolean applyColorMatrix(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isColorMatrixSet())
			return false;
		int count = this.width * this.height;
		double[] matrix = processor.getColorMatrix();
		int[] m = new int[matrix.length];
		for (int i = 0; i < matrix.length; i++)
			m[i] = (int) (matrix[i] * 65536.0);
		for (int i = 0; i < count; i++) {
			int a = (this.pixels[i] >>> 24);
			int r = (this.pixels[i] >> 16 & 0xff);
			int g = (this.pixels[i] >> 8 & 0xff);
			int b = (this.pixels[i] & 0xFF);
			int new_a = m[0] * a + m[1] * r + m[2] * g + m[3] * b + 32768;
			int new_r = m[4] * a + m[5] * r + m[6] * g + m[7] * b + 32768;
			int new_g = m[8] * a + m[9] * r + m[10] * g + m[11] * b + 32768;
			int new_b = m[12] * a + m[13] * r + m[14] * g + m[15] * b + 32768;
			new_a = clamp(new_a >> 16, 0, 255);
			new_r = clamp(new_r >> 16, 0, 255);
			new_g = clamp(new_g >> 16, 0, 255);
			new_b = clamp(new_b >> 16, 0, 255);
			this.pixels[i] = new_a << 24 | new_r << 16 | new_g << 8 | new_b;
		}
		return true;
	}

	/**
	 * Weights each pixel's alpha, red, green and blue by getOriginalWeight and the three color
	 * weights, rounds and clamps the sum to a bin from 0 to 255, and hands the counts to
	 * setHistogram. Example: red and green weights of 0.5 on red 100 and green 51 give 75.5, bin
	 * 76.
	 */
	public final boolean computeHistogram(ImageProcessor processor) {
		if (!this.valid || processor == null)
			return false;
		if (!processor.isWeightsSet())
			return false;
		int i = 0;
		int depth = 0;
		int[] histogram = new int[256];
		for (i = 0; i < this.width * this.height; i++) {
			int a = (this.pixels[i] >>> 24);
			int r = (this.pixels[i] >> 16 & 0xff);
			int g = (this.pixels[i] >> 8 & 0xff);
			int b = (this.pixels[i] & 0xff);
			depth = (int) Math.round((processor.getOriginalWeight() * a + processor.getRedWeight() * r
					+ processor.getGreenWeight() * g + processor.getBlueWeight() * b));
			depth = clamp(depth, 0, 255);
			++histogram[depth];
		}
		processor.setHistogram(histogram);
		return true;
	}

	/**
	 * Histogram of HLS lightness when what is 0, otherwise of HLS saturation, using the formulas
	 * of applyHlsCurves; grey pixels count in saturation bin 0 and alpha is ignored.
	 */
	public final boolean histogramHsl(ImageProcessor processor, int what) {
		if (!this.valid || processor == null)
			return false;

		int i = 0;
		int[] histogram = new int[256];
		for (i = 0; i < this.width * this.height; i++) {
			int r = (this.pixels[i] >> 16 & 0xff);
			int g = (this.pixels[i] >> 8 & 0xff);
			int b = (this.pixels[i] & 0xff);
			int hmx = Math.max(Math.max(r, g), b);
			int hmn = Math.min(Math.min(r, g), b);
			int v = hmx + hmn;
			v = v >> 1;
			if (what == 0)
				++histogram[v];
			else {
				int s = hmx - hmn;
				if (s == 0)
					++histogram[0];
				else {
					if (v <= 128)
						s = (s * 255 + v) / (hmx + hmn);
					else
						s = (s * 255 + ((255 * 2 - hmx - hmn) >> 1))/ (255 * 2 - hmx - hmn);
					++histogram[s];
				}
			}
		}
		processor.setHistogram(histogram);
		return true;
	}

	/** Fills every pixel whose neighbours all share its color with the processor's fill value. */
	public final boolean applyColorMode(ImageProcessor processor) {
		// Compares whole ARGB values against a snapshot: the four direct neighbours must match,
		// plus the four diagonals when getConnectivity() is nonzero. Neighbours outside the image
		// count as equal, so flat areas are filled up to but not including their boundary pixels;
		// alpha is kept.
		if (!this.valid)
			return false;
		int count = this.width * this.height;
		int[] previous = new int[count];
		for (int i = 0; i < count; i++)
			previous[i] = this.pixels[i];
		int i = -1;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				i++;
				int color = previous[i];
				// && binds tighter than ||, so the diagonal checks form one group skipped entirely
				// when connectivity is 0; each diagonal is only tested when that neighbour exists.
				if ((iw == 0 || color == previous[i - 1])
						&& (iw == this.width - 1 || color == previous[i + 1])
						&& (ih == 0 || color == previous[i - this.width])
						&& (ih == this.height - 1 || color == previous[i + this.width])
						&& (processor.getConnectivity() == 0
								|| (!(iw != 0 & ih != 0) || color == previous[i - 1 - this.width])
								&& (!(iw != 0 & ih != this.height - 1) || color == previous[i - 1 + this.width])
								&& (!(iw != this.width - 1 & ih != 0) || color == previous[i + 1 - this.width])
								&& (!(iw != this.width - 1 & ih != this.height - 1)
										|| color == previous[i + 1 + this.width]))) {
					// The fill value is ORed into the cleared RGB, so any alpha bits in it merge
					// with the pixel's alpha.
					this.pixels[i] &= 0xff000000;
					this.pixels[i] |= processor.getFillValue();
				}
			}
		}
		System.gc();
		return true;
	}

	/**
	 * Marks a pixel as an edge when its full ARGB differs from its right or lower neighbour, then
	 * replaces the RGB of marked pixels by getFillValue() with alpha kept. Only the left or upper
	 * pixel of a differing pair is marked.
	 */
	public final boolean applyColor(ImageProcessor processor) {
		if (!this.valid)
			return false;
		int count = this.width * this.height;
		// This local array shadows the field: unqualified pixels means the snapshot, this.pixels
		// the output.
		int[] pixels = new int[count];
		boolean[] isEdge = new boolean[count];
		int i = 0;
		for (i = 0; i < count; i++)
			pixels[i] = this.pixels[i];
		for (int ih = 0; ih < this.height; ih++)
			for (int iw = 0; iw < this.width - 1; iw++)
				if (pixels[(ih) * this.width + iw] != pixels[ih * this.width + iw + 1])
					isEdge[ih * this.width + iw] = true;
		for (int ih = 0; ih < this.height - 1; ih++)
			for (int iw = 0; iw < this.width; iw++)
				if (pixels[ih * this.width + iw] != pixels[(ih + 1) * this.width + iw])
					isEdge[ih * this.width + iw] = true;
		System.gc();
		for (i = 0; i < count; i++)
			if (isEdge[i]) {
				this.pixels[i] &= 0xff000000;
				this.pixels[i] |= processor.getFillValue();
			}
		System.gc();
		return true;
	}

	/** Lowers the alpha of pixels close to the key color, scaled by their distance to it. */
	public final boolean makeColorTransparent(int color, double tolerance, int minAlpha, boolean useAlpha) {
		// The limit is tolerance^2 times the number of compared channels, four with useAlpha and
		// three without. Within it, alpha grows linearly with the squared distance from the floor
		// minAlpha & 0xff at an exact match to 255 at the limit; pixels beyond keep their alpha.
		// Example: tolerance 10, floor 0, RGB only: limit 300, and a pixel off by 10 in red
		// (distance 100) gets 255 * 100 / 300 = 85.
		if (!this.valid)
			return false;
		int floor = minAlpha & 0xff;
		double tolSq = tolerance * tolerance;
		int count = this.width * this.height;
		if (useAlpha) {
			int limit = (int) (tolSq * 4.0);
			int ka = color >>> 24;
			int kr = color >> 16 & 0xff;
			int kg = color >> 8 & 0xff;
			int kb = color & 0xff;
			for (int i = 0; i < count; i++) {
				int da = (this.pixels[i] >>> 24) - ka;
				int dr = (this.pixels[i] >> 16 & 0xff) - kr;
				int dg = (this.pixels[i] >> 8 & 0xff) - kg;
				int db = (this.pixels[i] & 0xff) - kb;
				int dist = da * da + dr * dr + dg * dg + db * db;
				if (dist <= limit) {
					int alpha;
					// A limit of 0 (tolerance below 0.5 here, below about 0.58 in the RGB branch)
					// catches only exact matches, which get the floor directly without dividing by
					// the limit.
					if (limit == 0)
						alpha = floor;
					else
						alpha = clamp((255 - floor) * dist / limit + floor, 0, 255);
					this.pixels[i] = this.pixels[i] & 0xffffff | alpha << 24;
				}
			}
			return true;
		}
		int limit = (int) (tolSq * 3.0);
		int kr = color >> 16 & 0xff;
		int kg = color >> 8 & 0xff;
		int kb = color & 0xff;
		for (int i = 0; i < count; i++) {
			int dr = (this.pixels[i] >> 16 & 0xff) - kr;
			int dg = (this.pixels[i] >> 8 & 0xff) - kg;
			int db = (this.pixels[i] & 0xff) - kb;
			int dist = dr * dr + dg * dg + db * db;
			if (dist <= limit) {
				int alpha;
				if (limit == 0)
					alpha = floor;
				else
					alpha = clamp((255 - floor) * dist / limit + floor, 0, 255);
				this.pixels[i] = this.pixels[i] & 0xffffff | alpha << 24;
			}
		}
		return true;
	}

	/**
	 * XORing 0x00f0f0f0 flips the top four bits of each color channel, so drawing the same frame
	 * twice restores the colors, while the OR sets the top four alpha bits, which a second pass
	 * does not undo. Example: 0x00202020 becomes 0xf0d0d0d0. Pixels outside the image are skipped
	 * one by one.
	 */
	public final boolean drawXorFrame(ImageProcessor processor, int size) {
		if (this.valid) {
			if (processor == null)
				return false;
			int xStart = processor.getRectX();
			int yStart = processor.getRectY();
			int xEnd = xStart + processor.getRectWidth();
			int yEnd = yStart + processor.getRectHeight();
			// The frame is size pixels thick around the rectangle from (getRectX(), getRectY()),
			// getRectWidth() wide and getRectHeight() high. The top and bottom bands reach size pixels
			// past each side to fill the corners; the side bands do not, so no pixel is touched
			// twice.
			for (int ih = yStart - size; ih < yStart; ih++) {
				if (ih >= this.height)
					continue;
				if (ih < 0)
					continue;
				for (int iw = xStart - size; iw < xEnd + size; iw++) {
					if (iw >= this.width)
						continue;
					if (iw < 0)
						continue;
					this.pixels[ih * this.width + iw] ^= 0x00f0f0f0;
					this.pixels[ih * this.width + iw] |= 0xf0000000;
				}
			}
			for (int ih = yEnd; ih < yEnd + size; ih++) {
				if (ih >= this.height)
					continue;
				if (ih < 0)
					continue;
				for (int iw = xStart - size; iw < xEnd + size; iw++) {
					if (iw >= this.width)
						continue;
					if (iw < 0)
						continue;
					this.pixels[ih * this.width + iw] ^= 0x00f0f0f0;
					this.pixels[ih * this.width + iw] |= 0xf0000000;
				}
			}
			for (int ih = yStart; ih < yEnd; ih++) {
				if (ih >= this.height)
					continue;
				if (ih < 0)
					continue;
				for (int iw = xStart - size; iw < xStart; iw++) {
					if (iw >= this.width)
						continue;
					if (iw < 0)
						continue;
					this.pixels[ih * this.width + iw] ^= 0x00f0f0f0;
					this.pixels[ih * this.width + iw] |= 0xf0000000;
				}
			}
			for (int ih = yStart; ih < yEnd; ih++) {
				if (ih >= this.height)
					continue;
				if (ih < 0)
					continue;
				for (int iw = xEnd; iw < xEnd + size; iw++) {
					if (iw >= this.width)
						continue;
					if (iw < 0)
						continue;
					this.pixels[ih * this.width + iw] ^= 0x00f0f0f0;
					this.pixels[ih * this.width + iw] |= 0xf0000000;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * A rectangle reaching outside the image returns false and changes nothing; otherwise its rows
	 * are copied in order into a new array that replaces the pixels. A zero-width or zero-height
	 * rectangle passes the checks and leaves a valid image with no pixels.
	 */
	public final boolean crop(ImageProcessor processor) {
		if (this.valid) {
			int mnY = 0;
			if (processor == null)
				return false;
			int xStart = processor.getRectX();
			int yStart = processor.getRectY();
			int xEnd = xStart + processor.getRectWidth();
			int yEnd = yStart + processor.getRectHeight();
			if (xStart < 0 || yStart < 0)
				return false;
			if (xEnd > this.width || yEnd > this.height)
				return false;
			int[] newPixels = new int[processor.getRectWidth() * processor.getRectHeight()];
			for (int i = yStart; i < yEnd; i++) {
				for (int j = xStart; j < xEnd; j++) {
					newPixels[mnY] = this.pixels[i * this.width + j];
					mnY++;
				}
			}
			this.pixels = null;
			System.gc();
			this.width = processor.getRectWidth();
			this.height = processor.getRectHeight();
			this.pixels = newPixels;
			System.gc();
			return true;
		}
		return false;
	}

	/**
	 * Grows the canvas by the processor's four paddings. Example: a 10x10 image with left 2 and
	 * right 3 becomes 15 wide, pixel (0, 0) moving to (2, padTop). Without keepScale the border is
	 * the new array's zero fill, transparent black.
	 */
	public final boolean resizeCanvas(ImageProcessor processor, boolean keepScale) {
		if (!this.valid || processor == null)
			return false;
		int newWidth = this.width + processor.getPadLeft() + processor.getPadRight();
		int newHeight = this.height + processor.getPadTop() + processor.getPadBottom();
		int[] padded = new int[newWidth * newHeight];
		if (!keepScale) {
			// the border stays transparent
			int i = 0;
			for (int ih = 0; ih < this.height; ih++) {
				for (int iw = 0; iw < this.width; iw++) {
					padded[(ih + processor.getPadTop()) * newWidth + iw + processor.getPadLeft()] = this.pixels[i++];
				}
			}
		} else {
			// the border repeats the edge pixels
			for (int ih = 0; ih < newHeight; ih++) {
				for (int iw = 0; iw < newWidth; iw++) {
					padded[ih * newWidth + iw] = this.pixels[clamp(ih - processor.getPadTop(), 0, this.height - 1)
							* this.width + clamp(iw - processor.getPadLeft(), 0, this.width - 1)];
				}
			}
		}
		this.pixels = null;
		System.gc();
		this.width = newWidth;
		this.height = newHeight;
		this.pixels = padded;
		System.gc();
		return true;
	}

	/** Mirrors horizontally when direction is 0, vertically otherwise. */
	public final boolean flip(int direction) {
		// Direction 0 sends (x, y) to (width - 1 - x, y), any other value to (x, height - 1 - y);
		// dimensions stay the same.
		if (!this.valid)
			return false;
		int[] flipped = new int[this.width * this.height];
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				if (direction == 0)
					flipped[ih * this.width + this.width - iw - 1] = this.pixels[i];
				else
					flipped[(this.height - ih - 1) * this.width + iw] = this.pixels[i];
				i++;
			}
		}
		this.pixels = flipped;
		System.gc();
		return true;
	}

	/** Turns by 90 degrees clockwise (0), 180 degrees (1) or 90 degrees counterclockwise (other). */
	public final boolean turnByQuarters(int direction) {
		// Direction 0 sends (x, y) to row x, column height - 1 - y of a result that is height
		// pixels wide; 1 sends it to (width - 1 - x, height - 1 - y); other values to row width -
		// 1 - x, column y. Example: in a 3-wide, 2-high image direction 0 moves the top-left pixel
		// to the top-right of the 2-wide result.
		if (!this.valid)
			return false;
		int[] rotated = new int[this.width * this.height];
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				if (direction == 0)
					rotated[iw * this.height + this.height - ih - 1] = this.pixels[i];
				else if (direction == 1)
					rotated[(this.height - ih - 1) * this.width + this.width - iw - 1] = this.pixels[i];
				else
					rotated[(this.width - iw - 1) * this.height + ih] = this.pixels[i];
				i++;
			}
		}
		// Width and height are swapped only for direction values 0 and 2.
		if (direction == 0 | direction == 2) {
			int oldWidth = this.width;
			this.width = this.height;
			this.height = oldWidth;
		}
		this.pixels = rotated;
		System.gc();
		return true;
	}

	/**
	 * Scales to the processor's rectangle size; a zero or negative width or height returns false
	 * unchanged. Qualities up to 2 draw through Graphics2D with quality hints, higher values
	 * through getScaledInstance with SCALE_SMOOTH, and loadFrom then replaces the pixels with the
	 * scaled result.
	 */
	public final boolean resize(ImageProcessor processor, int quality) {
		if (!this.valid || processor == null)
			return false;
		if (processor.getRectWidth() > 0 && processor.getRectHeight() > 0) {
			// The memory source is built with the old dimensions before they change, and it reads
			// the old array when drawn, which happens before loadFrom replaces it.
			Image image = Toolkit.getDefaultToolkit().createImage(
					new MemoryImageSource(this.width, this.height, this.pixels, 0, this.width));
			this.width = processor.getRectWidth();
			this.height = processor.getRectHeight();
			BufferedImage scaled;
			Graphics2D g2;
			// A quality below 0 also takes this branch but sets no interpolation hint, leaving the
			// Graphics2D default.
			if (quality <= 2) {
				scaled = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
				g2 = scaled.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
						RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
				if (quality == 0) {
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				} else if (quality == 1) {
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				} else if (quality == 2) {
					g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				}
				g2.drawImage(image, 0, 0, this.width, this.height, null);
			} else {
				// Qualities 0, 1 and 2 select nearest-neighbour, bilinear and bicubic drawing.
				Image scaledInstance = image.getScaledInstance(this.width, this.height, Image.SCALE_SMOOTH);
				scaled = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
				g2 = scaled.createGraphics();
				g2.drawImage(scaledInstance, 0, 0, this.width, this.height, null);
			}
			this.loadFrom(scaled);
			g2.dispose();
			System.gc();
			return true;
		}
		return false;
	}

	/**
	 * Draws the current pixels into an ARGB canvas, lets tools draw the text through that canvas's
	 * Graphics2D, and reloads the pixels from the canvas; the graphics is handed over before
	 * drawText and disposed only after the reload.
	 */
	public final boolean drawOnto(String text, ImageTools tools) {
		if (!this.valid)
			return false;
		Image image = Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(this.width, this.height, this.pixels, 0, this.width));
		BufferedImage canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = canvas.createGraphics();
		g2.drawImage(image, 0, 0, this.width, this.height, null);
		tools.setGraphics(g2);
		tools.drawText(text);
		this.loadFrom(canvas);
		g2.dispose();
		System.gc();
		return true;
	}

	/**
	 * Rotates by angle degrees around the image center into a canvas sized to the rotated bounds.
	 * Each destination pixel is mapped back by the inverse rotation and takes the nearest source
	 * pixel or, with interpolate, a bilinear sample; destinations mapping outside the source stay
	 * transparent black. Example: a 100x50 image turned by 90 degrees gets a 50x100 canvas.
	 */
	public final boolean rotate(double angle, boolean interpolate) {
		if (!this.valid)
			return false;
		// Negating the angle gives the inverse rotation that the backward mapping needs.
		double cos = Math.cos(-angle * 3.141592653589793 / 180.0);
		double sin = Math.sin(-angle * 3.141592653589793 / 180.0);
		int centerX = this.width >> 1;
		int centerY = this.height >> 1;
		int newWidth = (int) Math.round(Math.abs(cos * this.width) + Math.abs(sin * this.height));
		int newHeight = (int) Math.round(Math.abs(sin * this.width) + Math.abs(cos * this.height));
		int newCenterX = newWidth >> 1;
		int newCenterY = newHeight >> 1;
		int[] rotated = new int[newWidth * newHeight];
		for (int ih = 0; ih < newHeight; ih++) {
			for (int iw = 0; iw < newWidth; iw++) {
				double sx = (iw - newCenterX) * cos - (ih - newCenterY) * sin + centerX;
				double sy = (iw - newCenterX) * sin + (ih - newCenterY) * cos + centerY;
				int ix = (int) Math.round(sx);
				int iy = (int) Math.round(sy);
				if (!(ix < 0 | iy < 0 | ix >= this.width | iy >= this.height)) {
					if (interpolate)
						rotated[ih * newWidth + iw] = sampleBilinear(sx, sy);
					else
						rotated[ih * newWidth + iw] = this.pixels[iy * this.width + ix];
				}
			}
		}
		this.width = newWidth;
		this.height = newHeight;
		this.pixels = rotated;
		System.gc();
		return true;
	}

	/** Moves the image; mode 0 leaves the uncovered area transparent, 1 repeats the edges, others wrap around. */
	public final boolean translate(int dx, int dy, int mode) {
		// Every mode writes into a new array and reads the unchanged original, so overlapping rows
		// need no special order.
		if (!this.valid)
			return false;
		int[] shifted = new int[this.width * this.height];
		if (mode == 0) {
			// The start rows skip the uncovered band and the second condition stops before the
			// source row leaves the image. Example: height 10 and dy -3 fill rows 0 to 6 from rows
			// 3 to 9; dy 3 fills rows 3 to 9 from rows 0 to 6. A shift of the height or more
			// either way copies nothing.
			for (int ih = clamp(dy, 0, this.height); ih < this.height && ih - dy < this.height; ih++) {
				for (int iw = clamp(dx, 0, this.width); iw < this.width && iw - dx < this.width; iw++) {
					shifted[ih * this.width + iw] = this.pixels[(ih - dy) * this.width + (iw - dx)];
				}
			}
		} else if (mode == 1) {
			for (int ih = 0; ih < this.height; ih++) {
				for (int iw = 0; iw < this.width; iw++) {
					shifted[ih * this.width + iw] = this.pixels[clamp(ih - dy, 0, this.height - 1) * this.width
							+ clamp(iw - dx, 0, this.width - 1)];
				}
			}
		} else {
			// Adding one height and one width keeps the dividends non-negative only while dy <=
			// height and dx <= width; within that range the modulo wraps each row and column.
			for (int ih = 0; ih < this.height; ih++) {
				for (int iw = 0; iw < this.width; iw++) {
					shifted[ih * this.width + iw] = this.pixels[(ih - dy + this.height) % this.height * this.width
							+ (iw - dx + this.width) % this.width];
				}
			}
		}
		this.pixels = null;
		this.pixels = shifted;
		System.gc();
		return true;
	}

	/** Displaces pixels by the processor's offset path, stepping along the path per pixel. */
	public final boolean warpPath(ImageProcessor processor, boolean interpolate, double bias, double scale,
			double speed, int mode, boolean continuous) {
		// Each pixel reads from its own position plus one scaled offset of the processor's path,
		// chosen by a phase that advances by getStepX() * speed per pixel. With continuous false
		// every row restarts at a row start that grows by getStepY() * speed per row; with
		// continuous true the phase carries from row to row. Source positions outside the image
		// are clamped to the border.
		if (!this.valid || processor == null)
			return false;
		if (processor.getOffsets() == null)
			return false;
		int[] warped = new int[this.width * this.height];
		int length = processor.getOffsets().length;
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		double[][] offsets = new double[length][2];
		double stepX = processor.getStepX();
		double stepY = processor.getStepY();
		double rowStart = 0.0;
		for (int i = 0; i < length; i++) {
			offsets[i][0] = scale * processor.getOffsets()[i][0];
			offsets[i][1] = scale * processor.getOffsets()[i][1];
		}
		double stepPerPixel = stepX * speed;
		double stepPerRow = stepY * speed;
		double phase = 0.0;
		for (int ih = 0; ih < this.height; ih++) {
			if (!continuous)
				phase = rowStart;
			for (int iw = 0; iw < this.width; iw++) {
				// The phase advances before use and the cast binds before %, so this is
				// round(phase) mod length. Example: a step of 0.5 gives phases 0.5, 1.0, 1.5, 2.0
				// and indices 1, 1, 2, 2. Negative steps give negative remainders, which are
				// lifted by length.
				int k = (int) Math.round(phase += stepPerPixel) % length;
				if (k < 0)
					k += length;
				double sx = offsets[k][0] + iw;
				double sy = offsets[k][1] + ih;
				int ix = (int) Math.round(sx);
				int iy = (int) Math.round(sy);
				if (ix < 0 | iy < 0 | ix >= this.width | iy >= this.height) {
					sx = ix = clamp(ix, 0, maxWidth);
					sy = iy = clamp(iy, 0, maxHeight);
				}
				if (interpolate)
					warped[ih * this.width + iw] = sampleBilinear(sx, sy);
				else
					warped[ih * this.width + iw] = this.pixels[iy * this.width + ix];
			}
			if (!continuous)
				rowStart += stepPerRow;
		}
		// All reads came from the untouched array, so the warp has no feedback within one call.
		this.pixels = warped;
		System.gc();
		return true;
	}

	/**
	 * Forward-maps the image along the brush's offset path: the image is cleared to transparent
	 * black and each source pixel is placed at its position plus the offset selected by a phase
	 * advancing by getStepX() * rot per pixel. Without doColor later writes overwrite earlier
	 * ones; with it they are combined by blendPremultiplied. Destinations nobody reaches stay
	 * transparent.
	 */
	public final boolean stampBrush(ImageProcessor brushSmp, boolean doColor, double scW, double scH, double rot,
			boolean channels) {
		if (!this.valid || brushSmp == null)
			return false;
		if (brushSmp.getOffsets() == null)
			return false;
		int[] source = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++) {
			source[i] = this.pixels[i];
			this.pixels[i] = 0;
		}
		int length = brushSmp.getOffsets().length;
		double[][] offsets = new double[length][2];
		double stepX = brushSmp.getStepX();
		brushSmp.getStepY();
		for (int i = 0; i < length; i++) {
			offsets[i][0] = 1.0 * brushSmp.getOffsets()[i][0];
			offsets[i][1] = 1.0 * brushSmp.getOffsets()[i][1];
		}
		double step = stepX * rot;
		double phase = 0.0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int k = (int) Math.round(phase += step) % length;
				if (k < 0)
					k += length;
				double sx = offsets[k][0] + iw;
				double sy = offsets[k][1] + ih;
				int ix = (int) Math.round(sx);
				int iy = (int) Math.round(sy);
				if (!(ix < 0 | iy < 0 | ix >= this.width | iy >= this.height)) {
					if (doColor) {
						// spread the source pixel over the four surrounding pixels
						int src = source[ih * this.width + iw];
						int x0 = (int) Math.floor(sx);
						int y0 = (int) Math.floor(sy);
						int x1 = (int) Math.ceil(sx);
						int y1 = (int) Math.ceil(sy);
						if (x0 <= 0)
							x0 = 0;
						if (y0 <= 0)
							y0 = 0;
						if (x1 >= this.width - 1)
							x1 = this.width - 1;
						if (y1 >= this.height - 1)
							y1 = this.height - 1;
						double d00 = (sx - x0) * (sx - x0) + (sy - y0) * (sy - y0);
						double d01 = (sx - x0) * (sx - x0) + (sy - y1) * (sy - y1);
						double d10 = (sx - x1) * (sx - x1) + (sy - y0) * (sy - y0);
						double d11 = (sx - x1) * (sx - x1) + (sy - y1) * (sy - y1);
						// Each corner's share is its squared distance times 255 over the sum of
						// the four. When sx and sy are whole numbers all corners coincide, the sum
						// is 0, and the pixel is simply copied.
						double scale = (d00 + d01 + d10 + d11) / 255.0;
						if (scale == 0.0) {
							this.pixels[iy * this.width + ix] = src;
							continue;
						}
						this.pixels[y0 * this.width + x0] = blendPremultiplied(this.pixels[y0 * this.width + x0], src,
								(int) Math.round(d00 / scale));
						this.pixels[y0 * this.width + x1] = blendPremultiplied(this.pixels[y0 * this.width + x1], src,
								(int) Math.round(d01 / scale));
						this.pixels[y1 * this.width + x0] = blendPremultiplied(this.pixels[y1 * this.width + x0], src,
								(int) Math.round(d10 / scale));
						this.pixels[y1 * this.width + x1] = blendPremultiplied(this.pixels[y1 * this.width + x1], src,
								(int) Math.round(d11 / scale));
					} else {
						this.pixels[iy * this.width + ix] = source[ih * this.width + iw];
					}
				}
			}
		}
		System.gc();
		return true;
	}

	/** Displaces pixels by the blue channels of two maps, 128 meaning no displacement. */
	public final boolean displaceImage(ArgbImage mapX, ArgbImage mapY, double amount) {
		// The sample point moves by amount * (blue - 128), x from mapX and y from mapY, and a
		// bilinear sample is read there; points outside are clamped to the border. Example: amount
		// 0.5 and a mapX blue of 200 read 36 pixels to the right. Both maps must be valid and hold
		// at least this image's pixel count.
		if (!this.valid || mapX == null || mapY == null)
			return false;
		int[] displaced = new int[this.width * this.height];
		int count = this.width * this.height;
		for (int i = 0; i < count; i++)
			displaced[i] = this.pixels[i];
		// Copies of the maps' pixels; the maps themselves are not changed.
		int[] px = mapX.copyPixels();
		int[] py = mapY.copyPixels();
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		int i = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				double sx = amount * ((px[i] & 0xff) - 128) + iw;
				double sy = amount * ((py[i] & 0xff) - 128) + ih;
				int ix = (int) Math.round(sx);
				int iy = (int) Math.round(sy);
				if (ix < 0 | iy < 0 | ix >= this.width | iy >= this.height) {
					sx = clamp(ix, 0, maxWidth);
					sy = clamp(iy, 0, maxHeight);
				}
				displaced[ih * this.width + iw] = sampleBilinear(sx, sy);
				i++;
			}
		}
		this.pixels = displaced;
		System.gc();
		return true;
	}

	/**
	 * Bilinear sample of this.pixels at (x, y), each channel interpolated separately and
	 * truncated. The right neighbour is used only while ceil(x) is below width - 1 and the lower
	 * one only while ceil(y) is below height - 1; otherwise the pixel at ((int) x, (int) y) or the
	 * one beside or below it stands in. Example: x 1.25 between reds 100 and 200 gives 0.75 * 100
	 * + 0.25 * 200 = 125.
	 */
	private int sampleBilinear(double x, double y) {
		int x0 = (int) Math.floor(x);
		int y0 = (int) Math.floor(y);
		int x1 = (int) Math.ceil(x);
		int y1 = (int) Math.ceil(y);
		// (int) truncates toward zero, which equals floor only for non-negative coordinates.
		int index = (int) y * this.width + (int) x;
		int p00 = this.pixels[index];
		int p10;
		int p01;
		int p11;
		if (x1 >= this.width - 1) {
			p10 = this.pixels[index];
			if (y1 >= this.height - 1) {
				p01 = this.pixels[index];
				p11 = this.pixels[index];
			} else {
				p01 = this.pixels[index + this.width];
				p11 = this.pixels[index + this.width];
			}
		} else {
			p10 = this.pixels[index + 1];
			if (y1 >= this.height - 1) {
				p01 = this.pixels[index];
				p11 = this.pixels[index + 1];
			} else {
				p01 = this.pixels[index + this.width];
				p11 = this.pixels[index + this.width + 1];
			}
		}
		double fx = x - x0;
		double fy = y - y0;
		return (int) ((1.0 - fy) * ((1.0 - fx) * (p00 >>> 24) + fx * (p10 >>> 24))
				+ fy * ((1.0 - fx) * (p01 >>> 24) + fx * (p11 >>> 24))) << 24
				| (int) ((1.0 - fy) * ((1.0 - fx) * (p00 >> 16 & 0xff) + fx * (p10 >> 16 & 0xff))
						+ fy * ((1.0 - fx) * (p01 >> 16 & 0xff) + fx * (p11 >> 16 & 0xff))) << 16
				| (int) ((1.0 - fy) * ((1.0 - fx) * (p00 >> 8 & 0xff) + fx * (p10 >> 8 & 0xff))
						+ fy * ((1.0 - fx) * (p01 >> 8 & 0xff) + fx * (p11 >> 8 & 0xff))) << 8
				| (int) ((1.0 - fy) * ((1.0 - fx) * (p00 & 0xff) + fx * (p10 & 0xff))
						+ fy * ((1.0 - fx) * (p01 & 0xff) + fx * (p11 & 0xff)));
	}

	/**
	 * Additive composite: this pixel's color is scaled by its own alpha (kept exactly at 255), the
	 * other's by its alpha, the two are summed and capped at 255, and the alphas are added and
	 * capped. Example: 0x80ff0000 with 0xff0000ff gives red 127, blue 255 and alpha 255, so
	 * 0xff7f00ff.
	 */
	public final boolean compositeOver(ArgbImage image) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			int alpha1 = p1 >>> 24;
			int red1 = p1 >> 16 & 0xff;
			int green1 = p1 >> 8 & 0xff;
			int blue1 = p1 & 0xff;
			int alpha2 = p2 >>> 24;
			int red2 = p2 >> 16 & 0xff;
			int green2 = p2 >> 8 & 0xff;
			int blue2 = p2 & 0xff;
			if (alpha1 != 255) {
				red1 = alpha1 * red1 >> 8;
				green1 = alpha1 * green1 >> 8;
				blue1 = alpha1 * blue1 >> 8;
			}
			int red;
			int green;
			int blue;
			if (alpha2 == 255) {
				red = red1 + red2;
				green = green1 + green2;
				blue = blue1 + blue2;
			} else {
				red = red1 + (alpha2 * red2 >> 8);
				green = green1 + (alpha2 * green2 >> 8);
				blue = blue1 + (alpha2 * blue2 >> 8);
			}
			this.pixels[i] = Math.min(alpha1 + alpha2, 255) << 24 | Math.min(red, 255) << 16
					| Math.min(green, 255) << 8 | Math.min(blue, 255);
		}
		return true;
	}

	/**
	 * Subtracts the other image's color, scaled by its alpha unless that is 255, flooring each
	 * channel at 0 and keeping this alpha. Example: 0xff808080 minus 0x80404040 removes 128 * 64
	 * >> 8 = 32 per channel, leaving 0xff606060.
	 */
	public final boolean compositeSubtract(ArgbImage image) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			int alpha1 = p1 >>> 24;
			int red1 = p1 >> 16 & 0xff;
			int green1 = p1 >> 8 & 0xff;
			int blue1 = p1 & 0xff;
			int alpha2 = p2 >>> 24;
			int red2 = p2 >> 16 & 0xff;
			int green2 = p2 >> 8 & 0xff;
			int blue2 = p2 & 0xff;
			int red;
			int green;
			int blue;
			if (alpha2 == 255) {
				red = red1 - red2;
				green = green1 - green2;
				blue = blue1 - blue2;
			} else {
				red = red1 - (alpha2 * red2 >> 8);
				green = green1 - (alpha2 * green2 >> 8);
				blue = blue1 - (alpha2 * blue2 >> 8);
			}
			this.pixels[i] = alpha1 << 24 | Math.max(red, 0) << 16 | Math.max(green, 0) << 8 | Math.max(blue, 0);
		}
		return true;
	}

	/**
	 * Scales this color by its own alpha, then moves it toward the other color by alpha2 / 256
	 * with rounding; 255 is raised to 256 so full opacity scales exactly. Alphas add and clamp at
	 * 255. Example: 0x80ff0000 with 0x800000ff gives 0xff400080.
	 */
	public final boolean compositeAlphaBlend(ArgbImage image) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			int alpha1 = p1 >>> 24;
			int red1 = p1 >> 16 & 0xff;
			int green1 = p1 >> 8 & 0xff;
			int blue1 = p1 & 0xff;
			int alpha2 = p2 >>> 24;
			int red2 = p2 >> 16 & 0xff;
			int green2 = p2 >> 8 & 0xff;
			int blue2 = p2 & 0xff;
			if (alpha1 == 255)
				alpha1 = 256;
			if (alpha2 == 255)
				alpha2 = 256;
			int red = alpha1 * red1 >> 8;
			int green = alpha1 * green1 >> 8;
			int blue = alpha1 * blue1 >> 8;
			this.pixels[i] = clamp(alpha1 + alpha2, 0, 255) << 24
					| clamp(red + ((red2 - red) * alpha2 + 128 >> 8), 0, 255) << 16
					| clamp(green + ((green2 - green) * alpha2 + 128 >> 8), 0, 255) << 8
					| clamp(blue + ((blue2 - blue) * alpha2 + 128 >> 8), 0, 255);
		}
		return true;
	}

	/**
	 * Linear mix of RGB toward the other image by amount / 256 with rounding, alpha kept; amount
	 * is clamped to 0 to 255, so the weight tops out at 255/256. Example: red 100 and 200 with
	 * amount 128 give 150.
	 */
	public final boolean blendWith(ArgbImage image, int amount) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		int weight = clamp(amount, 0, 255);
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			int red1 = p1 >> 16 & 0xff;
			int green1 = p1 >> 8 & 0xff;
			int blue1 = p1 & 0xff;
			this.pixels[i] = p1 & ~0xffffff | (red1 + (((p2 >> 16 & 0xff) - red1) * weight + 128 >> 8)) << 16
					| (green1 + (((p2 >> 8 & 0xff) - green1) * weight + 128 >> 8)) << 8
					| (blue1 + (((p2 & 0xff) - blue1) * weight + 128 >> 8));
		}
		return true;
	}

	/**
	 * Blends each pixel of the other image over this one by that pixel's alpha through blendAlpha;
	 * this image's alpha is kept.
	 */
	public final boolean mergeLayer(ArgbImage image) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++)
			this.pixels[i] = blendAlpha(this.pixels[i], other[i]);
		return true;
	}

	/** Blends the other image over this one, taking its alpha from the mask's blue channel. */
	public final boolean applyMaskAlpha(ArgbImage image, ArgbImage mask) {
		// Mask 255 replaces the color outright and 0 leaves it; this image's alpha is kept. The
		// mask must be valid and at least as large as this image.
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		int[] alpha = mask.pixelArray();
		for (int i = 0; i < count; i++)
			this.pixels[i] = blendAlpha(this.pixels[i], other[i] & 0xffffff | (alpha[i] & 0xff) << 24);
		return true;
	}

	/** Pushes channels that differ from the other image by more than the tolerance further away from it. */
	public final boolean limitDifference(ArgbImage image, int tolerance) {
		// For each channel, alpha included, a difference above tolerance is added back minus the
		// tolerance. Example: red 150 against 100 with tolerance 20 becomes 150 + 30 = 180.
		// Results are clamped to 0 to 255.
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			int alpha = p1 >>> 24;
			int red = p1 >> 16 & 0xff;
			int green = p1 >> 8 & 0xff;
			int blue = p1 & 0xff;
			int diffA = alpha - (p2 >>> 24);
			int diffR = red - (p2 >> 16 & 0xff);
			int diffG = green - (p2 >> 8 & 0xff);
			int diffB = blue - (p2 & 0xff);
			if (Math.abs(diffA) > tolerance)
				alpha += diffA < 0 ? diffA + tolerance : diffA - tolerance;
			if (Math.abs(diffR) > tolerance)
				red += diffR < 0 ? diffR + tolerance : diffR - tolerance;
			if (Math.abs(diffG) > tolerance)
				green += diffG < 0 ? diffG + tolerance : diffG - tolerance;
			if (Math.abs(diffB) > tolerance)
				blue += diffB < 0 ? diffB + tolerance : diffB - tolerance;
			this.pixels[i] = clamp(alpha, 0, 255) << 24 | clamp(red, 0, 255) << 16 | clamp(green, 0, 255) << 8
					| clamp(blue, 0, 255);
		}
		return true;
	}

	/**
	 * Per-channel maximum of the two RGB values, keeping this image's alpha.
	 */
	public final boolean lightenWith(ArgbImage image) {
		if (!this.valid || image == null)
			return false;
		if (!image.valid)
			return false;
		int count = this.width * this.height;
		int[] other = image.pixelArray();
		for (int i = 0; i < count; i++) {
			int p1 = this.pixels[i];
			int p2 = other[i];
			this.pixels[i] = p1 & ~0xffffff | Math.max(p2 >> 16 & 0xff, p1 >> 16 & 0xff) << 16
					| Math.max(p2 >> 8 & 0xff, p1 >> 8 & 0xff) << 8 | Math.max(p2 & 0xff, p1 & 0xff);
		}
		return true;
	}

	/**
	 * Smallest bit count n of at least 1 with 2^n >= colors: 256 gives 8, and 1 or 2 give 1.
	 */
	private static int bitsFor256(int colors) {
		int mnY = 1;
		for (int i = 0; i < 31; i++) {
			mnY <<= 1;
			if (colors <= mnY)
				return i + 1;
		}
		return 32;
	}

	/**
	 * Inclusive bounds, the lower one checked first.
	 */
	private static int clamp(int value, int lBound, int uBound) {
		if (value < lBound)
			return lBound;
		if (value > uBound)
			return uBound;
		return value;
	}

	/**
	 * Blends p2 over p1 by p2's alpha with rounding, keeping p1's alpha. Alpha 255 is raised to
	 * 256 so an opaque p2 replaces the color exactly: red 100 under red 0 gives 100 + ((-100 * 256
	 * + 128) >> 8) = 0.
	 */
	private static int blendAlpha(int p1, int p2) {
		int alpha1 = p1 >>> 24;
		int red1 = p1 >> 16 & 0xff;
		int green1 = p1 >> 8 & 0xff;
		int blue1 = p1 & 0xff;
		int alpha2 = p2 >>> 24;
		int red2 = p2 >> 16 & 0xff;
		int green2 = p2 >> 8 & 0xff;
		int blue2 = p2 & 0xff;
		if (alpha2 == 255)
			alpha2 = 256;
		red1 = red1 + ((red2 - red1) * alpha2 + 128 >> 8);
		green1 = green1 + ((green2 - green1) * alpha2 + 128 >> 8);
		blue1 = blue1 + ((blue2 - blue1) * alpha2 + 128 >> 8);
		red1 = clamp(red1, 0, 255);
		green1 = clamp(green1, 0, 255);
		blue1 = clamp(blue1, 0, 255);
		p1 = alpha1 << 24 | red1 << 16 | green1 << 8 | blue1;
		return p1;
	}

	/**
	 * Uses blendMode as a 0 to 255 weight: p1's color is scaled by its alpha, p2's alpha is scaled
	 * by blendMode / 128 (128 keeps it, 255 raised to 256 doubles it), added to p1's alpha, and
	 * pulls p1's color toward p2 by that amount / 256. Example: transparent p1, p2 0xffff0000 and
	 * blendMode 115 give alpha 256 * 115 >> 7 = 230 and red (230 * 255 + 128) >> 8 = 229, so
	 * 0xe6e50000.
	 */
	private static int blendPremultiplied(int p1, int p2, int blendMode) {
		int alpha1 = p1 >>> 24;
		int red1 = p1 >> 16 & 0xff;
		int green1 = p1 >> 8 & 0xff;
		int blue1 = p1 & 0xff;
		int alpha2 = p2 >>> 24;
		int red2 = p2 >> 16 & 0xff;
		int green2 = p2 >> 8 & 0xff;
		int blue2 = p2 & 0xff;
		if (alpha1 == 255)
			alpha1 = 256;
		if (alpha2 == 255)
			alpha2 = 256;
		if (blendMode == 255)
			blendMode = 256;
		red1 = alpha1 * red1 >> 8;
		green1 = alpha1 * green1 >> 8;
		blue1 = alpha1 * blue1 >> 8;
		alpha2 = alpha2 * blendMode >> 7;
		alpha1 += alpha2;
		red1 += alpha2 * (red2 - red1) + 128 >> 8;
		green1 += alpha2 * (green2 - green1) + 128 >> 8;
		blue1 += alpha2 * (blue2 - blue1) + 128 >> 8;
		alpha1 = clamp(alpha1, 0, 255);
		red1 = clamp(red1, 0, 255);
		green1 = clamp(green1, 0, 255);
		blue1 = clamp(blue1, 0, 255);
		p1 = alpha1 << 24 | red1 << 16 | green1 << 8 | blue1;
		return p1;
	}

	/** Edge-aware smoothing for pixel art, looking at each pixel's 3x3 neighbourhood. */
	public final boolean transformStep(boolean noise, boolean letters, int threshold) {
		// Each window is read from a snapshot with clamped edges, cell 4 being the pixel itself.
		// The first rule that applies (noise, letters, then threshold) keeps the center unchanged;
		// otherwise it is blended with its edge neighbours.
		if (!this.valid)
			return false;

		int[] previous = new int[this.width * this.height];
		for (int i = 0, count = this.width * this.height; i < count; i++) {
			previous[i] = this.pixels[i];
		}
		int maxHeight = this.height - 1;
		int maxWidth = this.width - 1;
		int[] mode = new int[9];
		int index = 0;
		for (int ih = 0; ih < this.height; ih++) {
			for (int iw = 0; iw < this.width; iw++) {
				int iwStart = iw - 1;
				int ihStart = ih - 1;
				int k = 0;
				for (int ih2 = 0; ih2 < 3; ih2++) {
					for (int iw2 = 0; iw2 < 3; iw2++) {
						mode[k] = previous[clamp(ihStart + ih2, 0, maxHeight) * this.width
								+ clamp(iwStart + iw2, 0, maxWidth)];
						k++;
					}
				}
				int[][] pixelColor = new int[5][4];
				int[] centralPixel = new int[4];
				// basePixels pairs the corners along the two diagonals (0 with 8, 2 with 6);
				// edgePixels lists the edge neighbours clockwise from the top (1, 5, 7, 3),
				// repeating the top so each has a successor.
				int[] basePixels = {0, 8, 2, 6};
				int[] edgePixels = {1, 5, 7, 3, 1};
				int pixel = mode[4];
				centralPixel[0] = pixel >>> 24;
				centralPixel[1] = pixel >> 16 & 0xff;
				centralPixel[2] = pixel >> 8 & 0xff;
				centralPixel[3] = pixel & 0xff;
				int finalColor;
				block: {
					if (noise) {
						for (int n = 0; n < 4; n++) {
							pixel = mode[basePixels[n]];
							pixelColor[n][0] = pixel >>> 24;
							pixelColor[n][1] = pixel >> 16 & 0xFF;
							pixelColor[n][2] = pixel >> 8 & 0xFF;
							pixelColor[n][3] = pixel & 0xFF;
						}
						// opposite corners equal to the center keep it unchanged
						for (int n = 0; n < 4; n += 2) {
							// Channel index 0, alpha, is skipped, so only RGB has to match.
							int diffs = 0;
							for (int uniti = 1; uniti < 4; uniti++)
								diffs = diffs + (centralPixel[uniti] != pixelColor[n][uniti] ? 1 : 0)
										+ (pixelColor[n][uniti] != pixelColor[n + 1][uniti] ? 1 : 0);
							if (diffs == 0) {
								finalColor = centralPixel[0] << 24 | centralPixel[1] << 16 | centralPixel[2] << 8
										| centralPixel[3];
								break block;
							}
						}
					}
					// The edge colors overwrite the corner colors in pixelColor; the corners are
					// not needed after the noise test.
					for (int n = 0; n < 5; n++) {
						pixel = mode[edgePixels[n]];
						pixelColor[n][0] = pixel >>> 24;
						pixelColor[n][1] = pixel >> 16 & 0xFF;
						pixelColor[n][2] = pixel >> 8 & 0xFF;
						pixelColor[n][3] = pixel & 0xFF;
					}
					if (letters) {
						// a straight line through the center keeps it unchanged
						for (int n = 0; n < 2; n++) {
							// n 0 pairs top with bottom and n 1 right with left, since
							// pixelColor[n + 2] is the opposite edge neighbour.
							int diffs = 0;
							for (int uniti = 1; uniti < 4; uniti++)
								diffs = diffs + (centralPixel[uniti] != pixelColor[n][uniti] ? 1 : 0)
										+ (pixelColor[n][uniti] != pixelColor[n + 2][uniti] ? 1 : 0);
							if (diffs == 0) {
								finalColor = centralPixel[0] << 24 | centralPixel[1] << 16 | centralPixel[2] << 8
										| centralPixel[3];
								break block;
							}
						}
					}
					// Counts edge neighbours whose summed absolute RGB difference from the center
					// exceeds threshold; with fewer than two such neighbours the center is kept.
					int colorCount = 0;
					for (int uniti = 0; uniti < 4; uniti++) {
						int colorDistance = 0;
						for (int kh = 1; kh < 4; kh++)
							colorDistance += Math.abs(centralPixel[kh] - pixelColor[uniti][kh]);
						if (colorDistance > threshold) {
							colorCount++;
						}
					}
					if (colorCount < 2) {
						finalColor = centralPixel[0] << 24 | centralPixel[1] << 16 | centralPixel[2] << 8
								| centralPixel[3];
						break block;
					}
					int[] blockColor = new int[4];
					int[] colorBlend = new int[4];
					int[] blendBool = new int[4];
					// blendBool counts the channels, alpha included, in which a neighbour equals
					// its clockwise successor, and that count weights the neighbour in the mean; a
					// neighbour and successor that are both fully opaque always give weight at
					// least 1.
					for (int uniti = 0; uniti < 4; uniti++) {
						for (int diffs = 0; diffs < 4; diffs++)
							blendBool[uniti] += (pixelColor[uniti + 1][diffs] == pixelColor[uniti][diffs]) ? 1 : 0;
						for (int diffs = 0; diffs < 4; diffs++)
							if (blendBool[uniti] != 0) {
								blockColor[diffs] += blendBool[uniti];
								colorBlend[diffs] += blendBool[uniti] * pixelColor[uniti][diffs];
							}
					}
					// move the center halfway to the weighted mean of matching edge neighbours
					for (int uniti = 0; uniti < 4; uniti++)
						if (blockColor[uniti] != 0) {
							colorBlend[uniti] /= blockColor[uniti];
							// ((diff << 7) + 128) >> 8 is half the difference, rounded. Example:
							// center 100 and mean 200 give (12800 + 128) >> 8 = 50, so 150.
							centralPixel[uniti] += ((colorBlend[uniti] - centralPixel[uniti] << 7) + 128) >> 8;
						}
					finalColor = clamp(centralPixel[0], 0, 255) << 24 | clamp(centralPixel[1], 0, 255) << 16
							| clamp(centralPixel[2], 0, 255) << 8 | clamp(centralPixel[3], 0, 255);
				}
				this.pixels[index] = finalColor;
				index++;
			}
		}
		System.gc();
		return true;
	}

	/**
	 * Logarithm of value to the given base, the inverse of the Math.pow(power, c) mapping in
	 * convolveGamma. Example: logBase(2, 8) is 3.
	 */
	private static double logBase(double base, double value) {
		return (Math.log(value) / Math.log(base));

	}
}
