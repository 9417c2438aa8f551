/*
 * Canvas for a levels editor that draws the chosen channel's histogram with min, median and max
 * input handles. Below it are a gray output ramp with min and max handles and a text readout of
 * all five values. Histograms for every adjustment channel are built once, at construction, from
 * the document's history. Callers set the channel, forward drags to dragHandle and read the public
 * level fields. Drawing goes to an offscreen image that is then copied to the screen.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.imaging3.ImageCanvas;
import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.ImageTools;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

public final class HistogramCanvas extends Canvas {

	private ImageCanvas document = null;
	
	private int channel = 0;
	private Image cachedImage = null;
	/**
	 * One histogram per entry of BmpDecoder.getAdjustmentNames, indexed by the channel field.
	 */
	private int[][] histograms;
	private int handleWidth = 6;
	
	/**
	 * Levels on a 0-255 scale; dragHandle keeps minNum < medianNum < maxNum and minOutput <
	 * maxOutput.
	 */
	public int minNum, medianNum, maxNum;
	public int minOutput, maxOutput;
	
	public HistogramCanvas(ViewerFrame owner) {
		this.document = owner.getCanvas();
		
		histograms = new int[BmpDecoder.getAdjustmentNames().length][];
		for(int i = 0; i < histograms.length; i++)
			histograms[i] = BmpDecoder.buildAdjustmentHistogram(
				document.getHistory(), i);

		minNum = 0;
		medianNum = 128;
		maxNum = 255;
		minOutput = 0;
		maxOutput = 255;
	}
	
	public final Dimension getPreferredSize() {
		return new Dimension(256, 160);
	}

	/**
	 * Fixed 256x160 whatever size the layout gives, so drawing uses one column per level.
	 */
	public final int getWidth() {
		return 256;
	}
	
	public final int getHeight() {
		return 160;
	}
	
	public final void paint(Graphics g) {
		if(cachedImage == null)
			cachedImage = createImage(getWidth(), getHeight());
		
		Graphics2D g2d = (Graphics2D)cachedImage.getGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setBackground(Color.WHITE);
		g2d.clearRect(0, 0, getWidth(), 128);
		
		g2d.setColor(new Color(0, 0, 0));

		final int maxFreq = histograms[channel][
			GifDecoder.indexOfMax(histograms[channel])];
		// Half the largest count maps to 128 pixels: with maxFreq 1000, evenScale is 500, and a
		// count of 250 gives 250/500*128 = 64, a line from y 127 up to 63.
		int evenScale = maxFreq / 2;
		for(int x = 0; x < histograms[channel].length; x++) {
			int scaledLevel = GifDecoder.clamp((int)((double)
				histograms[channel][x] / evenScale * 128.0), 0, 255);
			if(scaledLevel > 0)
				g2d.drawLine(x, 127, x, 127 - scaledLevel);
		}

		g2d.setColor(new Color(255, 128, 0, 128));
		// The min handle starts at its level, the median is centered on it, and the max ends at
		// its level.
		g2d.fillRect(minNum, 0, handleWidth, 128); // min
		g2d.fillRect(medianNum - (handleWidth >> 1), 0, handleWidth, 128); // med
		g2d.fillRect(maxNum - handleWidth + 1, 0, handleWidth, 128); // max
		
		for(int x = 0; x < 256; x++) {
			g2d.setColor(new Color(x, x, x));
			g2d.drawLine(x, 144, x, 160);
		}
		g2d.setColor(new Color(255, 128, 0, 128));
		g2d.fillRect(minOutput, 144, handleWidth, 16); // min
		g2d.fillRect(maxOutput - handleWidth + 1, 144, handleWidth, 16); // max
		
		ImageTools imgTools = new ImageTools();
		imgTools.setGraphics(g2d);
		imgTools.setFont("DIALOG", Font.PLAIN, 14, 1);
		imgTools.setCharSpacing(-5);
		imgTools.setLineSpacing(-20);
		imgTools.setSize(getWidth(), getHeight());
		imgTools.setVAlign(0);

		// translucent shadow around the text
		imgTools.setColor(new Color(0,  0, 0, 64));
		// Draws the text at 16 offsets from -1 to 2 in translucent black as a shadow, then once in
		// white on top.
		for(int x = -1; x < 3; x++)
			for(int y = -1; y < 3; y++) {
				imgTools.setPosition(x, y);
				imgTools.setHAlign(0);
				imgTools.drawText("in\nout");
				imgTools.setHAlign(1);
				imgTools.drawText("min=" + minNum + "  median=" + medianNum
					+ "  max=" + maxNum + "\nmin=" + minOutput
					+ "  max=" + maxOutput);
			}
			
		imgTools.setColor(new Color(255, 255, 255));
		imgTools.setPosition(0, 0);
		imgTools.setHAlign(0);
		imgTools.drawText("in\nout");
		imgTools.setHAlign(1);
		imgTools.drawText("min=" + minNum + "  median=" + medianNum
			+ "  max=" + maxNum + "\nmin=" + minOutput
			+ "  max=" + maxOutput);
			
		g2d.dispose();
		g.drawImage(cachedImage, 0, 0, this);
	}

	/**
	 * Skips the default background clear, since paint copies the whole offscreen image over the
	 * area.
	 */
	public final void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Restores the default levels without repainting.
	 */
	public final void reset() {
		minNum = 0;
		medianNum = 128;
		maxNum = 255;
		minOutput = 0;
		maxOutput = 255;
	}
	
	public final void setChannel(int channel) {
		this.channel = channel;
	}
	
	/**
	 * Hit-tests with x and y and moves the matched handle to startX, each passed through
	 * GifDecoder.clamp with bounds 0 and 255.
	 */
	public final void dragHandle(int x, int y, int startX, int startY) {
		int sx = GifDecoder.clamp(x, 0, 255);
		int sy = GifDecoder.clamp(y, 0, 255);
		int dx = GifDecoder.clamp(startX, 0, 255);

		// The single-pass loop lets break skip the output test once the input area has matched.
		do {
			// input level area
			if(0 <= sy & sy < 128) {
				// Handles are tested min, median, max, so the first within handleWidth of sx wins.
				// Each new value is bounded by its neighbours: with medianNum 128, min gets bounds
				// 0 and 127.
				if(Math.abs(sx - minNum) < handleWidth) {
					minNum = GifDecoder.clamp(dx, 0, medianNum - 1);
				}else if(Math.abs(sx - medianNum) < handleWidth) {
					medianNum = GifDecoder.clamp(dx, minNum + 1, maxNum - 1);
				}else if(Math.abs(sx - maxNum) < handleWidth) {
					maxNum = GifDecoder.clamp(dx, medianNum + 1, 255);
				}
				break;
			}

			// output level area
			if(144 <= sy & sy < 144 + 16) {
				if(Math.abs(sx - minOutput) < handleWidth) {
					minOutput = GifDecoder.clamp(dx, 0, maxOutput - 1);
				}else if(Math.abs(sx - maxOutput) < handleWidth) {
					maxOutput = GifDecoder.clamp(dx, minOutput + 1, 255);
				}
				break;
			}
		} while(false);
		
		repaint();
	}
}
