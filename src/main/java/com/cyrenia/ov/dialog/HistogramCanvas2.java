/*
 * Draws a 256 by 256 tone-curve editor: a grid, the histogram of the selected channel, that
 * histogram remapped through the current curve, the curve itself and its control points. The
 * constructor computes the histograms once from the main canvas history, one per entry of
 * BmpDecoder.getAdjustmentNames(). setPoint and removePointNear edit the points, then rebuild the
 * lookup table through ImageProcessor.interpolateCurve and repaint; getCurve returns that table.
 * reset() must run before the first paint or edit, because controlPoints and curveLut start out
 * null.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.imaging3.ImageCanvas;
import com.cyrenia.imaging3.ImageProcessor;
import com.cyrenia.imaging3.ViewerFrame;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

public final class HistogramCanvas2 extends Canvas {
  private ImageCanvas source = null;
  /**
   * Holds the output level for each input level, as built by updateCurve. paint uses each of the
   * first 256 entries as a bin index, so the table needs at least 256 entries, each in 0..255.
   */
  private int[] curveLut = null;
  /**
   * Stores {x, y} pairs in curve space, where y grows upward. Entries 0 and 1 are the end points
   * that reset() places at x 0 and 255, and any later entries are inner points appended by
   * setPoint.
   */
  private int[][] controlPoints;
  /**
   * Passed to interpolateCurve, so a new mode takes effect only at the next updateCurve.
   */
  private int curveMode = 0;
  private int channelIndex = 0;
  /**
   * Off-screen image created on the first paint and reused, so each frame is drawn whole before it
   * is copied to the screen.
   */
  private Image buffer = null;
  /**
   * Holds one histogram per adjustment channel, indexed by channelIndex.
   */
  private int[][] histograms;
  /**
   * Scratch counts for the remapped histogram, zeroed and refilled on every paint.
   */
  private int[] binCounts = new int[256];

  public HistogramCanvas2(ViewerFrame frame) {
    super();

    this.source = frame.getCanvas();

    this.histograms = new int[BmpDecoder.getAdjustmentNames().length][];
    for (var channel = 0; channel < this.histograms.length; ++channel) {
      this.histograms[channel] = BmpDecoder.buildAdjustmentHistogram(this.source.getHistory(), channel);
    }
  }

  @Override
  public final Dimension getPreferredSize() {
    return new Dimension(256, 256);
  }

  /**
   * Width and height are fixed at 256, so the buffer and all drawing coordinates match the 0..255
   * level range whatever size the layout gives.
   */
  @Override
  public final int getWidth() {
    return 256;
  }

  @Override
  public final int getHeight() {
    return 256;
  }

  public final void setCurveMode(int curveMode) {
    this.curveMode = curveMode;
  }

  public final int[] getCurve() {
    return this.curveLut;
  }

  @Override
  public final void paint(Graphics graphics) {
    if (this.buffer == null) {
      this.buffer = this.createImage(this.getWidth(), this.getHeight());
    }

    var g2 = ((Graphics2D) this.buffer.getGraphics());
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setBackground(Color.WHITE);
    g2.clearRect(0, 0, this.getWidth(), this.getHeight());
    g2.setColor(new Color(0, 0, 0, 32));
    g2.drawLine(64, 0, 64, 255);
    g2.drawLine(192, 0, 192, 255);
    g2.drawLine(0, 64, 255, 64);
    g2.drawLine(0, 192, 255, 192);
    g2.setColor(new Color(0, 0, 0, 64));
    g2.drawLine(128, 0, 128, 255);
    g2.drawLine(0, 128, 255, 128);

    // histogram of the selected channel, scaled to its peak
    g2.setColor(new Color(255, 0, 0, 64));
    // Bar height is count / peak * 255, clamped to 0..255. For example, a count of 500 with a peak
    // of 2000 gives 63, drawn from y 255 up to y 192. If every count is 0, 0.0 / 0 is NaN, which
    // casts to 0, so no bar rises.
    int histogramMax = this.histograms[this.channelIndex][GifDecoder.indexOfMax(this.histograms[this.channelIndex])];
    for (var x = 0; x < this.histograms[this.channelIndex].length; ++x) {
      g2.drawLine(x, 255, x, 255 - GifDecoder.clamp(((int) (((double) this.histograms[this.channelIndex][x]) / histogramMax * 255.0)), 0, 255));
    }

    // the same histogram after mapping every level through the curve
    g2.setColor(new Color(0, 0, 255, 64));
    for (var level = 0; level < this.binCounts.length; ++level) {
      this.binCounts[level] = 0;
    }

    // Adds each input level's count to the bin of its output level, so levels the curve merges
    // stack together. For example, if levels 10 and 11 both map to 12, bin 12 holds both counts.
    for (var level = 0; level < this.binCounts.length; ++level) {
      this.binCounts[this.curveLut[level]] += this.histograms[this.channelIndex][level];
    }

    int mappedMax = this.binCounts[GifDecoder.indexOfMax(this.binCounts)];
    for (var x = 0; x < this.binCounts.length; ++x) {
      g2.drawLine(x, 255, x, 255 - GifDecoder.clamp(((int) (((double) this.binCounts[x]) / mappedMax * 255.0)), 0, 255));
    }

    g2.setColor(new Color(0, 0, 0, 255));
    // Joins each level to the next one, flipping y so that a higher output is drawn higher.
    for (var x = 0; x < this.curveLut.length - 1; ++x) {
      g2.drawLine(x, 255 - this.curveLut[x], x + 1, 255 - this.curveLut[x + 1]);
    }

    for (var index = 0; index < this.controlPoints.length; ++index) {
      var pointX = this.controlPoints[index][0];
      // Wraps y into 0..255 for drawing: -1 % 256 is -1, and adding 256 gives 255. The label still
      // shows the stored value.
      var pointY = this.controlPoints[index][1] % 256;
      if (pointY < 0) {
        pointY += 256;
      }

      g2.setColor(new Color(0, 0, 0, 64));
      // The 16-pixel circle has radius 8, which matches the 8.0 hit distance used by setPoint and
      // removePointNear.
      g2.fillOval(pointX - 8, 255 - pointY - 8, 16, 16);
      g2.setColor(new Color(0, 0, 0, 255));
      g2.drawString(new StringBuilder().append(this.controlPoints[index][1]).toString(), pointX - 8, 255 - pointY - 8);
    }

    g2.dispose();
    graphics.drawImage(this.buffer, 0, 0, this);
  }

  /**
   * Skips the default background clear, because paint covers the whole area from the buffer.
   */
  public final void update(Graphics graphics) {
    this.paint(graphics);
  }

  /**
   * Restores a straight curve from (0, 0) to (255, 255) and drops every inner point. It does not
   * repaint.
   */
  public final void reset() {
    this.controlPoints = new int[2][2];
    this.controlPoints[1][0] = 255;
    this.controlPoints[1][1] = 255;
    this.updateCurve();
  }

  /**
   * Only selects the histogram that paint uses; the caller must repaint.
   */
  public final void setChannel(int channelIndex) {
    this.channelIndex = channelIndex;
  }

  /**
   * x and y are compared directly with stored point values, which paint draws at 255 - y, so
   * callers pass curve-space coordinates. Only the first inner point within 8.0 is removed. The
   * curve is rebuilt and repainted even when no point matches.
   */
  public final void removePointNear(int x, int y) {
    // the two end points (index 0 and 1) can never be removed
    for (var index = 2; index < this.controlPoints.length; ++index) {
      if (GifDecoder.distance(x, y, this.controlPoints[index][0], this.controlPoints[index][1]) <= 8.0) {
        // Copies every point except the one at index into an array one entry shorter, keeping the
        // order of the rest.
        var remaining = new int[this.controlPoints.length - 1][2];
        var target = 0;
        var current = 0;
        while (current < this.controlPoints.length) {
          if (index != current) {
            remaining[target][0] = this.controlPoints[current][0];
            remaining[target][1] = this.controlPoints[current][1];
            ++target;
          }

          ++current;
        }

        this.controlPoints = remaining;
        break;
      }
    }

    this.updateCurve();
    this.repaint();
  }

  /**
   * Clamps all coordinates to 0..255, then moves the first point within 8.0 of (fromX, fromY) to
   * (toX, toY), checking the end points before the inner points. If no point is that close, it
   * adds a new point at the from position.
   */
  public final void setPoint(int fromX, int fromY, int toX, int toY) {
    fromX = GifDecoder.clamp(fromX, 0, 255);
    fromY = GifDecoder.clamp(fromY, 0, 255);
    toX = GifDecoder.clamp(toX, 0, 255);
    toY = GifDecoder.clamp(toY, 0, 255);
    var found = 0;
    // end points only move vertically
    var index = 0;
    while (index < 2) {
      if (GifDecoder.distance(fromX, fromY, this.controlPoints[index][0], this.controlPoints[index][1]) <= 8.0) {
        this.controlPoints[index][1] = GifDecoder.clamp(toY, 0, 255);
        found = 1;
        break;
      }

      ++index;
    }

    if (found == 0) {
      var inner = 2;
      while (inner < this.controlPoints.length) {
        if (GifDecoder.distance(fromX, fromY, this.controlPoints[inner][0], this.controlPoints[inner][1]) <= 8.0) {
          // Keeps inner x within 1..254, so an inner point never reaches the end points' x of 0
          // and 255.
          this.controlPoints[inner][0] = GifDecoder.clamp(toX, 1, 254);
          this.controlPoints[inner][1] = GifDecoder.clamp(toY, 0, 255);
          found = 1;
          break;
        }

        ++inner;
      }
    }

    if (found == 0) {
      // Grows the array by one, reusing the existing point arrays and appending the new point
      // last. Order by x is not kept here.
      var extended = new int[this.controlPoints.length + 1][];
      var copyIndex = 0;
      while (copyIndex < this.controlPoints.length) {
        extended[copyIndex] = this.controlPoints[copyIndex];
        ++copyIndex;
      }

      extended[this.controlPoints.length] = new int[2];
      extended[this.controlPoints.length][0] = fromX;
      extended[this.controlPoints.length][1] = fromY;
      this.controlPoints = extended;
    }

    this.updateCurve();
    this.repaint();
  }

  /**
   * Rebuilds curveLut from the current points and mode; it does not repaint.
   */
  public final void updateCurve() {
    this.curveLut = ImageProcessor.interpolateCurve(this.controlPoints, this.curveMode);
  }
}
