/*
 * Builds small test images in memory, either written with ImageIO or laid out byte by byte as TGA,
 * and checks that ImageDecoder.readDimension reports their size and decoder kind and that decode
 * returns the right pixels at known positions. Further cases cover inputs the decoders must also
 * take: a grey-with-alpha PNG, and TGA with an image ID or a colour map. They also check that
 * IconImage.encode leaves the live pixel array untouched, and that null or garbage bytes give null
 * rather than an exception. No test touches the file system.
 */
package com.cyrenia.imaging;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageDecoderTest {
    /**
     * Both are 24-bit RGB with no alpha byte, so the assertions OR in 0xFF000000: getRGB on an
     * opaque decoded pixel reports alpha 255.
     */
    private static final int RED = 0xFF0000, BLUE = 0x336699;

    /** 3x2, blue with a red top-left pixel (a row-order slip moves it); solid blue for JPEG. */
    private static byte[] write(String format) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel written here is opaque.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 6; p++) {
            // Pixel p lands at (p % 3, p / 3), so p 0 is (0,0) and p 5 is (2,1). JPEG is lossy and
            // would smear a lone red pixel into its neighbours, so it gets solid blue and is
            // checked only within a tolerance.
            image.setRGB(p % 3, p / 3, p == 0 && !format.equals("jpg") ? RED : BLUE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when it has no writer for the format, and this makes that a
        // failure instead of passing an empty array on.
        assertTrue(ImageIO.write(image, format, out), format);
        return out.toByteArray();
    }

    /** The same image as an uncompressed 24-bit TGA: 18-byte header, then BGR rows bottom-up. */
    private static byte[] tga() {
        // 18 header bytes plus six pixels of three bytes each gives 36 bytes. Per the TGA layout,
        // byte 2 is image type 2 (uncompressed true colour), bytes 12 and 14 are the low bytes of
        // width 3 and height 2, and byte 16 is 24 bits a pixel. Descriptor byte 17 stays 0, which
        // puts the origin at the bottom left.
        byte[] data = new byte[18 + 6 * 3];
        data[2] = 2;
        data[12] = 3;
        data[14] = 2;
        data[16] = 24;
        for (int p = 0; p < 6; p++) {
            // file pixel p is image row 1 - p / 3
            int rgb = p == 3 ? RED : BLUE;
            // The low byte of rgb (blue) comes first, then green, then red.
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
            // readDimension is checked before decode so that a header-only failure is reported on
            // its own.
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
                // (1,1) sits inside the solid blue, and each channel must land within 12 of 0x33,
                // 0x66 and 0x99 to allow for JPEG loss.
                int rgb = image.getRGB(1, 1);
                assertTrue(Math.abs((rgb >> 16 & 255) - 0x33) < 12 && Math.abs((rgb >> 8 & 255) - 0x66) < 12
                        && Math.abs((rgb & 255) - 0x99) < 12, format + " " + Integer.toHexString(rgb));
            } else {
                // Red at (0,0) and blue at (2,1) catch both a flipped row order and a mirrored
                // column order, which would move the red pixel to another corner.
                assertEquals(0xFF000000 | RED, image.getRGB(0, 0), format);
                assertEquals(0xFF000000 | BLUE, image.getRGB(2, 1), format);
            }
        }
    }

    @Test
    void decodesGrayWithAlphaAndTgaWithAnImageId() throws IOException {
        // 8-bit gray with alpha, as image programs save it: ImageIO reads it as a custom two-band image
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        // A fresh raster has every sample 0, so all pixels are transparent black except (1,1),
        // which gets grey 128 with alpha 255.
        WritableRaster raster = model.createCompatibleWritableRaster(3, 2);
        raster.setPixel(1, 1, new int[] { 128, 255 });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(new BufferedImage(model, raster, false, null), "png", out));
        BufferedImage gray = ImageDecoder.decode(out.toByteArray());
        assertNotNull(gray);
        // The grey sample 128 must come back as 0x80 in each of red, green and blue, fully opaque.
        assertEquals(0xFF808080, gray.getRGB(1, 1));
        // Only the top byte is checked, since a pixel with alpha 0 has no defined colour.
        assertEquals(0, gray.getRGB(0, 0) >>> 24);

        // a TGA may carry an image ID between its header and its colour map and pixels
        byte[] plain = tga();
        // Four extra bytes are added. The header is copied unchanged, and the pixels move from
        // offset 18 to 22, leaving four zero bytes of ID between them.
        byte[] withId = new byte[plain.length + 4];
        System.arraycopy(plain, 0, withId, 0, 18);
        System.arraycopy(plain, 18, withId, 22, plain.length - 18);
        // Header byte 0 is the ID length, which the decoder must skip before reading pixels.
        withId[0] = 4;
        BufferedImage image = ImageDecoder.decode(withId);
        assertNotNull(image);
        assertEquals(0xFF000000 | RED, image.getRGB(0, 0));
        assertEquals(0xFF000000 | BLUE, image.getRGB(2, 1));
        // colour-mapped: two 24-bit entries, blue then red, and one index byte a pixel
        byte[] mapped = new byte[18 + 4 + 6 + 6];
        // Per the TGA layout: ID length 4, colour map present (byte 1), image type 1 for
        // colour-mapped (byte 2), map length 2 (byte 5) with first index 0 (bytes 3 and 4),
        // entries of 24 bits (byte 7), 3 x 2 pixels of 8 bits.
        mapped[0] = 4;
        mapped[1] = 1;
        mapped[2] = 1;
        mapped[5] = 2;
        mapped[7] = 24;
        mapped[12] = 3;
        mapped[14] = 2;
        mapped[16] = 8;
        for (int k = 0; k < 2; k++) {
            int rgb = k == 0 ? BLUE : RED;
            // Entries start at 22, right after the ID, and are stored blue, green, red like the
            // true-colour pixels.
            mapped[22 + k * 3] = (byte) rgb;
            mapped[23 + k * 3] = (byte) (rgb >> 8);
            mapped[24 + k * 3] = (byte) (rgb >> 16);
        }
        // Indices start at 28 = 22 + 6. File pixel 3 is the top-left because rows run bottom-up,
        // so index 1 (red) goes there, and the other index bytes stay 0 (blue).
        mapped[28 + 3] = 1;
        image = ImageDecoder.decode(mapped);
        assertNotNull(image);
        assertEquals(0xFF000000 | RED, image.getRGB(0, 0));
        assertEquals(0xFF000000 | BLUE, image.getRGB(2, 1));
    }

    @Test
    void fewColoursEncodeAsTheyAreAndLeaveTheIconAlone() throws IOException {
        // five close colours and transparent pixels whose hidden colours differ
        BufferedImage argb = new BufferedImage(7, 1, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 5; x++) {
            // x * 0x0A0B0C + 0x102030 runs from 0x102030 to 0x384C60 at x 4. No byte carries into
            // the next, so five near but distinct opaque colours result.
            argb.setRGB(x, 0, 0xFF000000 | (x * 0x0A0B0C + 0x102030));
        }
        // Pixel 5 stays 0 (transparent black) and pixel 6 is transparent white: two transparent
        // pixels whose hidden colours differ.
        argb.setRGB(6, 0, 0x00FFFFFF);
        IconImage icon = new IconImage(argb);
        // getPixels returns the array behind the image, so a copy is needed to catch encode
        // writing into it.
        int[] before = icon.getPixels().clone();
        for (String format : new String[] { "png", "gif" }) {
            byte[] data = icon.encode(format, 1.0);
            assertNotNull(data, format);
            assertArrayEquals(before, icon.getPixels(), format + ": the shown image is unchanged");
            // The result is read back through ImageIO rather than ImageDecoder, so the encoding is
            // checked on its own.
            BufferedImage back = ImageIO.read(new java.io.ByteArrayInputStream(data));
            for (int x = 0; x < 5; x++) {
                // An exact match: with this few colours neither format may shift a colour.
                assertEquals(before[x], back.getRGB(x, 0), format + " " + x);
            }
            // Only alpha is checked for the transparent pixels, because their hidden colours need
            // not survive.
            assertEquals(0, back.getRGB(5, 0) >>> 24, format);
            assertEquals(0, back.getRGB(6, 0) >>> 24, format);
        }
    }

    @Test
    void unreadableBytesGiveNull() {
        // Null must give null rather than a NullPointerException from one of the decoders.
        assertNull(ImageDecoder.decode(null));
        // Text bytes match no format, and TGA has no magic number, so the TGA decoder too must
        // turn them down or throw.
        assertNull(ImageDecoder.decode("not an image at all".getBytes()));
        // a missing icon resource reads as null bytes; the icon stays empty instead of throwing
        assertNull(new IconImage((byte[]) null).getIcon());
    }
}
