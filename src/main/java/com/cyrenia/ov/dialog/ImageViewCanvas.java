/*
 * Displays an ArgbImage at its natural size and lets callers read its pixels. The constructor
 * converts the provider once with toBufferedImage and records that image's size, which
 * getPreferredSize reports and paint draws at. sampleAt, by contrast, asks the provider for the
 * pixel on every call.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ArgbImage;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

public final class ImageViewCanvas extends Canvas {
  private ArgbImage provider = null;
  private BufferedImage image = null;
  private int width = 0;
  private int height = 0;

  public ImageViewCanvas(ArgbImage provider) {
    super();
    this.provider = provider;
    this.image = provider.toBufferedImage();
    this.width = this.image.getWidth();
    this.height = this.image.getHeight();
  }

  @Override
  public final Dimension getPreferredSize() {
    return new Dimension(this.width, this.height);
  }

  @Override
  public final void paint(Graphics graphics) {
    graphics.drawImage(this.image, 0, 0, this.width, this.height, this);
  }

  /**
   * Skips the default background clear and paints the image straight over the old content.
   */
  public final void update(Graphics graphics) {
    this.paint(graphics);
  }

  public final int sampleAt(int x, int y) {
    return this.provider.getPixel(x, y);
  }
}
