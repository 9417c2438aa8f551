/*
 * Builds tiny ARGB images by way of a BufferedImage and ArgbImage.loadFrom, applies a single
 * static filter to each, and checks pixel values that follow from that filter's arithmetic. A
 * change in a filter's rounding, neighbourhood reach or output size therefore shows up as a
 * concrete pixel or size mismatch.
 */
package com.cyrenia.imaging2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrenia.imaging3.ArgbImage;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** One filter of each kind through BmpDecoder's statics, on small images made here. */
class FilterEngineTest {

	private static final int BLACK = 0xff000000, WHITE = 0xffffffff;

	private static ArgbImage image(int width, int height, int... argb) {
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// With scansize equal to width, argb fills row by row, so its length must be width *
		// height.
		bi.setRGB(0, 0, width, height, argb, 0, width);
		ArgbImage image = new ArgbImage();
		image.loadFrom(bi);
		return image;
	}

	/** 5x5 opaque black with one white pixel in the middle. */
	private static ArgbImage dot() {
		int[] px = new int[25];
		java.util.Arrays.fill(px, BLACK);
		// Index 12 is row 2, column 2: the centre of the 5 x 5 grid.
		px[12] = WHITE;
		return image(5, 5, px);
	}

	@Test
	void lutGamma() {
		ArgbImage img = image(1, 1, 0xff404040);
		BmpDecoder.applyGamma(img, 2.0, 0);
		// (64 / 255)^(1/2) * 255 = 127.75 -> 128 in red, green and blue; alpha stays
		assertEquals(0xff808080, img.getPixel(0, 0));
	}

	@Test
	void kernelGaussianBlur() {
		ArgbImage img = dot();
		BmpDecoder.applyGaussianBlur(img, 3);
		// Only the blue byte is sampled. centre below 255 shows the white spread out, and side
		// above 0 shows it reached the direct neighbour.
		int centre = img.getPixel(2, 2) & 0xff, side = img.getPixel(2, 1) & 0xff;
		assertTrue(centre > side && side > 0 && centre < 255, centre + " " + side);
		// The centre must stay neutral grey: red, green and blue all equal the blue byte.
		assertEquals(img.getPixel(2, 2) & 0xffffff, (centre << 16) | (centre << 8) | centre);
		// The corner is two steps from the centre on both axes and must stay exactly black.
		assertEquals(BLACK, img.getPixel(0, 0));
	}

	@Test
	void morphologyExpand() {
		ArgbImage img = dot();
		BmpDecoder.applyExpand(img, 1, 1); // bright target, 8-neighbour
		// (1,1) is a diagonal neighbour, so turning it white shows the 8-neighbour reach; (3,2) is
		// a direct one.
		assertEquals(WHITE, img.getPixel(1, 1));
		assertEquals(WHITE, img.getPixel(3, 2));
		// (0,2) is two columns away and (4,4) two steps diagonally, so staying black shows the
		// growth is one pixel.
		assertEquals(BLACK, img.getPixel(0, 2));
		assertEquals(BLACK, img.getPixel(4, 4));
	}

	@Test
	void paletteMedianCut() {
		// Two reds and two blues whose pairs differ by 0x10 in one channel, so a cut to two
		// colours must pair them this way.
		ArgbImage img = image(4, 1, 0xffff0000, 0xfff00000, 0xff0000ff, 0xff0000f0);
		BmpDecoder.applyMedianCut(img, 2, 0);
		// Exactly two colours remain, and each pair shares one representative.
		assertEquals(2, img.countColors());
		assertEquals(img.getPixel(0, 0), img.getPixel(1, 0));
		assertEquals(img.getPixel(2, 0), img.getPixel(3, 0));
		// The red representative keeps red above 0xE0 and no blue, and the blue one the reverse.
		assertTrue((img.getPixel(0, 0) >> 16 & 0xff) > 0xe0 && (img.getPixel(0, 0) & 0xff) == 0);
		assertTrue((img.getPixel(2, 0) & 0xff) > 0xe0 && (img.getPixel(2, 0) >> 16 & 0xff) == 0);
	}

	@Test
	void geometryPadding() {
		ArgbImage img = image(2, 2, 0xff112233, 0xff445566, 0xff778899, 0xffaabbcc);
		BmpDecoder.applyPadding(img, 1, 2, 3, 4, false); // top, right, bottom, left
		// Width 2 + left 4 + right 2 is 8, and height 1 + 2 + 3 is 6.
		assertEquals(2 + 4 + 2, img.getWidth());
		assertEquals(1 + 2 + 3, img.getHeight());
		// The original (0,0) moves to (left 4, top 1), and the original (1,1) to (5,2).
		assertEquals(0xff112233, img.getPixel(4, 1));
		assertEquals(0xffaabbcc, img.getPixel(5, 2));
		// Cells just beside the original block on each of the four sides are 0, fully transparent.
		assertEquals(0, img.getPixel(3, 1));
		assertEquals(0, img.getPixel(6, 2));
		assertEquals(0, img.getPixel(4, 0));
		assertEquals(0, img.getPixel(4, 3));
	}
}
