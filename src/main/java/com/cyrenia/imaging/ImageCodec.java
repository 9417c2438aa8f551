/*
 * Turns encoded image bytes into an IconImage whose ARGB int pixel array is the backing store of
 * its image, and encodes an IconImage back into bytes in a named format. decode hands the bytes to
 * ImageDecoder and then populate, which picks a per-type path: it wraps INT images directly,
 * unpacks several byte layouts by hand, and sends everything else through a color conversion.
 * encodeImage checks the format against ExtensionFilter's list and then takes one of three routes.
 * JPEG goes to an explicit-quality writer, and BMP goes through an opaque RGB copy. Other formats
 * may be reduced to an indexed palette, with a transparent entry when some pixels are fully
 * transparent. The encoder reads the image and pixel fields that populate set, so an IconImage
 * must be populated before it is encoded.
 */
package com.cyrenia.imaging;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.Raster;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * The class has only static methods and no fields, so every call works on the IconImage and arrays
 * it is given.
 */
final class ImageCodec {
    /**
     * Returns null when ImageDecoder.decode yields null; otherwise returns a new IconImage whose
     * fields are all set by populate.
     */
    public static IconImage decode(byte[] data) {
        BufferedImage bufferedImage = ImageDecoder.decode(data);
        if (bufferedImage == null) {
            return null;
        }
        IconImage iconImage = new IconImage();
        populate(iconImage, bufferedImage);
        return iconImage;
    }

    /**
     * pixelCount is width times height, so a 16 by 16 image gives 256, and every unpacking loop
     * below runs exactly that many times. Each case sets image, pixels and graphics, then returns;
     * only the cases that break reach the color conversion at the end.
     */
    protected static void populate(IconImage iconImage, BufferedImage bufferedImage) {
        iconImage.width = bufferedImage.getWidth();
        iconImage.height = bufferedImage.getHeight();
        iconImage.pixelCount = iconImage.width * iconImage.height;
        DataBuffer dataBuffer = bufferedImage.getRaster().getDataBuffer();
        // Every path leaves pixels as the backing int array of image, so a write to one shows in
        // the other.
        switch (bufferedImage.getType()) {
            case BufferedImage.TYPE_CUSTOM:
                // A custom byte image of three or more bands is read as interleaved samples: 4
                // bytes per pixel when it has alpha, otherwise 3. The samples are packed from
                // index 0 with no row padding.
                if (dataBuffer.getDataType() == DataBuffer.TYPE_BYTE && bufferedImage.getRaster().getNumBands() >= 3) {
                    // graphics is taken from the new ARGB image, so anything drawn through it
                    // lands in pixels as well.
                    iconImage.image = new BufferedImage(iconImage.width, iconImage.height, BufferedImage.TYPE_INT_ARGB);
                    iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                    iconImage.graphics = iconImage.image.getGraphics();
                    DataBufferByte byteBuffer = (DataBufferByte) dataBuffer;
                    byte[] bytes = byteBuffer.getData();
                    if (bufferedImage.getColorModel().hasAlpha()) {
                        // bytes are laid out as R, G, B, A
                        int pos = 0;
                        // Bytes 10, 20, 30, 128 give 0x800A141E: alpha 128, then red 10, green 20
                        // and blue 30.
                        for (int p = 0; p < iconImage.pixelCount; p++) {
                            int[] pixels = iconImage.pixels;
                            int greenPos = pos + 1;
                            int red = bytes[pos] & 255;
                            int bluePos = greenPos + 1;
                            int green = bytes[greenPos] & 255;
                            int alphaPos = bluePos + 1;
                            int blue = bytes[bluePos] & 255;
                            pos = alphaPos + 1;
                            pixels[p] = ((bytes[alphaPos] & 255) << 24) | (red << 16) | (green << 8) | blue;
                        }
                    } else {
                        // bytes are laid out as R, G, B
                        int pos = 0;
                        for (int p = 0; p < iconImage.pixelCount; p++) {
                            int[] pixels = iconImage.pixels;
                            int greenPos = pos + 1;
                            int red = bytes[pos] & 255;
                            int bluePos = greenPos + 1;
                            pos = bluePos + 1;
                            // -16777216 is 0xFF000000, so every pixel becomes fully opaque; bytes
                            // 10, 20, 30 give 0xFF0A141E.
                            pixels[p] = (-16777216) | (red << 16) | ((bytes[greenPos] & 255) << 8) | (bytes[bluePos] & 255);
                        }
                    }
                    return;
                }
                if (dataBuffer.getDataType() == DataBuffer.TYPE_BYTE && bufferedImage.getRaster().getNumBands() == 2) {
                    // bytes are laid out as gray, alpha; gray level n becomes RGB n, as for BYTE_GRAY below
                    iconImage.image = new BufferedImage(iconImage.width, iconImage.height, BufferedImage.TYPE_INT_ARGB);
                    iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                    iconImage.graphics = iconImage.image.getGraphics();
                    byte[] bytes = ((DataBufferByte) dataBuffer).getData();
                    for (int p = 0; p < iconImage.pixelCount; p++) {
                        // The gray sample sits at 2p and alpha at 2p+1, so gray 100 with alpha 255
                        // gives 0xFF646464.
                        int gray = bytes[2 * p] & 255;
                        iconImage.pixels[p] = ((bytes[2 * p + 1] & 255) << 24) | (gray << 16) | (gray << 8) | gray;
                    }
                    return;
                }
            // TYPE_CUSTOM falls through to here when the custom image's data is not bytes or has one band. The type
            // check keeps such images out of the gray conversion and sends them to the color
            // conversion after the switch.
            case BufferedImage.TYPE_BYTE_GRAY:
                // grayscale images go through an indexed gray palette before the color conversion below
                if (bufferedImage.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                    // toRgbImage returns a TYPE_BYTE_INDEXED image, so after the break it takes
                    // the general color conversion after the switch.
                    bufferedImage = toRgbImage(bufferedImage);
                }
                break;
            case BufferedImage.TYPE_INT_RGB:
                // The decoded image is kept rather than copied, so pixels is its own array and the
                // loop below changes the decoded image in place.
                iconImage.image = bufferedImage;
                iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                iconImage.graphics = iconImage.image.createGraphics();
                // ORing in 0xFF000000 gives every pixel alpha 255 when pixels is read as ARGB. The
                // INT_RGB image itself ignores the top byte, so its appearance does not change.
                for (int p = iconImage.pixelCount - 1; p != -1; p--) {
                    iconImage.pixels[p] = iconImage.pixels[p] | -16777216;
                }
                return;
            case BufferedImage.TYPE_INT_ARGB:
                // An ARGB image already matches the pixel layout, so it is used as is and needs no
                // per-pixel work.
                iconImage.image = bufferedImage;
                iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                iconImage.graphics = iconImage.image.createGraphics();
                return;
            // Three bytes per pixel in the order blue, green, red.
            case BufferedImage.TYPE_3BYTE_BGR:
                iconImage.image = new BufferedImage(iconImage.width, iconImage.height, BufferedImage.TYPE_INT_ARGB);
                iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                iconImage.graphics = iconImage.image.getGraphics();
                DataBufferByte bgrBuffer = (DataBufferByte) dataBuffer;
                byte[] bgrBytes = bgrBuffer.getData();
                int bgrPos = 0;
                // Bytes 30, 20, 10 are read as blue, green and red, giving 0xFF0A141E.
                for (int p = 0; p < iconImage.pixelCount; p++) {
                    int[] pixels = iconImage.pixels;
                    int greenPos = bgrPos + 1;
                    int blue = bgrBytes[bgrPos] & 255;
                    int redPos = greenPos + 1;
                    int green = bgrBytes[greenPos] & 255;
                    bgrPos = redPos + 1;
                    pixels[p] = (-16777216) | ((bgrBytes[redPos] & 255) << 16) | (green << 8) | blue;
                }
                return;
            // Both are read as alpha, blue, green, red bytes per pixel.
            case BufferedImage.TYPE_4BYTE_ABGR:
            case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                iconImage.image = new BufferedImage(iconImage.width, iconImage.height, BufferedImage.TYPE_INT_ARGB);
                iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
                iconImage.graphics = iconImage.image.getGraphics();
                DataBufferByte abgrBuffer = (DataBufferByte) dataBuffer;
                byte[] abgrBytes = abgrBuffer.getData();
                int abgrPos = 0;
                // Bytes 128, 30, 20, 10 are read as alpha 128, blue 30, green 20 and red 10,
                // giving 0x800A141E before any un-premultiplying.
                for (int p = 0; p < iconImage.pixelCount; p++) {
                    int[] pixels = iconImage.pixels;
                    int bluePos = abgrPos + 1;
                    int alpha = abgrBytes[abgrPos] & 255;
                    int greenPos = bluePos + 1;
                    int blue = abgrBytes[bluePos] & 255;
                    int redPos = greenPos + 1;
                    int green = abgrBytes[greenPos] & 255;
                    abgrPos = redPos + 1;
                    int red = abgrBytes[redPos] & 255;
                    // Premultiplied samples are divided by alpha with rounding. Red 64 at alpha
                    // 128 becomes (16320 + 64) / 128 = 128. The min caps results above 255, and
                    // alpha 0 or 255 skips the step, which also avoids dividing by zero.
                    if (bufferedImage.getType() == BufferedImage.TYPE_4BYTE_ABGR_PRE && alpha != 0 && alpha != 255) {
                        red = Math.min(255, (red * 255 + alpha / 2) / alpha);
                        green = Math.min(255, (green * 255 + alpha / 2) / alpha);
                        blue = Math.min(255, (blue * 255 + alpha / 2) / alpha);
                    }
                    pixels[p] = (red << 16) | (alpha << 24) | (green << 8) | blue;
                }
                return;
            default:
                break;
        }
        // This path is reached by the default types, by BYTE_GRAY after toRgbImage, and by custom
        // images that match neither byte layout.
        iconImage.image = new BufferedImage(iconImage.width, iconImage.height, BufferedImage.TYPE_INT_ARGB);
        iconImage.pixels = ((DataBufferInt) iconImage.image.getRaster().getDataBuffer()).getData();
        // filter converts the source into iconImage.image and returns that destination, so
        // converted refers to the same ARGB image whose array is pixels.
        BufferedImage converted = new ColorConvertOp(null).filter(bufferedImage, iconImage.image);
        System.arraycopy(((DataBufferInt) converted.getRaster().getDataBuffer()).getData(), 0, iconImage.pixels, 0, iconImage.pixelCount);
        converted.flush();
        iconImage.graphics = iconImage.image.createGraphics();
    }

    /**
     * Builds a 256-entry palette in which index n is the gray RGB (n, n, n). It copies each
     * pixel's first sample into an index array and draws that array into a TYPE_BYTE_INDEXED
     * image. Gray level 200 thus ends up as RGB 200, 200, 200.
     */
    private static BufferedImage toRgbImage(BufferedImage bufferedImage) {
        Raster data = bufferedImage.getData();
        int height = data.getHeight();
        int width = data.getWidth();
        int size = width * height;
        int[] sample = new int[4];
        byte[] levels = new byte[256];
        for (int level = 0; level < 256; level++) {
            levels[level] = (byte) level;
        }
        // log2(256) is 8, so the palette uses 8-bit indices.
        IndexColorModel indexColorModel = new IndexColorModel(log2(256), 256, levels, levels, levels);
        byte[] indices = new byte[size];
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // sample has room for four bands, but only the first one, the gray level, is kept;
                // the byte cast preserves levels 0 to 255 as indices.
                data.getPixel(x, y, sample);
                indices[index] = (byte) sample[0];
                index++;
            }
        }
        BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, indexColorModel);
        Graphics graphics = indexed.createGraphics();
        graphics.drawImage(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(width, height, indexColorModel, indices, 0, width)), 0, 0, null);
        graphics.dispose();
        return indexed;
    }

    /**
     * Returns null when the format is not in the ExtensionFilter list. Matching is exact and
     * case-sensitive through compareTo. Images with more than 256 colors, or with any alpha
     * strictly between 0 and 255, are written from the ARGB image unchanged; other non-BMP images
     * are turned into an indexed palette.
     */
    public static byte[] encodeImage(IconImage iconImage, String format, double quality) {
        BufferedImage bufferedImage;
        String[] formats = ExtensionFilter.getFormats();
        // The loop returns null only after testing the last listed format without a match. A match
        // ends the loop early, and an empty list never enters it.
        for (int i = 0; i < formats.length && format.compareTo(formats[i]) != 0; i++) {
            if (i == formats.length - 1) {
                return null;
            }
        }
        // Both spellings go to the JPEG writer, which applies the quality value; it has no effect
        // on the other formats.
        if (format.compareTo("jpeg") == 0 || format.compareTo("jpg") == 0) {
            return encodeJpeg(iconImage, quality);
        }
        if (format.compareTo("bmp") == 0) {
            // BMP always goes through an opaque INT_RGB copy, so its alpha is dropped.
            bufferedImage = toBufferedImage(iconImage);
        } else {
            BufferedImage image = iconImage.getImage();
            int width = image.getWidth();
            int height = image.getHeight();
            int[] data = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            // A fully transparent pixel counts as one extra color, so 255 opaque colors plus
            // transparency still fit the 256-entry limit.
            int countColors = countColors(data);
            if (countColors > 256) {
                bufferedImage = image;
            } else {
                // semi-transparent pixels cannot be represented in an indexed palette
                boolean partialAlpha = false;
                int length = data.length;
                int p = 0;
                while (true) {
                    if (p >= length) {
                        break;
                    }
                    // The byte cast maps alpha 255 to -1, so the test flags any alpha from 1 to
                    // 254.
                    byte alpha = (byte) (data[p] >>> 24);
                    if (alpha != -1 && alpha != 0) {
                        partialAlpha = true;
                        break;
                    }
                    p++;
                }
                if (!partialAlpha) {
                    boolean transparent = false;
                    int scanLength = data.length;
                    int q = 0;
                    // With only alpha 0 or 255 left, this scan looks for any fully transparent
                    // pixel, and that choice decides between the two palette builds below.
                    while (true) {
                        if (q >= scanLength) {
                            break;
                        }
                        byte alpha = (byte) (data[q] >>> 24);
                        if (alpha != -1) {
                            transparent = true;
                            break;
                        }
                        q++;
                    }
                    if (!transparent) {
                        // uniqueColors lists the RGB values in order of first appearance. Because
                        // no pixel is transparent, its length equals countColors.
                        int[] uniqueColors = uniqueColors(data);
                        byte[] reds = new byte[uniqueColors.length];
                        byte[] greens = new byte[uniqueColors.length];
                        byte[] blues = new byte[uniqueColors.length];
                        for (int k = 0; k < uniqueColors.length; k++) {
                            reds[k] = (byte) (uniqueColors[k] >> 16);
                            greens[k] = (byte) (uniqueColors[k] >> 8);
                            blues[k] = (byte) uniqueColors[k];
                        }
                        // The bit depth is the smallest that holds every entry; 5 colors, for
                        // example, give 3 bits.
                        IndexColorModel indexColorModel = new IndexColorModel(log2(countColors), countColors, reds, greens, blues);
                        byte[] indices = new byte[data.length];
                        int mapLength = data.length;
                        // Palette entries are distinct, so each pixel matches exactly one index.
                        // The search is linear, but it is bounded by 256 entries.
                        for (int n = 0; n < mapLength; n++) {
                            int rgb = data[n] & 16777215;
                            for (int k = 0; k < uniqueColors.length; k++) {
                                if (rgb == uniqueColors[k]) {
                                    indices[n] = (byte) k;
                                }
                            }
                        }
                        bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, indexColorModel);
                        bufferedImage.getRaster().setDataElements(0, 0, width, height, indices);
                        image.flush();
                    } else {
                        // fully transparent pixels share one otherwise unused color, placed first in the palette
                        int unusedColor = findUnusedColor(uniqueColorsMapped(data, -1));
                        int[] uniqueColorsMapped = uniqueColorsMapped(data, unusedColor);
                        // Swapping the unused color to index 0 makes the transparent pixels use
                        // palette index 0.
                        moveToFront(uniqueColorsMapped, unusedColor);
                        int maskLength = data.length;
                        data = data.clone();
                        for (int n = 0; n < maskLength; n++) {
                            // At this point every alpha is 0 or 255, so shifting right by 24 gives
                            // 0 for transparent pixels and -1 for opaque ones. This loop rewrites
                            // a copy of the icon's pixel array: transparent pixels become the
                            // unused color, and opaque ones lose their alpha byte.
                            if ((data[n] >> 24) == 0) {
                                data[n] = unusedColor;
                            } else {
                                data[n] = data[n] & 16777215;
                            }
                        }
                        byte[] reds = new byte[uniqueColorsMapped.length];
                        byte[] greens = new byte[uniqueColorsMapped.length];
                        byte[] blues = new byte[uniqueColorsMapped.length];
                        int transparentIndex = -1;
                        // After moveToFront, this loop finds transparentIndex at 0.
                        for (int k = 0; k < uniqueColorsMapped.length; k++) {
                            reds[k] = (byte) (uniqueColorsMapped[k] >> 16);
                            greens[k] = (byte) (uniqueColorsMapped[k] >> 8);
                            blues[k] = (byte) uniqueColorsMapped[k];
                            if (uniqueColorsMapped[k] == unusedColor) {
                                transparentIndex = k;
                            }
                        }
                        // Passing transparentIndex makes that palette entry fully transparent and
                        // leaves every other entry opaque.
                        IndexColorModel indexColorModel = new IndexColorModel(log2(countColors), countColors, reds, greens, blues, transparentIndex);
                        byte[] indices = new byte[data.length];
                        int mapLength = data.length;
                        for (int n = 0; n < mapLength; n++) {
                            int pixel = data[n];
                            for (int k = 0; k < uniqueColorsMapped.length; k++) {
                                if (pixel == uniqueColorsMapped[k]) {
                                    indices[n] = (byte) k;
                                }
                            }
                        }
                        bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, indexColorModel);
                        bufferedImage.getRaster().setDataElements(0, 0, width, height, indices);
                        image.flush();
                    }
                } else {
                    // Alpha values between 0 and 255 need the full ARGB image, so it is written
                    // without a palette.
                    bufferedImage = image;
                }
            }
        }
        // writeImage returns null if writing throws IOException, and that null is passed on to the
        // caller.
        byte[] writeImage = writeImage(bufferedImage, format);
        bufferedImage.flush();
        return writeImage;
    }

    /**
     * Alpha is dropped, because pixels pass through an INT_RGB image. Quality is clamped to [0,
     * 1]. MODE_EXPLICIT makes the quality setting take effect.
     * Returns null if writing throws IOException.
     */
    private static byte[] encodeJpeg(IconImage iconImage, double quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        BufferedImage bufferedImage = toBufferedImage(iconImage);
        if (quality < 0.0d) {
            quality = 0.0d;
        }
        if (quality > 1.0d) {
            quality = 1.0d;
        }
        byte[] bytes = null;
        ImageOutputStream imageOutputStream = null;
        try {
            // The first JPEG writer that ImageIO finds for the name is used.
            Iterator<ImageWriter> imageWritersByFormatName = ImageIO.getImageWritersByFormatName("jpg");
            ImageWriter writer = imageWritersByFormatName.next();
            imageOutputStream = ImageIO.createImageOutputStream(bufferedOutputStream);
            writer.setOutput(imageOutputStream);
            ImageWriteParam defaultWriteParam = writer.getDefaultWriteParam();
            defaultWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            defaultWriteParam.setCompressionQuality((float) quality);
            writer.write(null, new IIOImage(bufferedImage, null, null), defaultWriteParam);
            writer.dispose();
            // Closing the image stream pushes its bytes into the buffered stream. Setting it to
            // null keeps the finally block from closing it a second time.
            imageOutputStream.close();
            imageOutputStream = null;
            // The flush moves the buffered bytes into the byte array before toByteArray takes the
            // result.
            bufferedOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs whether or not an IOException occurred, so the streams are
            // closed even when bytes stays null.
            bufferedImage.flush();
            try {
                if (imageOutputStream != null) {
                    imageOutputStream.close();
                }
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Writes through ImageIO with the format name upper-cased, for example "png" becomes "PNG".
     * Returns null when the write throws IOException, and the stream is closed on every path.
     */
    private static byte[] writeImage(BufferedImage bufferedImage, String format) {
        byte[] bytes = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
        try {
            try {
                // The byte array is read right after the write and before the buffered stream is
                // flushed and closed.
                ImageIO.write(bufferedImage, format.toUpperCase(), bufferedOutputStream);
                bytes = byteArrayOutputStream.toByteArray();
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return bytes;
        } catch (Throwable t) {
            try {
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw t;
        }
    }

    /**
     * An INT_RGB image is returned as is, so the caller shares it with the IconImage. Any other
     * image is copied into a new INT_RGB image.
     */
    private static BufferedImage toBufferedImage(IconImage iconImage) {
        if (iconImage.getImage().getType() == BufferedImage.TYPE_INT_RGB) {
            return iconImage.getImage();
        }
        BufferedImage bufferedImage = new BufferedImage(iconImage.getWidth(), iconImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The copy keeps each ARGB int whole, but an INT_RGB image reads only the low 24 bits, so
        // alpha has no effect.
        System.arraycopy(iconImage.getPixels(), 0, ((DataBufferInt) bufferedImage.getRaster().getDataBuffer()).getData(), 0, iconImage.getPixelCount());
        return bufferedImage;
    }

    /**
     * Rounds up to the next integer, at least 1 as IndexColorModel needs: 256 gives 8, 5 gives 3, 1 gives 1.
     */
    private static int log2(int value) {
        // Taking value minus 1 keeps exact powers of two from rounding up: 256 gives 255, which
        // has 24 leading zeros, so 32 minus 24 is 8. A value of 1 gives 0 bits, and the max raises
        // that to 1.
        return Math.max(1, 32 - Integer.numberOfLeadingZeros(value - 1));
    }

    // searches upward from 0x010101 for a color that is not in the list
    private static int findUnusedColor(int[] colors) {
        int candidate = 65793;
        int k = 0;
        while (k < colors.length) {
            if (candidate == colors[k]) {
                // Setting k to -1 restarts the scan at index 0 after the increment, so each new
                // candidate is checked against the whole list. With 0x010101 and 0x010102 present,
                // the result is 0x010103.
                k = -1;
                candidate++;
            }
            k++;
        }
        return candidate;
    }

    /**
     * Ignores alpha and keeps each RGB value in order of first appearance. The array is sized by
     * countColors, which is exact only when no pixel is fully transparent.
     */
    private static int[] uniqueColors(int[] pixels) {
        int[] colors = new int[countColors(pixels)];
        int length = pixels.length;
        int count = 0;
        for (int n = 0; n < length; n++) {
            boolean isNew = true;
            int rgb = pixels[n] & 16777215;
            int k = 0;
            while (true) {
                if (k >= count) {
                    break;
                } else if (rgb == colors[k]) {
                    isNew = false;
                    break;
                } else {
                    k++;
                }
            }
            if (isNew) {
                colors[count] = rgb;
                count++;
            }
        }
        return colors;
    }

    /**
     * Works like uniqueColors, except that fully transparent pixels map to transparentColor, so
     * they share one entry. Every other pixel loses its alpha byte.
     */
    private static int[] uniqueColorsMapped(int[] pixels, int transparentColor) {
        int[] colors = new int[countColors(pixels)];
        int length = pixels.length;
        int count = 0;
        for (int n = 0; n < length; n++) {
            boolean isNew = true;
            int pixel = pixels[n];
            int rgb = pixel >>> 24 == 0 ? transparentColor : pixel & 16777215;
            int k = 0;
            while (true) {
                if (k >= count) {
                    break;
                } else if (rgb == colors[k]) {
                    isNew = false;
                    break;
                } else {
                    k++;
                }
            }
            if (isNew) {
                colors[count] = rgb;
                count++;
            }
        }
        return colors;
    }

    /**
     * Swaps the matching entry with the first one and leaves the rest in place. If the color is
     * absent, the array is left unchanged.
     */
    private static void moveToFront(int[] colors, int color) {
        int length = colors.length;
        for (int k = 0; k < length; k++) {
            if (colors[k] == color) {
                int first = colors[0];
                colors[0] = color;
                colors[k] = first;
                return;
            }
        }
    }

    // counts distinct opaque RGB values with a 2^24-bit set, plus one if any pixel is fully transparent
    private static int countColors(int[] pixels) {
        // 2097152 bytes hold 2^24 bits, one for each 24-bit RGB value.
        byte[] seen = new byte[2097152];
        int count = 0;
        boolean hasTransparent = false;
        for (int n = pixels.length - 1; n != -1; n--) {
            if ((pixels[n] >>> 24) == 0) {
                hasTransparent = true;
            } else {
                // Pixel 0xFF00000A has RGB 10, which lands in byte 1, bit 2. The XOR sets that bit
                // because the test has just shown it is 0.
                int byteIndex = (pixels[n] & 16777215) / 8;
                int bit = (pixels[n] & 16777215) % 8;
                if (((seen[byteIndex] >> bit) & 1) == 0) {
                    count++;
                    seen[byteIndex] = (byte) (seen[byteIndex] ^ (1 << bit));
                }
            }
        }
        // All fully transparent pixels together add at most one to the count.
        return count + (hasTransparent ? 1 : 0);
    }
}
