package com.cyrenia.imaging;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.imaging2.ImageFormat;
import com.cyrenia.imaging2.JpegDecoder;
import com.cyrenia.imaging2.PngDecoder;
import com.cyrenia.imaging2.TgaDecoder;

/**
 * The format decoders, tried in turn. Each one returns null for data that is not its format.
 * TGA has no magic number, so it comes last. The decoders hold no state, so every method may run
 * on several threads at once.
 */
public final class ImageDecoder {
    /** The index of a decoder is the kind readDimension reports: 1 (GIF) is drawn through Toolkit. */
    private static final ImageFormat[] FORMATS = {
        new BmpDecoder(), new GifDecoder(), new JpegDecoder(), new PngDecoder(), new TgaDecoder()
    };

    private static final String[] TYPE_NAMES = {
        "TYPE_CUSTOM", "TYPE_INT_RGB", "TYPE_INT_ARGB", "TYPE_INT_ARGB_PRE", "TYPE_INT_BGR",
        "TYPE_3BYTE_BGR", "TYPE_4BYTE_ABGR", "TYPE_4BYTE_ABGR_PRE", "TYPE_USHORT_565_RGB",
        "TYPE_USHORT_555_RGB", "TYPE_BYTE_GRAY", "TYPE_USHORT_GRAY", "TYPE_BYTE_BINARY", "TYPE_BYTE_INDEXED"
    };

    private ImageDecoder() {
    }

    /**
     * Returns null when no decoder reads the data (null data included). A decoder that throws on
     * broken data counts as not reading it.
     */
    public static BufferedImage decode(byte[] data) {
        for (ImageFormat format : FORMATS) {
            IconImage icon;
            try {
                icon = format.decode(data);
            } catch (RuntimeException e) {
                icon = null;
            }
            if (icon != null) {
                return icon.getImage();
            }
        }
        return null;
    }

    public static BufferedImage decodeBytes(byte[] data) {
        return decode(data);
    }

    public static BufferedImage toBufferedImage(byte[] data) {
        return decode(data);
    }

    /**
     * Returns {width, height, kind}, kind being the index of the decoder that read the header, or
     * null. A decoder that throws on a broken header counts as not reading it.
     */
    public static int[] readDimension(byte[] data) {
        for (int kind = 0; kind < FORMATS.length; kind++) {
            Dimension size;
            try {
                size = FORMATS[kind].readDimension(data);
            } catch (RuntimeException e) {
                size = null;
            }
            if (size != null) {
                return new int[] { size.width, size.height, kind };
            }
        }
        return null;
    }

    /**
     * Returns {width, height} or null.
     */
    public static int[] readSize(byte[] data) {
        int[] size = readDimension(data);
        return size == null ? null : new int[] { size[0], size[1] };
    }

    /**
     * Decodes and scales the image to fit in width x height, keeping its aspect ratio.
     */
    public static BufferedImage decodeThumbnail(byte[] data, int width, int height) {
        BufferedImage image = decode(data);
        if (image == null) {
            return null;
        }
        double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
        int w = Math.max(1, (int) (image.getWidth() * scale));
        int h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumbnail = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumbnail.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return thumbnail;
    }

    /**
     * The name of a BufferedImage.TYPE_* value, for debug output.
     */
    public static String typeName(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type);
    }
}
