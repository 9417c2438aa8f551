package com.cyrenia.imaging;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An image whose pixels are the int array behind it, so a write to the array shows in the image.
 * ImageCodec fills the fields (populate) and encodes the image.
 */
public final class IconImage {
    int width;
    int height;
    int pixelCount;
    BufferedImage image;
    int[] pixels;
    Graphics graphics;

    public IconImage() {
    }

    public IconImage(BufferedImage bufferedImage) {
        ImageCodec.populate(this, bufferedImage);
    }

    /**
     * A blank image for a decoder to fill through getPixels(); alpha chooses INT_ARGB over INT_RGB.
     */
    public IconImage(int width, int height, boolean alpha) {
        this(new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));
    }

    /**
     * Decodes the bytes. Null or undecodable bytes leave the image empty (getImage() is null).
     */
    public IconImage(byte[] data) {
        BufferedImage bufferedImage = ImageDecoder.decode(data);
        if (bufferedImage != null) {
            ImageCodec.populate(this, bufferedImage);
        }
    }

    /**
     * Replaces the image with a blank INT_ARGB one.
     */
    public void create(int width, int height) {
        release();
        ImageCodec.populate(this, new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    public BufferedImage getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelCount() {
        return pixelCount;
    }

    public int[] getPixels() {
        return pixels;
    }

    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * Null when there is no image.
     */
    public Icon getIcon() {
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Returns null when the format is not one ImageIO writes or writing fails.
     */
    public byte[] encode(String format, double quality) {
        return ImageCodec.encodeImage(this, format, quality);
    }

    public void release() {
        if (graphics != null) {
            graphics.dispose();
        }
        if (image != null) {
            image.flush();
        }
        graphics = null;
        image = null;
        pixels = null;
        width = height = pixelCount = 0;
    }
}
