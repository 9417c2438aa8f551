/*
 * Decodes BMP byte arrays into IconImage pixels. Uncompressed 1-, 4- and 8-bit paletted images and
 * 24- and 32-bit images with a 12- or 40-byte info header are read directly, and any file the
 * direct reader does not finish goes to ImageIO; readDimension reads only the header. Alongside
 * sit static image operations, most of which fill an ImageProcessor with tables, kernels, palettes
 * or sizes and pass it to a method of the ArgbImage they are given. Several work on a copy and
 * then blend, merge or composite it back, and composite effects chain simpler ones in a fixed
 * order. The remaining helpers read the clipboard, split paths, run a save-as dialog, set button
 * mnemonics and test screen bounds.
 */
package com.cyrenia.imaging2;

import com.cyrenia.imaging.ExtensionFilter;
import com.cyrenia.imaging.IconImage;
import com.cyrenia.imaging.ImageDecoder;
import com.cyrenia.lang.ExtensionFileFilter;
import com.cyrenia.lang.io.FileSaver;
import com.cyrenia.lang.io.ResourceLoader;
import com.cyrenia.imaging3.ArgbImage;
import com.cyrenia.imaging3.ImageProcessor;
import com.cyrenia.ov.dialogs.ImageTools;
import com.cyrenia.ov2.viewer.ViewerController;
import com.cyrenia.utility.LayeredCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;

/**
 * The three ImageFormat methods take the whole file as one byte array and keep no state between
 * calls; every other member is static.
 */
public class BmpDecoder implements ImageFormat {
    @Override
    public final String getFormatName() {
        return "BMP";
    }

    /**
     * Returns the pixel size from the header alone, or null when the signature is wrong, the
     * stored file size differs from the array length, or the info header is neither 12 nor 40
     * bytes. Height is made positive because a negative height only marks top-down row order.
     */
    @Override
    public final Dimension readDimension(byte[] data) {
        if (!isBmpSignature(data))
            return null;
        byte[] bf = data;
        int bfSize, biSize, biWidth, biHeight;
        // bfSize sits at offset 2 and biSize at offset 14, right after the 14-byte file header; a
        // file whose stored size disagrees with the array length is rejected even if its pixels
        // could be read.
        if ((bfSize = readInt32(bf, 2)) == bf.length && (biSize = readInt32(bf, 14)) != -1)
            if (biSize == 12) {
                // The 12-byte header stores width and height as 16-bit fields at offsets 18 and
                // 20, while the 40-byte header below uses 32-bit fields at 18 and 22.
                if ((biWidth = readInt16(bf, 18)) != -1 && (biHeight = readInt16(bf, 20)) != -1) {
                    biHeight = Math.abs((short)biHeight);
                    return new Dimension(biWidth, biHeight);
                }
            } else if (biSize == 40 && (biWidth = readInt32(bf, 18)) != -1 && (biHeight = readInt32(bf, 22)) != -1) {
                biHeight = Math.abs(biHeight);
                return new Dimension(biWidth, biHeight);
            }
        return null;
    }

    /**
     * Requires a non-null array whose first little-endian 16-bit word equals 19778; an array
     * shorter than two bytes gets -1 from readInt16 and fails too.
     */
    private static boolean isBmpSignature(byte[] bmpData) {
        if (bmpData == null)
            return false;
        int bfType;
        if ((bfType = readInt16(bmpData, 0)) != 19778)
            return false;
        return true;
    }

    /**
     * Any failed check inside the labelled block leaves with break parse and decoded still null;
     * the same bytes then go to ImageIO, so a BMP layout the block does not handle, such as a
     * nonzero compression field, can still load. Returns null when neither path yields an image.
     * The input array is only read.
     */
    @Override
    public final IconImage decode(byte[] data) {
        if (!isBmpSignature(data))
            return null;
        byte[] bf = data;
        IconImage decoded = null;
        parse: {
            // cursor tracks the next unread header byte; after bfType, bfSize, the reserved words
            // and bfOffBits it stands at 14, where the info header starts.
            int cursor = 0;
            int bfType = readInt16(bf, 0);
            cursor += 2;
            if (bfType != 19778)
                break parse;
            int bfSize = readInt32(bf, cursor);
            cursor += 4;
            if (bfSize != bf.length)
                break parse;
            // skip the two reserved words
            cursor += 4;
            // bfOffBits is the absolute offset of the first stored pixel row and is the base of
            // every row address below.
            int bfOffBits = readInt32(bf, cursor);
            cursor += 4;
            int biSize = readInt32(bf, cursor);
            cursor += 4;
            if (biSize == -1)
                break parse;
            boolean isOldBitmap = false;
            boolean topDown;
            int biWidth, biHeight, biBitCount;
            // For the 12-byte header the walk is width at 18, height at 20, a skipped 16-bit field
            // at 22 and bit count at 24, leaving cursor at 26 where the 3-byte palette entries
            // start.
            if (biSize == 12) {
                isOldBitmap = true;
                if ((biWidth = readInt16(bf, cursor)) == -1)
                    break parse;
                cursor += 2;
                if ((biHeight = readInt16(bf, cursor)) == -1)
                    break parse;
                cursor += 2;
                // A negative stored height marks rows stored top to bottom; the sign is kept in
                // topDown and the height made positive for the loops, the same for both header
                // sizes.
                topDown = biHeight < 0;
                biHeight = Math.abs(biHeight);
                cursor += 2;
                if ((biBitCount = readInt16(bf, cursor)) == -1)
                    break parse;
                cursor += 2;
            } else if (biSize == 40) {
                // For the 40-byte header the walk is width at 18, height at 22, a skipped 16-bit
                // field at 26, bit count at 28 and compression at 30.
                if ((biWidth = readInt32(bf, cursor)) == -1)
                    break parse;
                cursor += 4;
                if ((biHeight = readInt32(bf, cursor)) == -1)
                    break parse;
                cursor += 4;
                topDown = biHeight < 0;
                biHeight = Math.abs(biHeight);
                cursor += 2;
                if ((biBitCount = readInt16(bf, cursor)) == -1)
                    break parse;
                cursor += 2;
                int biCompression;
                // A compression value other than 0 leaves the block, so run-length and bit-field
                // files are decoded, if at all, by ImageIO.
                if ((biCompression = readInt32(bf, cursor)) != 0)
                    break parse;
                // Steps past compression and the five 32-bit fields after it, so cursor reaches
                // 54, which is 14 plus 40, where the 4-byte palette entries begin; the header's
                // color-count field is skipped, not read.
                cursor += 4;
                cursor += 4;
                cursor += 4;
                cursor += 4;
                cursor += 4;
                cursor += 4;
            } else {
                break parse;
            }
            // Paletted images; a bit count such as 16 matches neither this nor the direct-color
            // test and reaches ImageIO.
            if (biBitCount == 1 || biBitCount == 4 || biBitCount == 8) {
                // The size check runs before the palette and pixels are read and rejects a header
                // whose rows would reach past the end of the array.
                if (!pixelDataFits(bf, bfOffBits, biWidth, biHeight, biBitCount))
                    break parse;
                // The palette always holds 1 << bitCount entries: 2, 16 or 256.
                int palSize = 1 << biBitCount;
                int[] argbPalette = new int[palSize];
                // Core-header entries are three bytes and come out opaque from readInt24;
                // info-header entries are four bytes whose top byte is taken as alpha.
                if (isOldBitmap) {
                    for (int i = 0; i < palSize; i++) {
                        argbPalette[i] = readInt24(bf, cursor);
                        cursor += 3;
                    }
                } else {
                    for (int i = 0; i < palSize; i++) {
                        argbPalette[i] = readInt32(bf, cursor);
                        cursor += 4;
                    }
                    // If every entry's fourth byte is zero the palette is made fully opaque; one
                    // nonzero top byte keeps every entry's stored alpha, zeros included, so such a
                    // file decodes with transparent colors.
                    boolean palHasAlpha = false;
                    for (int i = 0; i < palSize; i++) {
                        if (argbPalette[i] >>> 24 != 0) {
                            palHasAlpha = true;
                            break;
                        }
                    }
                    if (!palHasAlpha)
                        for (int i = 0; i < palSize; i++)
                            argbPalette[i] = argbPalette[i] | 0xFF000000;
                }
                // bytes per row, padded to a multiple of four
                int stride = (biWidth * biBitCount + 7) / 8 + 3 & 0xFFFFFFFC;
                // Worked stride: width 5 at 4 bits is 20 bits, rounded up to 3 bytes and padded to
                // 4; at 1 bit a width of 33 needs 5 bytes and pads to 8. The pixel array is filled
                // top row first, pos running from 0 to width*height-1.
                IconImage icon = new IconImage(biWidth, biHeight, false);
                int[] argb = icon.getPixels();
                int pos = 0;
                for (int y = 0; y < biHeight; y++) {
                    int rawY;
                    if (topDown) {
                        rawY = bfOffBits + y * stride;
                    } else {
                        // In bottom-up files the first stored row is the bottom of the picture, so
                        // output row y reads stored row height-y-1; with height 3, output row 0
                        // comes from stored row 2.
                        rawY = bfOffBits + (biHeight - y - 1) * stride;
                    }
                    for (int x = 0; x < biWidth; x++) {
                        int index;
                        if (biBitCount == 1) {
                            // At 1 bit the leftmost pixel is the top bit of each byte: x = 0
                            // shifts by 7, x = 7 by 0, and x = 8 moves to the next byte.
                            int packed = bf[rawY + (x >> 3)] & 0xFF;
                            index = packed >> 7 - (x & 0x7) & 0x1;
                        } else if (biBitCount == 4) {
                            int packed = bf[rawY + (x >> 1)] & 0xFF;
                            // At 4 bits an even x takes the high nibble and an odd x the low
                            // nibble, because (~x & 1) * 4 is 4 for even x and 0 for odd x.
                            index = packed >> (~x & 0x1) * 4 & 0xF;
                        } else {
                            index = bf[rawY + x] & 0xFF;
                        }
                        // A 1-, 4- or 8-bit index is always below 1 << bitCount, so it stays
                        // inside the palette.
                        argb[pos++] = argbPalette[index];
                    }
                }
                decoded = icon;
                break parse;
            }
            // Direct-color pixels are 3 bytes in blue, green, red order, or 4 bytes with the
            // fourth byte read into the alpha position.
            if (biBitCount == 24 || biBitCount == 32) {
                if (!pixelDataFits(bf, bfOffBits, biWidth, biHeight, biBitCount))
                    break parse;
                int rowBytes = biWidth * (biBitCount / 8);
                // Worked stride: width 5 at 24 bits is 15 bytes, padded to 16; 32-bit rows are
                // already a multiple of four.
                int stride = rowBytes + 3 & 0xFFFFFFFC;
                IconImage icon;
                if (biBitCount == 24) {
                    icon = new IconImage(biWidth, biHeight, false);
                } else {
                    // Only the 32-bit case passes true to IconImage; 24-bit pixels are forced
                    // opaque by readInt24.
                    icon = new IconImage(biWidth, biHeight, true);
                }
                int[] argb = icon.getPixels();
                int pos = 0;
                for (int y = 0; y < biHeight; y++) {
                    int rawY;
                    if (topDown) {
                        rawY = bfOffBits + y * stride;
                    } else {
                        rawY = bfOffBits + (biHeight - y - 1) * stride;
                    }
                    if (biBitCount == 24) {
                        for (int x = 0; x < biWidth; x++) {
                            argb[pos++] = readInt24(bf, rawY);
                            rawY += 3;
                        }
                    } else {
                        for (int x = 0; x < biWidth; x++) {
                            argb[pos++] = readInt32(bf, rawY);
                            rawY += 4;
                        }
                    }
                }
                decoded = icon;
            }
        }
        // decoded is still null when the header was rejected, the bit count or compression is not
        // handled, or the pixel data is too short; each of these tries ImageIO before giving up.
        if (decoded != null)
            return decoded;
        // layouts not handled above are left to ImageIO
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        BufferedImage bufferedImage = null;
        try {
            bufferedImage = ImageIO.read(stream);
        } catch (OutOfMemoryError memErr) {
            // After running out of memory the partial result is dropped, a collection requested
            // and the stream rewound for exactly one more attempt; a second OutOfMemoryError or an
            // IOException then gives null.
            bufferedImage = null;
            System.gc();
            stream.reset();
            try {
                bufferedImage = ImageIO.read(stream);
            } catch (OutOfMemoryError memErr2) {
                bufferedImage = null;
            } catch (IOException e) {
                bufferedImage = null;
            }
        } catch (IllegalArgumentException illegal2) {
            bufferedImage = null;
        } catch (IOException e) {
            e.printStackTrace();
            bufferedImage = null;
        }
        try {
            stream.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        // ImageIO.read returns null when no installed reader accepts the bytes, which also ends in
        // null here.
        if (bufferedImage == null)
            return null;
        return new IconImage(bufferedImage);
    }

    /**
     * Checks that height rows of width pixels at bitCount bits, each padded to four bytes, fit
     * between offset and the end of the array; negative offset, width or height fail. Long
     * arithmetic keeps large sizes from wrapping: width 100000 at 32 bits is a 400000-byte stride,
     * and 10000 such rows pass what an int holds. With height 0 only offset must be within the
     * length.
     */
    private static boolean pixelDataFits(byte[] bytes, int offset, int width, int height, int bitCount) {
        if (offset < 0 || width < 0 || height < 0)
            return false;
        long stride = ((long)width * bitCount + 7L) / 8L + 3L & ~3L;
        if (height > 0 && stride > bytes.length)
            return false;
        return (long)offset + stride * height <= bytes.length;
    }

    /**
     * Reads a little-endian 16-bit value and sign-extends it through the short cast: 0x34 0x12
     * gives 4660 and 0xFE 0xFF gives -2. Returns -1 when fewer than two bytes remain.
     */
    private static final int readInt16(byte[] bytes, int ptr) {
        if (ptr + 2 > bytes.length)
            return -1;
        return (short)((bytes[ptr] & 0xFF) | (bytes[ptr + 1] & 0xFF) << 8);
    }

    /**
     * Reads three little-endian bytes as the blue, green and red of an ARGB value and forces the
     * top byte to 0xFF, so the color is opaque; the sign bits of the unmasked third byte fall only
     * into that top byte, which the OR overwrites. Returns -1 when fewer than three bytes remain.
     */
    private static final int readInt24(byte[] bytes, int ptr) {
        if (ptr + 3 > bytes.length)
            return -1;
        return (bytes[ptr] & 0xFF | (bytes[ptr + 1] & 0xFF) << 8 | bytes[ptr + 2] << 16) | 0xFF000000;
    }

    /**
     * Reads a little-endian 32-bit value; the top byte needs no mask because shifting by 24 pushes
     * its sign extension out. Example: 0x36 0x00 0x00 0x00 gives 54. Returns -1 when fewer than
     * four bytes remain.
     */
    private static final int readInt32(byte[] bytes, int ptr) {
        if (ptr + 4 > bytes.length)
            return -1;
        return bytes[ptr] & 0xFF | (bytes[ptr + 1] & 0xFF) << 8 | (bytes[ptr + 2] & 0xFF) << 16 | bytes[ptr + 3] << 24;
    }

    /**
     * Reads the resource named by url into memory and converts it with ImageDecoder; a null from
     * ResourceLoader.readBytes gives null without decoding.
     */
    public static BufferedImage loadImage(String url) {
        byte[] bytes;
        if ((bytes = ResourceLoader.readBytes(url)) == null)
            return null;
        return ImageDecoder.toBufferedImage(bytes);
    }

    /**
     * Moves an angle in radians by whole turns of 2π toward the range from -π to π, using
     * 0.15915494309189535 as 1/(2π) and a truncating int cast to count turns. Example: 4.0 gives
     * (4 + π)/(2π) ≈ 1.14, one turn, so about -2.28; 3.0 gives 0.98, no turn, and is returned as
     * is; -4.0 becomes about 2.28.
     */
    public static double normalizeAngle(double angle) {
        double ret;
        if (angle > 0.0D) {
            ret = angle - 6.283185307179586D * (int)((angle + 3.141592653589793D) * 0.15915494309189535D);
        } else {
            ret = angle + 6.283185307179586D * (int)((-angle + 3.141592653589793D) * 0.15915494309189535D);
        }
        return ret;
    }

    /**
     * A positive highlightLimit builds a curve through (0,0), (limit,0), (255 - limit,255) and
     * (255,255), keeping the third x above the second: limit 20 gives x values 0, 20, 235, 255,
     * and limit 200 gives 201 instead of 55. Zero or negative limits fill the table with
     * fillContrastLut instead. The table then goes to the channel chosen by flag as in
     * applyCurveChannel.
     */
    public static void applyLevelAdjust(ArgbImage argbImage, int highlightLimit, int flag) {
        int[][] points = new int[4][2];
        int[] lut;
        if (highlightLimit > 0) {
            points[1][0] = highlightLimit;
            points[2][0] = clampValue(255 - highlightLimit, highlightLimit + 1, 255);
            points[2][1] = 255;
            points[3][0] = 255;
            points[3][1] = 255;
            lut = ImageProcessor.interpolateCurve(points, 0);
        } else {
            lut = new int[256];
            ImageProcessor.fillContrastLut(lut, highlightLimit);
        }
        applyCurveChannel(argbImage, lut, flag);
    }

    /**
     * Fills a 256-entry table with fillGammaLut and applies it to the channel picked by flag;
     * applyPowerCurve and applyThresholdCurve follow the same pattern with other fill methods.
     */
    public static void applyGamma(ArgbImage argbImage, double gammaValue, int flag) {
        int[] lut = new int[256];
        ImageProcessor.fillGammaLut(lut, gammaValue);
        applyCurveChannel(argbImage, lut, flag);
    }

    public static void applyPowerCurve(ArgbImage argbImage, double slope, int flag) {
        int[] lut = new int[256];
        ImageProcessor.fillCurveLut(lut, slope);
        applyCurveChannel(argbImage, lut, flag);
    }

    /**
     * Unlike the flag-based helpers, white balance and posterize let ImageProcessor set its
     * channel tables from the arguments and apply them in one applyChannelLut pass.
     */
    public static void applyWhiteBalance(ArgbImage argbImage, int temperature, int deviation) {
        ImageProcessor proc = new ImageProcessor();
        proc.initLutsFromAngles(temperature, deviation);
        argbImage.applyChannelLut(proc);
    }

    public static void applyPosterize(ArgbImage argbImage, int redLevels, int greenLevels, int blueLevels) {
        ImageProcessor proc = new ImageProcessor();
        proc.initLutsFromLevels(redLevels, greenLevels, blueLevels);
        argbImage.applyChannelLut(proc);
    }

    /**
     * The argument -256 is fixed, so the table never depends on a caller value.
     */
    public static void applyThresholdCurve(ArgbImage argbImage, int flag) {
        int[] lut = new int[256];
        ImageProcessor.fillContrastLut(lut, -256);
        applyCurveChannel(argbImage, lut, flag);
    }

    /**
     * Fills the histogram selected by flag: 0 with luma weights, 1 and 2 through the HSL path with
     * arguments 1 and 0, 3 to 5 for red, green and blue alone, 6 with identity weights. For a flag
     * outside 0 to 6 getHistogram is called without computing anything first.
     */
    public static int[] buildAdjustmentHistogram(ArgbImage argbImage, int flag) {
        ImageProcessor proc = new ImageProcessor();
        if (flag == 0) {
            proc.setLumaWeights();
            argbImage.computeHistogram(proc);
        } else if (flag == 1) {
            argbImage.histogramHsl(proc, 1);
        } else if (flag == 2) {
            argbImage.histogramHsl(proc, 0);
        } else if (flag == 3) {
            proc.setRedOnly();
            argbImage.computeHistogram(proc);
        } else if (flag == 4) {
            proc.setGreenOnly();
            argbImage.computeHistogram(proc);
        } else if (flag == 5) {
            proc.setBlueOnly();
            argbImage.computeHistogram(proc);
        } else if (flag == 6) {
            proc.setIdentityWeights();
            argbImage.computeHistogram(proc);
        }
        return proc.getHistogram();
    }

    /**
     * Builds a new array of seven labels on each call, so a caller may change it; the count
     * matches the flag values 0 to 6 handled by buildAdjustmentHistogram and applyCurveChannel.
     */
    public static String[] getAdjustmentNames() {
        String[] names = { "\u8f1d\u5ea6(RGB)", "\u5f69\u5ea6(HLS->L)",
                "\u660e\u5ea6(HLS->S)", "\u8d64\u6210\u5206",
                "\u7dd1\u6210\u5206", "\u9752\u6210\u5206", "\u900f\u660e\u5ea6\u6210\u5206" };
        return names;
    }

    /**
     * Applies one 256-entry table to the part of the image named by flag. Flags 0 and 3 to 6 start
     * from initLutsFromContrast(0) and replace only the chosen tables, so the others keep what
     * that call set; flag 0 uses the table for red, green and blue together and flag 6 for alpha.
     * Flags 1 and 2 use the HLS path with the saturation or lightness table. Any other flag
     * changes nothing.
     */
    public static void applyCurveChannel(ArgbImage argbImage, int[] lut, int flag) {
        ImageProcessor proc = new ImageProcessor();
        if (flag == 0) {
            proc.initLutsFromContrast(0);
            proc.setRedLut(lut);
            proc.setGreenLut(lut);
            proc.setBlueLut(lut);
            argbImage.applyChannelLut(proc);
        } else if (flag == 1) {
            proc.initHsl();
            proc.setSaturationLut(lut);
            argbImage.applyHlsCurves(proc);
        } else if (flag == 2) {
            proc.initHsl();
            proc.setLightnessLut(lut);
            argbImage.applyHlsCurves(proc);
        } else if (flag == 3) {
            proc.initLutsFromContrast(0);
            proc.setRedLut(lut);
            argbImage.applyChannelLut(proc);
        } else if (flag == 4) {
            proc.initLutsFromContrast(0);
            proc.setGreenLut(lut);
            argbImage.applyChannelLut(proc);
        } else if (flag == 5) {
            proc.initLutsFromContrast(0);
            proc.setBlueLut(lut);
            argbImage.applyChannelLut(proc);
        } else if (flag == 6) {
            proc.initLutsFromContrast(0);
            proc.setAlphaLut(lut);
            argbImage.applyChannelLut(proc);
        }
    }

    /**
     * Adds the entries as int; the percentile and equalization helpers divide this total.
     */
    public static int sum(int[] arr) {
        int sum = 0;
        for (int i = 0; i < arr.length; i++)
            sum += arr[i];
        return sum;
    }

    /**
     * Spreads a histogram over output steps of 2: stride is one 128th of the total, and each time
     * the running sum passes the next boundary the output rises by 2. An entry takes the value
     * reached before its own bin is added, and one bin raises it by at most one step. Example:
     * total 1280 gives stride 10; if bin 0 holds 25 and bins 1 to 3 are empty, entries 0 to 3 are
     * 0, 2, 4, 4. hist needs at least 256 entries; an all-zero histogram gives all zeros.
     */
    public static int[] equalizeHistogram(int[] hist) {
        int[] lut = new int[256];
        int sum = 0;
        double stride = sum(hist) / 128.0D;
        double value = 0.0D;
        double boundary = stride;
        for (int i = 0; i < 256; i++) {
            sum += hist[i];
            lut[i] = clampValue((int)Math.round(value), 0, 255);
            if (sum > boundary) {
                value += 2.0D;
                boundary += stride;
            }
        }
        return lut;
    }

    /**
     * Returns the first index where the running total exceeds one thousandth of the sum, by
     * integer division; a total of 10000 gives threshold 10. The loop stops before index 255, and
     * 0 is returned when no index qualifies.
     */
    public static int findLowPercentile(int[] hist) {
        int result = 0;
        int sum = 0;
        int threshold = sum(hist) / 1000;
        for (int i = 0; i < 255; i++) {
            sum += hist[i];
            if (sum > threshold) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Mirrors findLowPercentile walking down from 255, with the same one-thousandth threshold; 0
     * is returned when nothing qualifies.
     */
    public static int findHighPercentile(int[] hist) {
        int result = 0;
        int sum = 0;
        int threshold = sum(hist) / 1000;
        for (int i = 255; i >= 0; i--) {
            sum += hist[i];
            if (sum > threshold) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Takes the HSL histogram with argument 0, equalizes it and sets only the lightness table;
     * equalizeSaturation does the same with argument 1 and the saturation table.
     */
    public static void equalizeLightness(ArgbImage argbImage) {
        ImageProcessor proc = new ImageProcessor();
        argbImage.histogramHsl(proc, 0);
        int[] hist = proc.getHistogram();
        int[] lut = equalizeHistogram(hist);
        proc.initHsl();
        proc.setLightnessLut(lut);
        argbImage.applyHlsCurves(proc);
    }

    public static void equalizeSaturation(ArgbImage argbImage) {
        ImageProcessor proc = new ImageProcessor();
        argbImage.histogramHsl(proc, 1);
        int[] hist = proc.getHistogram();
        int[] lut = equalizeHistogram(hist);
        proc.initHsl();
        proc.setSaturationLut(lut);
        argbImage.applyHlsCurves(proc);
    }

    /**
     * Builds one equalized table per color channel from separate red, green and blue histograms
     * and applies all three in one applyChannelLut pass; alpha keeps the table that
     * initLutsFromContrast(0) set.
     */
    public static void equalizeRgb(ArgbImage argbImage) {
        int[] lutR, lutG, lutB;
        ImageProcessor proc = new ImageProcessor();
        proc.initLutsFromContrast(0);
        lutR = proc.getRedLut();
        lutG = proc.getGreenLut();
        lutB = proc.getBlueLut();
        // Each histogram is read right after its computeHistogram call, before the next channel is
        // selected on the same processor.
        proc.setRedOnly();
        argbImage.computeHistogram(proc);
        lutR = equalizeHistogram(proc.getHistogram());
        proc.setGreenOnly();
        argbImage.computeHistogram(proc);
        lutG = equalizeHistogram(proc.getHistogram());
        proc.setBlueOnly();
        argbImage.computeHistogram(proc);
        lutB = equalizeHistogram(proc.getHistogram());
        proc.setRedLut(lutR);
        proc.setGreenLut(lutG);
        proc.setBlueLut(lutB);
        argbImage.applyChannelLut(proc);
    }

    /**
     * Shifts hue, saturation and lightness through HSV and HLS passes, choosing the order from the
     * signs of saturation and lightness, with lightness -256 as a separate case.
     */
    public static void applyColorBalance(ArgbImage argbImage, int hue, int saturation, int lightness) {
        ImageProcessor proc = new ImageProcessor();
        proc.initHsv();
        proc.initHsl();
        proc.shiftHue(hue);
        proc.shiftSaturation(saturation);
        // Lightness -256 fills the value table with fillContrastLut(-256) for an HSV pass; with
        // positive saturation the processor is reset first and hue and saturation follow in a
        // second, HLS pass.
        if (lightness == -256) {
            if (saturation > 0)
                proc.initHsv();
            int[] lut = proc.getValueLut();
            ImageProcessor.fillContrastLut(lut, lightness);
            proc.setValueLut(lut);
            argbImage.applyHsvCurves(proc);
            if (saturation > 0) {
                proc.initHsl();
                proc.shiftHue(hue);
                proc.shiftSaturation(saturation);
                argbImage.applyHlsCurves(proc);
                return;
            }
        } else {
            // Positive lightness with positive saturation uses one HLS pass carrying all three
            // shifts; with saturation 0 or below, hue and lightness go through HLS first and
            // saturation through HSV second.
            if (lightness > 0) {
                if (saturation > 0) {
                    proc.shiftLightness(lightness);
                    argbImage.applyHlsCurves(proc);
                    return;
                }
                proc.initHsl();
                proc.shiftHue(hue);
                proc.shiftLightness(lightness);
                argbImage.applyHlsCurves(proc);
                proc.initHsv();
                proc.shiftSaturation(saturation);
                argbImage.applyHsvCurves(proc);
                return;
            }
            // Lightness 0 or below with positive saturation reverses the split: hue and value in
            // HSV first, then saturation in HLS.
            if (saturation > 0) {
                proc.initHsv();
                proc.shiftHue(hue);
                proc.shiftValue(lightness);
                argbImage.applyHsvCurves(proc);
                proc.initHsl();
                proc.shiftSaturation(saturation);
                argbImage.applyHlsCurves(proc);
                return;
            }
            // Neither positive: one HSV pass with the hue and saturation shifts made at the top
            // plus this value shift.
            proc.shiftValue(lightness);
            argbImage.applyHsvCurves(proc);
        }
    }

    /**
     * Fills the saturation and lightness tables with fillContrastLut using the two amounts and
     * applies both in one HLS pass.
     */
    public static void applyLevelsRange(ArgbImage argbImage, int saturationContrast, int lightnessContrast) {
        ImageProcessor proc = new ImageProcessor();
        proc.initHsl();
        int[] saturationLut = proc.getSaturationLut();
        ImageProcessor.fillContrastLut(saturationLut, saturationContrast);
        proc.setSaturationLut(saturationLut);
        int[] lightnessLut = proc.getLightnessLut();
        ImageProcessor.fillContrastLut(lightnessLut, lightnessContrast);
        proc.setLightnessLut(lightnessLut);
        argbImage.applyHlsCurves(proc);
    }

    /**
     * Works on a copy: makeColorTransparent sets its alpha, the alpha table from
     * fillContrastLut(-256) is applied, hue, saturation and value are shifted in HSV, and
     * mergeLayer puts the copy onto the original. The copy is then reset and a collection
     * requested.
     */
    public static void applyGlowStrength(ArgbImage argbImage, int transformMode, double amount, int hue, int saturation, int value) {
        ArgbImage layer = new ArgbImage(argbImage);
        layer.makeColorTransparent(transformMode, amount, 0, true);
        ImageProcessor proc = new ImageProcessor();
        proc.initLutsFromContrast(0);
        int[] lut = proc.getAlphaLut();
        ImageProcessor.fillContrastLut(lut, -256);
        proc.setAlphaLut(lut);
        layer.applyChannelLut(proc);
        proc.initHsv();
        proc.shiftHue(hue);
        proc.shiftSaturation(saturation);
        proc.shiftValue(value);
        layer.applyHsvCurves(proc);
        argbImage.mergeLayer(layer);
        layer.reset();
        System.gc();
    }

    /**
     * Both arguments of setGaussianKernel are radius.
     */
    public static void applyGaussianBlur(ArgbImage argbImage, int radius) {
        ImageProcessor proc = new ImageProcessor();
        proc.setGaussianKernel(radius, (double)radius);
        argbImage.convolveKernel(proc);
    }

    /**
     * gamma of 1 or below is a plain Gaussian blur; above 1 a circular kernel of the radius goes
     * with gamma to convolveGamma.
     */
    public static void applyWeightedMix(ArgbImage argbImage, int radius, double gamma) {
        ImageProcessor proc;
        if (gamma <= 1.0D) {
            applyGaussianBlur(argbImage, radius);
        } else {
            proc = new ImageProcessor();
            proc.setCircleKernel(radius);
            argbImage.convolveGamma(proc, gamma);
        }
    }

    /**
     * Scaling comes before the added 1, so strength multiplies only the Laplacian part.
     */
    public static void applySharpen(ArgbImage argbImage, double strength) {
        ImageProcessor proc = new ImageProcessor();
        proc.setLaplacianKernel(0);
        proc.scaleKernels(strength);
        proc.addToKernels(1.0D);
        argbImage.convolveKernel(proc);
    }

    /**
     * Blurs a copy with a Gaussian of radius and gamma and passes it with flag to limitDifference.
     * In grayscale mode the work happens on a gray copy and only its value is written back with
     * setValueFrom; otherwise the image itself is limited.
     */
    public static void applyComposite(ArgbImage argbImage, double gamma, int radius, int flag, boolean grayscale) {
        ImageProcessor proc = new ImageProcessor();
        ArgbImage source = null;
        ArgbImage blurred = null;
        if (grayscale) {
            source = new ArgbImage(argbImage);
            source.toGrayscale();
            blurred = new ArgbImage(source);
        } else {
            blurred = new ArgbImage(argbImage);
        }
        proc.setGaussianKernel(radius, gamma);
        blurred.convolveKernel(proc);
        if (grayscale) {
            source.limitDifference(blurred, flag);
            blurred.reset();
            argbImage.setValueFrom(source);
            source.reset();
        } else {
            argbImage.limitDifference(blurred, flag);
            blurred.reset();
        }
        System.gc();
    }

    /**
     * scaleFactor is 0.025 times scale, so scale 10 gives 0.25; radius 0 or below returns with the
     * image unchanged. A flag above 1 blurs the gray copy with flag as the radius before the
     * gradients are taken.
     */
    public static void applyWarpSharp(ArgbImage argbImage, double scale, int radius, int flag) {
        double scaleFactor;
        scaleFactor = 0.025D * scale;
        if (radius <= 0)
            return;
        ArgbImage srcImage = new ArgbImage(argbImage);
        applyGrayscale(srcImage);
        if (flag > 1)
            applyGaussianBlur(srcImage, flag);
        ImageProcessor proc = new ImageProcessor();
        proc.setRedOffset(128);
        proc.setGreenOffset(128);
        proc.setBlueOffset(128);
        // The kernel is a ramp centred on zero: radius 5 gives -2, -1, 0, 1, 2 and radius 4 gives
        // -2, -1, 0, 1.
        double[] kernelData = new double[radius];
        for (int i = 0; i < radius; i++)
            kernelData[i] = i - (radius >> 1);
        proc.setKernelData(kernelData, radius, 1);
        // maskImage is copied before srcImage is convolved, so both start from the same gray
        // image; the ramp is used with dimensions radius, 1 on srcImage and 1, radius on
        // maskImage.
        ArgbImage maskImage = new ArgbImage(srcImage);
        srcImage.convolveKernel(proc);
        proc.setKernelData(kernelData, 1, radius);
        maskImage.convolveKernel(proc);
        argbImage.displaceImage(srcImage, maskImage, scaleFactor);
        srcImage.reset();
        maskImage.reset();
        System.gc();
    }

    /**
     * Builds an edge map and combines it with the original by flag. destImage is the same object
     * as srcImage, so each step on destImage also changes srcImage, which is composited at the
     * end.
     */
    public static void applyMotionBlur(ArgbImage argbImage, int edgeMode, int flag, int blurRadius, double strength, int threshold) {
        ArgbImage srcImage = new ArgbImage(argbImage);
        ArgbImage destImage = srcImage;
        double intensity = strength;
        ImageProcessor proc = new ImageProcessor();
        int i;
        applyGrayscale(destImage);
        // A blur radius above 1 also raises the edge strength: strength 2 with radius 4 gives 2 *
        // 4 * 0.75 = 6.
        if (blurRadius > 1) {
            applyGaussianBlur(destImage, blurRadius);
            intensity = intensity * blurRadius * 0.75D;
        }
        // Modes 0, 2, 3 and 5 apply two kernels, each with both signs, compositing every pass onto
        // destImage; orig keeps the gray input so work can be reset from it between passes. Scales
        // differ per kernel, such as 6 and 1.4 for mode 2.
        if ((edgeMode == 0) | (edgeMode == 2) | (edgeMode == 3) | (edgeMode == 5)) {
            ArgbImage orig = new ArgbImage(destImage);
            ArgbImage work = new ArgbImage(destImage);
            if (edgeMode == 0) {
                proc.setSimpleEdgeKernel(0);
                proc.scaleKernels(intensity * 15.0D);
            } else if (edgeMode == 2) {
                proc.setPrewittKernel(0);
                proc.scaleKernels(intensity * 6.0D);
            } else if (edgeMode == 3) {
                proc.setSobelKernel(0);
                proc.scaleKernels(intensity * 5.0D);
            } else {
                proc.setRobertsKernel(0);
                proc.scaleKernels(intensity * 10.0D);
            }
            destImage.convolveKernel(proc);
            // Flipping the sign gives the opposite edge direction from the same kernel, computed
            // on the untouched copy in work.
            proc.scaleKernels(-1.0D);
            work.convolveKernel(proc);
            destImage.compositeOver(work);
            work.copyFrom(orig);
            if (edgeMode == 0) {
                proc.setSimpleEdgeKernel(1);
                proc.scaleKernels(intensity * 15.0D);
            } else if (edgeMode == 2) {
                proc.setPrewittKernel(1);
                proc.scaleKernels(intensity * 1.4D);
            } else if (edgeMode == 3) {
                proc.setSobelKernel(1);
                proc.scaleKernels(intensity * 0.8D);
            } else {
                proc.setRobertsKernel(1);
                proc.scaleKernels(intensity * 10.0D);
            }
            work.convolveKernel(proc);
            destImage.compositeOver(work);
            work.copyFrom(orig);
            proc.scaleKernels(-1.0D);
            work.convolveKernel(proc);
            destImage.compositeOver(work);
        } else if (edgeMode == 1) {
            // Mode 1 uses one Laplacian scaled by -30 times the strength.
            proc.setLaplacianKernel(0);
            proc.scaleKernels(intensity * 30.0D);
            proc.scaleKernels(-1.0D);
            destImage.convolveKernel(proc);
        } else {
            // Any other mode takes the brightest result of Kirsch kernels 0 to 7: kernel 0 on
            // destImage, then each other kernel on a fresh copy of orig, combined with
            // lightenWith.
            ArgbImage orig = new ArgbImage(destImage);
            ArgbImage work = new ArgbImage(orig.getWidth(), orig.getHeight(), 0);
            proc.setKirschKernel(0);
            proc.scaleKernels(intensity);
            destImage.convolveKernel(proc);
            for (i = 1; i < 8; i++) {
                work.copyFrom(orig);
                proc.setKirschKernel(i);
                proc.scaleKernels(intensity);
                work.convolveKernel(proc);
                destImage.lightenWith(work);
            }
        }
        System.gc();
        // The finished edge map is made opaque and, for a nonzero threshold, passed through
        // applyBinarize.
        srcImage.addAlpha(255);
        if (threshold != 0) {
            applyBinarize(srcImage, threshold);
        }
        // Flags 0 and 1 first fill the original with -1 or -16777216 before compositing; flag 2
        // composites over the original image and any other flag subtracts from it.
        if (flag == 0) {
            argbImage.fillColor(-1);
            argbImage.compositeSubtract(srcImage);
        } else if (flag == 1) {
            argbImage.fillColor(-16777216);
            argbImage.compositeOver(srcImage);
        } else if (flag == 2) {
            argbImage.compositeOver(srcImage);
        } else {
            argbImage.compositeSubtract(srcImage);
        }
        System.gc();
    }

    /**
     * The mask is an applyMotionBlur edge map with blur radius radius / 2 + 1, so 6 gives 4, and
     * threshold 0; applyMaskAlpha uses it to mix the original with a Gaussian-blurred copy of the
     * full radius.
     */
    public static void applyRadialBlur(ArgbImage argbImage, int flag, int edgeMode, double strength, int radius) {
        ArgbImage mask = new ArgbImage(argbImage);
        applyMotionBlur(mask, edgeMode, flag, radius / 2 + 1, strength, 0);
        ArgbImage blurred = new ArgbImage(argbImage);
        applyGaussianBlur(blurred, radius);
        argbImage.applyMaskAlpha(blurred, mask);
        System.gc();
    }

    /**
     * Passes strength and 1 to initKernel and convolves with the result.
     */
    public static void applyBrightness(ArgbImage argbImage, double strength) {
        ImageProcessor proc = new ImageProcessor();
        proc.initKernel(strength, 1);
        argbImage.convolveKernel(proc);
    }

    /**
     * Square-kernel convolution on a copy, blended back by opacity as a percent: 255 * opacity /
     * 100 rounded, so 50 gives 128 and 100 gives 255; the other blend helpers convert the same
     * way.
     */
    public static void applyOpacityStep(ArgbImage argbImage, int size, int opacity) {
        ArgbImage filtered = new ArgbImage(argbImage);
        ImageProcessor proc = new ImageProcessor();
        proc.setSquareKernel(size);
        filtered.convolveKernel(proc);
        argbImage.blendWith(filtered, (int)Math.round(255.0D * (opacity / 100.0D)));
        filtered.reset();
    }

    public static void applyTint(ArgbImage argbImage, int size, int opacity) {
        ArgbImage filtered = new ArgbImage(argbImage);
        ImageProcessor proc = new ImageProcessor();
        proc.setSquareKernel(size);
        // rank in the middle of the size x size window
        filtered.rankFilter(proc, size * size >> 1);
        // With size 3 the rank is 9 >> 1 = 4, the fifth of nine sorted values; with size 5 it is
        // 12 of 25.
        argbImage.blendWith(filtered, (int)Math.round(255.0D * (opacity / 100.0D)));
        filtered.reset();
    }

    /**
     * Same blend as applyOpacityStep, with the copy changed by applyDefaultFilter.
     */
    public static void applyLightenRatio(ArgbImage argbImage, int opacity) {
        ArgbImage filtered = new ArgbImage(argbImage);
        filtered.applyDefaultFilter();
        argbImage.blendWith(filtered, (int)Math.round(255.0D * (opacity / 100.0D)));
        filtered.reset();
    }

    /**
     * Same blend, with the copy passed through kuwaharaFilter using size in both directions.
     */
    public static void applyLighten(ArgbImage argbImage, int size, int opacity) {
        ArgbImage filtered = new ArgbImage(argbImage);
        filtered.kuwaharaFilter(size, size, 0);
        argbImage.blendWith(filtered, (int)Math.round(255.0D * (opacity / 100.0D)));
        filtered.reset();
    }

    /**
     * Gaussian kernel with both arguments radius, passed with amount to convolveWeighted.
     */
    public static void applyAlphaLevel(ArgbImage argbImage, int radius, double amount) {
        ImageProcessor proc = new ImageProcessor();
        proc.setGaussianKernel(radius, (double)radius);
        argbImage.convolveWeighted(proc, amount);
    }

    /**
     * The four factors go to setChannelScale in alpha, red, green, blue order; applyHueAdjust and
     * applyShadowOffset call this with their own factors.
     */
    public static void applyMatrixRow(ArgbImage argbImage, double alpha, double red, double green, double blue) {
        ImageProcessor proc = new ImageProcessor();
        proc.setChannelScale(alpha, red, green, blue);
        argbImage.applyColorMatrix(proc);
    }

    /**
     * Same order as applyMatrixRow, but the values go to setChannelOffset.
     */
    public static void applyMatrixColumn(ArgbImage argbImage, double alpha, double red, double green, double blue) {
        ImageProcessor proc = new ImageProcessor();
        proc.setChannelOffset(alpha, red, green, blue);
        argbImage.applyColorMatrix(proc);
    }

    public static void applyGrayscale(ArgbImage argbImage) {
        ImageProcessor proc = new ImageProcessor();
        proc.setGrayMatrix();
        argbImage.applyColorMatrix(proc);
    }

    /**
     * Converts to gray with the same matrix as applyGrayscale, then applies the tables
     * initLutsFromThreshold builds.
     */
    public static void applyBinarize(ArgbImage argbImage, int threshold) {
        ImageProcessor proc = new ImageProcessor();
        proc.setGrayMatrix();
        argbImage.applyColorMatrix(proc);
        proc.initLutsFromThreshold(threshold);
        argbImage.applyChannelLut(proc);
    }

    /**
     * The palette comes from a fixed type; applyOpWithMode then maps the image to it.
     */
    public static void applyFixedPalette(ArgbImage argbImage, int paletteType, int mode) {
        ImageProcessor proc = new ImageProcessor();
        proc.initFixedPalette(paletteType);
        applyOpWithMode(argbImage, proc, mode);
    }

    /**
     * The palette is built from the image itself with colorCount before mapping.
     */
    public static void applyMedianCut(ArgbImage argbImage, int colorCount, int mode) {
        ImageProcessor proc = new ImageProcessor();
        argbImage.buildPalette(proc, colorCount);
        applyOpWithMode(argbImage, proc, mode);
    }

    /**
     * Each of the 8 - bits steps computes (level + 256) >> 1, so bits 7 gives 128, 6 gives 192 and
     * 5 gives 224; bits 8 or more gives 0. The convolved copy is blended back by opacity.
     */
    public static void applyPrecision(ArgbImage argbImage, int size, int bits, int opacity) {
        ImageProcessor proc = new ImageProcessor();
        proc.setKernelSize(size);
        int steps = 8 - bits;
        int level = 0;
        for (int i = 0; i < steps; i++) {
            level += 256;
            level >>= 1;
        }
        ArgbImage filtered = new ArgbImage(argbImage);
        filtered.convolveLevels(proc, level);
        argbImage.blendWith(filtered, (int)Math.round(255.0D * (opacity / 100.0D)));
        filtered.reset();
    }

    /**
     * With background 0 the binary operation runs between two passes of the
     * initLutsFromContrast(-256) tables. Mode 0 selects binary mode 0 and any other mode 1.
     */
    public static void applyThinning(ArgbImage argbImage, int background, int mode) {
        ImageProcessor proc = new ImageProcessor();
        if (background == 0) {
            proc.initLutsFromContrast(-256);
            argbImage.applyChannelLut(proc);
        }
        proc.setBinaryOpMode(mode == 0 ? 0 : 1);
        argbImage.applyBinaryOp(proc);
        if (background == 0) {
            proc.initLutsFromContrast(-256);
            argbImage.applyChannelLut(proc);
        }
    }

    /**
     * applyExpand and applyShrink mirror each other: expand with background 0 does what shrink
     * does with any other background, and the reverse. Mode 0 in that branch wraps rank 8 between
     * two passes of the contrast table; other modes use rank 0.
     */
    public static void applyExpand(ArgbImage argbImage, int background, int mode) {
        ImageProcessor proc = new ImageProcessor();
        proc.initKernel(1.0D, mode == 0 ? 0 : 1);
        if (background == 0) {
            if (mode == 0) {
                proc.initLutsFromContrast(-256);
                argbImage.applyChannelLut(proc);
                argbImage.rankFilter(proc, 8);
                argbImage.applyChannelLut(proc);
                return;
            }
            argbImage.rankFilter(proc, 0);
            return;
        }
        argbImage.rankFilter(proc, 8);
    }

    public static void applyShrink(ArgbImage argbImage, int background, int mode) {
        ImageProcessor proc = new ImageProcessor();
        proc.initKernel(1.0D, mode == 0 ? 0 : 1);
        if (background == 0) {
            argbImage.rankFilter(proc, 8);
            return;
        }
        if (mode == 0) {
            proc.initLutsFromContrast(-256);
            argbImage.applyChannelLut(proc);
            argbImage.rankFilter(proc, 8);
            argbImage.applyChannelLut(proc);
            return;
        }
        argbImage.rankFilter(proc, 0);
    }

    /**
     * Mode 0 gives connectivity 0 and any other mode 1; background 0 uses fill value 16777215, any
     * other 0.
     */
    public static void applyOutlineTrace(ArgbImage argbImage, int background, int mode) {
        ImageProcessor proc = new ImageProcessor();
        proc.setConnectivity(mode == 0 ? 0 : 1);
        proc.setFillValue(background == 0 ? 16777215 : 0);
        argbImage.applyColorMode(proc);
    }

    /**
     * packArgb clamps each channel to 0..255 and sets alpha to 0 before applyColor.
     */
    public static void applyLevelRgb(ArgbImage argbImage, int red, int green, int blue) {
        ImageProcessor proc = new ImageProcessor();
        proc.setFillValue(packArgb(0, red, green, blue));
        argbImage.applyColor(proc);
    }

    /**
     * The copy is taken before fillColor overwrites the image and is then alpha-blended onto the
     * opaque fill.
     */
    public static void applyFillShade(ArgbImage argbImage, int red, int green, int blue) {
        ArgbImage original = new ArgbImage(argbImage);
        argbImage.fillColor(packArgb(255, red, green, blue));
        argbImage.compositeAlphaBlend(original);
    }

    public static void applyTransparentColor(ArgbImage argbImage, int transformMode, double amount, int option, boolean flag) {
        argbImage.makeColorTransparent(transformMode, amount, option, flag);
    }

    /**
     * Parameters run top, right, bottom, left; callers such as applyShadowOffset pass them by
     * position.
     */
    public static void applyPadding(ArgbImage argbImage, int top, int right, int bottom, int left, boolean flag) {
        ImageProcessor proc = new ImageProcessor();
        proc.setMarginTop(top);
        proc.setMarginLeft(left);
        proc.setMarginBottom(bottom);
        proc.setMarginRight(right);
        argbImage.resizeCanvas(proc, flag);
    }

    public static void drawXorFrame(ArgbImage argbImage, int x, int y, int width, int height, int thickness) {
        ImageProcessor proc = new ImageProcessor();
        proc.setRectOrigin(x, y);
        proc.setRectSize(width, height);
        argbImage.drawXorFrame(proc, thickness);
    }

    public static void applyResize(ArgbImage argbImage, int width, int height, int quality) {
        ImageProcessor proc = new ImageProcessor();
        proc.setRectSize(width, height);
        argbImage.resize(proc, quality);
    }

    public static void applyToneShift(ArgbImage argbImage, int x, int y, int mode) {
        argbImage.translate(x, y, mode);
    }

    /**
     * Calls transformStep count times; a count of 0 or below does nothing.
     */
    public static void applyRepeat(ArgbImage argbImage, boolean firstFlag, boolean secondFlag, int step, int count) {
        for (int i = 0; i < count; i++) {
            argbImage.transformStep(firstFlag, secondFlag, step);
        }
    }

    /**
     * Builds a layer from a copy: optional gray, initLutsFromRange(lowLevel, 255) tables, a
     * Gaussian blur of radius, initLutsFromScale tables, then alpha scaled by opacity as a
     * percent, 40 giving 0.4. The layer is composited over the original and reset.
     */
    public static void applyHueAdjust(ArgbImage argbImage, int lowLevel, double scale, int radius, int opacity, boolean grayscale) {
        ArgbImage layer = new ArgbImage(argbImage);
        if (grayscale) {
            applyGrayscale(layer);
        }
        ImageProcessor rangeProc = new ImageProcessor();
        rangeProc.initLutsFromRange(lowLevel, 255);
        layer.applyChannelLut(rangeProc);
        applyGaussianBlur(layer, radius);
        ImageProcessor scaleProc = new ImageProcessor();
        scaleProc.initLutsFromScale(scale);
        layer.applyChannelLut(scaleProc);
        applyMatrixRow(layer, opacity / 100.0D, 1.0D, 1.0D, 1.0D);
        argbImage.compositeOver(layer);
        layer.reset();
    }

    /**
     * Pads shadow and original on different sides so both reach the same size with the shadow
     * displaced. Trace offsetX 5, offsetY 0, radius 3: the shadow gets top 4, right 4, bottom 4,
     * left 9, the original top 4, right 9, bottom 4, left 4; both grow by 13 in width and 8 in
     * height, and the shadow content sits 5 pixels right of the original's.
     */
    public static void applyShadowOffset(ArgbImage argbImage, int offsetX, int offsetY, int radius, int intensity) {
        ArgbImage origImage = new ArgbImage(argbImage);
        int limitX = offsetY < 0 ? -offsetY : 0;
        int limitY = offsetX > 0 ? offsetX : 0;
        int limitRight = offsetY > 0 ? offsetY : 0;
        int limitBottom = offsetX < 0 ? -offsetX : 0;
        int i = limitX + radius + 1;
        int k = limitY + radius + 1;
        int p = limitRight + radius + 1;
        int s = limitBottom + radius + 1;
        applyPadding(argbImage, p, s, i, k, false);
        applyPadding(origImage, i, k, p, s, false);
        // Blurring after padding lets it spread into the margin; radius + 1 on every side leaves
        // room.
        applyGaussianBlur(argbImage, radius);
        // intensity as a percent becomes the alpha factor, 60 giving 0.6, with 0 for the three
        // colors; the padded original is then alpha-blended on top.
        double alpha = intensity / 100.0D;
        applyMatrixRow(argbImage, alpha, 0.0D, 0.0D, 0.0D);
        argbImage.compositeAlphaBlend(origImage);
        origImage.reset();
    }

    /**
     * Fixed chain: gray, blur 5, level adjust -20 on flag 0, three sharpen passes, blur 5 again
     * and one last sharpen, each on the previous result.
     */
    public static void applyTaishoPhoto(ArgbImage argbImage) {
        applyGrayscale(argbImage);
        applyGaussianBlur(argbImage, 5);
        applyLevelAdjust(argbImage, -20, 0);
        for (int i = 0; i < 3; i++)
            applySharpen(argbImage, 1.0D);
        applyGaussianBlur(argbImage, 5);
        applySharpen(argbImage, 1.0D);
    }

    /**
     * Fixed chain: color factors 1.4, 1.1, 0.6 with alpha at 1.0, blur 5, level adjust -15, HLS
     * shift of saturation 16 and lightness 64, then a new processor for gamma 1.5 tables, so the
     * HLS settings stay out of the gamma pass.
     */
    public static void applyFadedPhoto(ArgbImage argbImage) {
        applyMatrixRow(argbImage, 1.0D, 1.4D, 1.1D, 0.6D);
        applyGaussianBlur(argbImage, 5);
        applyLevelAdjust(argbImage, -15, 0);
        ImageProcessor proc = new ImageProcessor();
        proc.initHsl();
        proc.shiftSaturation(16);
        proc.shiftLightness(64);
        argbImage.applyHlsCurves(proc);
        proc = new ImageProcessor();
        proc.initLutsFromGamma(1.5D);
        argbImage.applyChannelLut(proc);
    }

    /**
     * fade is a percent turned into (100 - fade) / 100, so 30 gives 0.7.
     */
    public static void applyPresetDim(ArgbImage argbImage, double spread, double scale, double fade, boolean flag) {
        ImageProcessor proc = new ImageProcessor();
        proc.initRandomRotation(spread, 400);
        argbImage.warpPath(proc, flag, 0.0D, scale, (100.0D - fade) / 100.0D, 1, false);
    }

    /**
     * fade becomes 1 - fade * 0.05, so 4 gives 0.8; useWarp picks warpPath over stampBrush with
     * the same factor, and resetState runs after either.
     */
    public static void applyShadowSoft(ArgbImage argbImage, double spread, double scale, double fade, boolean flag, boolean useWarp) {
        ImageProcessor proc = new ImageProcessor();
        proc.initRandomSpread(spread, scale, 7777);
        if (!useWarp) {
            argbImage.stampBrush(proc, flag, 0.0D, 1.0D, 1.0D - fade * 0.5D / 10.0D, true);
        } else {
            argbImage.warpPath(proc, flag, 0.0D, 1.0D, 1.0D - fade * 0.5D / 10.0D, 1, true);
        }
        proc.resetState();
    }

    /**
     * All layout settings go to one ImageTools object, which drawOnto uses with the text.
     */
    public static void addTextOverlay(ArgbImage argbImage, String text, String fontName, int fontStyle, int fontSize, int align, int charSpacing, int lineSpacing, int argb, int x, int y, int width, int height, int hAlign, int vAlign) {
        ImageTools tool = new ImageTools();
        tool.setFont(fontName, fontStyle, fontSize, align);
        tool.setCharSpacing(charSpacing);
        tool.setLineSpacing(lineSpacing);
        tool.setPosition(x, y);
        tool.setSize(width, height);
        // Alpha is the top byte and red, green, blue follow: 0x80FF0000 gives red 255, green 0,
        // blue 0, alpha 128; the unsigned shift keeps alpha in 0..255 when the top bit is set.
        Color color = new Color(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
        tool.setColor(color);
        tool.setHAlign(hAlign);
        tool.setVAlign(vAlign);
        argbImage.drawOnto(text, tool);
    }

    /**
     * Modes 1 and 2 dither with the Bayer matrix and last argument 0 or 1, modes 3 and 4 use error
     * diffusion with pattern A or B, and any other mode maps to the palette without dithering.
     */
    private static void applyOpWithMode(ArgbImage argbImage, ImageProcessor palette, int mode) {
        ImageProcessor ditherParams = new ImageProcessor();
        switch (mode) {
            case 1:
                ditherParams.initBayerMatrix();
                argbImage.ditherWithPalette(palette, ditherParams, 0);
                return;
            case 2:
                ditherParams.initBayerMatrix();
                argbImage.ditherWithPalette(palette, ditherParams, 1);
                return;
            case 3:
                ditherParams.initPatternA();
                argbImage.errorDiffusionDither(palette, ditherParams);
                return;
            case 4:
                ditherParams.initPatternB();
                argbImage.errorDiffusionDither(palette, ditherParams);
                return;
        }
        argbImage.applyPalette(palette);
    }

    /**
     * Raises a value below min to min and lowers one above 255 to 255: 300 gives 255, and -5 with
     * min 0 gives 0.
     */
    private static int clampValue(int value, int min, int max) {
        if (value < min)
            value = min;
        if (value > 255)
            value = 255;
        return value;
    }

    /**
     * Clamps each channel to 0..255 and packs them as ARGB: (255, 300, 0, -4) gives 0xFFFF0000.
     */
    private static int packArgb(int a, int r, int g, int b) {
        return clampValue(a, 0, 255) << 24 | clampValue(r, 0, 255) << 16 | clampValue(g, 0, 255) << 8 | clampValue(b, 0, 255);
    }

    /**
     * Returns the clipboard image when it is offered as imageFlavor and is a BufferedImage; no
     * content, another Image type, an unsupported flavor or an I/O failure all give null.
     */
    public static BufferedImage getClipboardImage() {
        BufferedImage img;
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable content = system.getContents(null);
        if (content == null)
            return null;
        try {
            img = (BufferedImage)content.getTransferData(DataFlavor.imageFlavor);
            if (img == null)
                return null;
            return img;
        } catch (ClassCastException e) {
            return null;
        } catch (UnsupportedFlavorException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean hasClipboardImage() {
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            Transferable content = system.getContents(null);
            // getContents may throw IllegalStateException while the clipboard is unavailable,
            // which is reported as no image.
            return content != null && content.isDataFlavorSupported(DataFlavor.imageFlavor);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static String getFileExtension(String path) {
        if (path == null)
            return null;
        String name;
        // Only the last separator separates folders. The extension follows the last dot of the
        // name: "a.tar.gz" gives "gz", and a name without a dot gives "".
        if ((name = getFileName(path)).lastIndexOf(".") != -1)
            return name.substring(name.lastIndexOf(".") + 1);
        return "";
    }

    /**
     * Only the platform's File.separator counts, so a path using the other slash is returned
     * whole; a trailing separator gives "".
     */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        if (path.lastIndexOf(File.separator) != -1)
            return path.substring(path.lastIndexOf(File.separator) + 1);
        return path;
    }

    public static String getParentPath(String path) {
        if (path == null)
            return null;
        // A path without a separator is returned unchanged rather than as null or empty. Example:
        // "C:\dir\x.bmp" gives "C:\dir".
        if (path.lastIndexOf(File.separator) != -1)
            return path.substring(0, path.lastIndexOf(File.separator));
        return path;
    }

    /**
     * Opens a save-as dialog in the current file's folder and writes the encoded image to the
     * chosen path. Returns false when the view has no file, the dialog is not approved or encode
     * returns null, and true after writing.
     */
    public static boolean saveWithDialog(ViewerController view) {
        LayeredCanvas src = view.getView();
        if (!src.hasFile())
            return false;
        JFileChooser chooser = new JFileChooser(src.getFile().getParent());
        ExtensionFilter filter = new ExtensionFilter(FileDialog.SAVE);
        ExtensionFileFilter[] filters = filter.getFileFilters();
        // extensions is read in parallel with filters, index for index, in the loops below.
        String[] extensions = filter.getExtensions();
        int i;
        for (i = 0; i < filters.length; i++)
            chooser.addChoosableFileFilter(filters[i]);
        for (i = 0; i < filters.length; i++) {
            if (src.getFile().getName().toLowerCase().endsWith(extensions[i].toLowerCase())) {
                // The dialog opens on the filter for the current file's extension.
                chooser.setFileFilter(filters[i]);
                break;
            }
        }
        // Any result other than approve, such as cancel or error, saves nothing.
        if ((i = chooser.showDialog(null, "\u540d\u524d\u3092\u4ed8\u3051\u3066\u4fdd\u5b58")) != JFileChooser.APPROVE_OPTION)
            return false;
        // flag stays -1 when the chosen filter is not in filters, such as the chooser's accept-all
        // filter; the extension then comes from the typed name and is "" when it has no dot.
        int flag = -1;
        for (i = 0; i < filters.length; i++) {
            if (filters[i] == chooser.getFileFilter()) {
                flag = i;
                break;
            }
        }
        File selection = chooser.getSelectedFile();
        String destinationPath = selection.getParent() + File.separator + selection.getName();
        String extension = "";
        if (flag == -1) {
            extension = selection.getName().lastIndexOf(".") != -1 ? selection.getName().substring(selection.getName().lastIndexOf(".") + 1) : "";
        } else {
            // With a known filter the extension is appended unless the name already ends with it,
            // case ignored: "photo" with bmp becomes "photo.bmp", while "photo.BMP" stays.
            extension = extensions[flag];
            if (!destinationPath.toLowerCase().endsWith("." + extension.toLowerCase()))
                destinationPath += "." + extension;
        }
        byte[] bytes;
        if ((bytes = src.encode(extension)) == null)
            return false;
        FileSaver.writeBytes(bytes, destinationPath);
        // The view now points at the new path, so the next dialog opens in its folder.
        src.setFile(new File(destinationPath));
        return true;
    }

    /**
     * Accepts only 'A' to 'X'; other characters and null arguments return false without touching
     * the button. If the text contains the letter in any case it is kept; otherwise "(X)" is
     * appended, or inserted before the last "...": "Print..." with 'Q' becomes "Print(Q)...".
     * Setters run only when the value differs.
     */
    public static boolean setMnemonicLabel(AbstractButton target, String text, char ch) {
        if (ch < 'A' || 'X' < ch)
            return false;
        if (target == null || text == null)
            return false;
        // 65 + ch - 65 equals ch, and the char values of 'A' to 'X' match KeyEvent's key codes for
        // those letters.
        int keyCode = 65 + ch - 65;
        String mnemonicletter = String.valueOf(ch);
        int i = 0;
        String property = "";
        if ((i = text.toLowerCase().indexOf(mnemonicletter.toLowerCase())) != -1) {
            property = text;
        } else if (text.lastIndexOf("...") == -1) {
            property = String.valueOf(text) + "(" + mnemonicletter + ")";
        } else {
            property = String.valueOf(text.substring(0, text.lastIndexOf("..."))) + "(" + mnemonicletter + ")...";
        }
        if (target.getMnemonic() != keyCode)
            target.setMnemonic(keyCode);
        if (!target.getText().equals(property))
            target.setText(property);
        return true;
    }

    /**
     * Collects each screen device's default-configuration bounds and returns true if any contains
     * the point; with several monitors these bounds share one virtual coordinate space, so a point
     * in a gap between them gives false.
     */
    public static boolean isPointOnScreen(Point target) {
        GraphicsEnvironment local = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] ds = local.getScreenDevices();
        Rectangle[] r = new Rectangle[ds.length];
        for (int i = 0; i < ds.length; i++)
            r[i] = ds[i].getDefaultConfiguration().getBounds();
        int i, index, j;
        boolean isOnScreen = false;
        for (i = 0, index = -1, j = r.length; i < j; i++) {
            if (r[i].contains(target)) {
                index = i;
                break;
            }
        }
        if (index != -1)
            isOnScreen = true;
        return isOnScreen;
    }
}
