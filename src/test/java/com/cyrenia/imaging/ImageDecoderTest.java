package com.cyrenia.imaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageDecoderTest {
    private static final int RED = 0xFF0000, BLUE = 0x336699;

    /** 3x2, blue with a red top-left pixel (a row-order slip moves it); solid blue for JPEG. */
    private static byte[] write(String format) throws IOException {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 6; p++) {
            image.setRGB(p % 3, p / 3, p == 0 && !format.equals("jpg") ? RED : BLUE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(image, format, out), format);
        return out.toByteArray();
    }

    /** The same image as an uncompressed 24-bit TGA: 18-byte header, then BGR rows bottom-up. */
    private static byte[] tga() {
        byte[] data = new byte[18 + 6 * 3];
        data[2] = 2;
        data[12] = 3;
        data[14] = 2;
        data[16] = 24;
        for (int p = 0; p < 6; p++) {
            // file pixel p is image row 1 - p / 3
            int rgb = p == 3 ? RED : BLUE;
            data[18 + p * 3] = (byte) rgb;
            data[19 + p * 3] = (byte) (rgb >> 8);
            data[20 + p * 3] = (byte) (rgb >> 16);
        }
        return data;
    }

    @Test
    void decodesEachFormat() throws IOException {
        for (String format : new String[] { "bmp", "gif", "png", "jpg", "tga" }) {
            byte[] data = format.equals("tga") ? tga() : write(format);
            int[] size = ImageDecoder.readDimension(data);
            assertNotNull(size, format);
            assertEquals(3, size[0], format);
            assertEquals(2, size[1], format);
            // kind 1 makes the viewer draw the file through Toolkit (animated GIF)
            assertEquals(format.equals("gif"), size[2] == 1, format);
            BufferedImage image = ImageDecoder.decode(data);
            assertNotNull(image, format);
            assertEquals(3, image.getWidth(), format);
            assertEquals(2, image.getHeight(), format);
            if (format.equals("jpg")) {
                int rgb = image.getRGB(1, 1);
                assertTrue(Math.abs((rgb >> 16 & 255) - 0x33) < 12 && Math.abs((rgb >> 8 & 255) - 0x66) < 12
                        && Math.abs((rgb & 255) - 0x99) < 12, format + " " + Integer.toHexString(rgb));
            } else {
                assertEquals(0xFF000000 | RED, image.getRGB(0, 0), format);
                assertEquals(0xFF000000 | BLUE, image.getRGB(2, 1), format);
            }
        }
    }

    @Test
    void unreadableBytesGiveNull() {
        assertNull(ImageDecoder.decode(null));
        assertNull(ImageDecoder.decode("not an image at all".getBytes()));
        // a missing icon resource reads as null bytes; the icon stays empty instead of throwing
        assertNull(new IconImage((byte[]) null).getIcon());
    }
}
