/*
 * An AWT canvas that holds one image under edit, draws it inside a ScrollPane and runs the
 * program's filters on it. Two copies of the image are kept. document is an ImageHistory of
 * BufferedImage snapshots that undo and redo walk through. history is an ArgbImage working copy
 * that filters change in place. Committing filter methods change history, push
 * history.toBufferedImage() onto document, drop the scaled cache, repaint and count one edit.
 * Preview methods keep their result in previewImage and reload history from document.current();
 * paint shows previewImage while it is set. File dialogs, ImageIO, the clipboard and a
 * ProgressDialog cover loading, saving and feedback, and most of those methods return 0 for
 * success, 1 for cancel and 2 for failure.
 */
package com.cyrenia.imaging3;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.imaging.ExtensionFilter;
import com.cyrenia.imaging.ImageDecoder;
import com.cyrenia.lang.io.ResourceLoader;
import com.cyrenia.ov.dialog.ExportDialog;
import com.cyrenia.ov.dialog.ProgressDialog;
import com.cyrenia.ov.dialogs.ImageHistory;
import com.cyrenia.ov.dialogs.ImageTools;
import com.cyrenia.ov.dialogs.ImageTransferable;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Overrides getWidth, getHeight, getSize, getPreferredSize and setSize, so layout reads sizes
 * computed from viewSize, zoomMode and zoom rather than from the component's own bounds.
 */
public final class ImageCanvas
  extends Canvas {
  /**
   * Visible area of the scroll pane. paint overwrites its width and height from the viewport on
   * every call, and in zoom mode 1 it is also the size the canvas reports.
   */
  private Dimension viewSize;
  /**
   * Path of the loaded image, empty after reset. It seeds the save dialog name, the alpha file
   * name and the sibling search in openPreviousImage and openNextImage.
   */
  private String filePath;
  /**
   * Net number of committed edits since the last load or successful save. Commits and redo add
   * one, undo subtracts one, and reset and saveImage set it to zero.
   */
  private int editCount;
  /**
   * reset rebuilds it as new ImageHistory(4). getImage, the size getters and paint all read their
   * snapshot from here.
   */
  private ImageHistory document;                   // Multi-level undo history of images
  /**
   * Filters modify this copy in place. Between public calls it is kept equal to
   * document.current(), so every filter starts from the committed image.
   */
  private ArgbImage history;                       // Image contained in this object
  /**
   * Size scaledImage was built at, or -1 when there is no cache. paint rebuilds the cache whenever
   * the drawn size differs from these values.
   */
  private int scaledWidth;
  private int scaledHeight;
  /**
   * Must be set through setSettings before the first paint, which reads its kind, size and colours
   * without a null check.
   */
  private ThemeColors settings;                    // Information about appearance
  /**
   * When true, paint outlines the image with a one-pixel frame in settings.getText().
   */
  private boolean showBorder;
  private Image scaledImage;                       // Buffer for scaling filter
  private BufferedImage previewImage;              // Buffer for previewing filter
  private int zoomMode;                            // 0:grow with zoomed image 1:fit to view
  private int interpolation;                       // 1:high quality 0:fast
  /**
   * Parent frame for the file dialogs and the JPEG quality dialog.
   */
  private Frame owner;
  private double zoom;                             // Zoom factor
  /**
   * Limit in pixels for either zoomed side, used by getFitZoom and exceedsMaxSize.
   */
  private int maxSize;                             // Size limit of image
  private ScrollPane scrollPane;                   // Scroll bar
  private Image offscreenImage;                    // Off-screen buffer
  /**
   * Size offscreenImage was created at. paint recreates the buffer when getWidth or getHeight no
   * longer matches it.
   */
  private int lastWidth;
  private int lastHeight;

  /**
   * 現在の編集画像を保存画像として確定
   * @return 編集途上の画像があったらtrue
   */
  public final boolean applyPreview() {
    // Commits previewImage: history takes its pixels and document gets it as a new snapshot, so
    // undo returns to the image from before the preview. previewImage itself stays set, and paint
    // keeps drawing it until clearPreview runs.
    if (this.hasImage() && this.previewImage != null) {
      this.history.loadFrom(this.previewImage);
      this.document.add(this.previewImage);
      ++editCount;
      return true;
    }
    return false;
  }

  /**
   * プレビュー画像を破棄
   */
  public final void clearPreview() {
    // Setting the field to null is what makes paint fall back to document.current(). System.gc()
    // is only a hint to reclaim the old buffer.
    if (this.previewImage != null) {
      this.previewImage = null;
      System.gc();
    }
  }

  /**
   * 初期化
   */
  public final void reset() {
    // Called from the constructor and from setImage. On the constructor call document is still
    // null, which is why both fields are checked.
    if (this.history != null) {
      this.history.reset();
    }
    if (this.document != null) {
      this.document.clear();
      this.document = null;
      System.gc();
    }
    // A fresh history replaces the old one, so undo can never reach an image from a previously
    // loaded file.
    this.document = new ImageHistory(4);
    this.filePath = "";
    this.editCount = 0;
    // Both caches are dropped so the next paint draws the new image and not a scaled or preview
    // buffer of the old one.
    clearScaledCache();
    clearPreview();
  }

  /**
   * 画面に表示する際のキャッシュを削除
   */
  public final void clearScaledCache() {
    if (this.scaledImage != null) {
      this.scaledImage = null;
      System.gc();
    }
    // -1 matches no real drawn size, so the next scaled paint always rebuilds scaledImage.
    this.scaledHeight = -1;
    this.scaledWidth = -1;
  }

  /**
   * Sets the defaults: zoom mode 1, interpolation 1, zoom 1.0 and maxSize 2048. reset then creates
   * the undo history; owner is assigned after reset, which does not use it.
   */
  private ImageCanvas(Frame frame) {
    super();
    viewSize = new Dimension();
    document = null;
    history = new ArgbImage();
    settings = null;
    scaledImage = null;
    previewImage = null;
    zoomMode = 1;
    interpolation = 1;
    zoom = 1.0;
    maxSize = 2048;
    scrollPane = null;
    offscreenImage = null;
    lastWidth = 0;
    lastHeight = 0;
    reset();
    owner = frame;
  }

  /**
   * Public entry point. The scroll pane given here must not be null, because paint reads its
   * viewport size and scroll position unchecked.
   */
  public ImageCanvas(Frame frame, int width, int height, ScrollPane scrollPane) {
    this(frame);
    viewSize.width = width;
    viewSize.height = height;
    this.scrollPane = scrollPane;
  }

  /**
   * 画像外部の表示色を設定
   * @param settings 表示色情報
   */
  public final void setSettings(ThemeColors settings) {
    this.settings = settings;
  }

  /**
   * 画像の境界線を表示する場合はtrueを設定
   * @param showBorder 境界線を表示する場合はtrue
   */
  public final void setShowBorder(boolean showBorder) {
    this.showBorder = showBorder;
  }

  /**
   * 画像の境界線を表示するかどうか取得
   * @return 表示する場合はtrue
   */
  public final boolean isShowBorder() {
    return this.showBorder;
  }

  /**
   * 親要素のサイズからこの要素のサイズを設定
   * @param dimension サイズ
   */
  @Override
  public final void setSize(Dimension dimension) {
    // Stores the passed object itself, not a copy. Later setViewWidth and setViewHeight calls, and
    // paint, therefore write into the caller's Dimension.
    viewSize = dimension;
  }

  /**
   * このオブジェクトの実サイズを取得
   */
  @Override
  public final Dimension getSize() {
    // Built from the overridden getWidth and getHeight, so in zoom mode 0 it grows with the zoomed
    // image. getPreferredSize returns the same value, so layout sees the zoomed size too.
    return new Dimension(getWidth(), getHeight());
  }

  /**
   * 表示する高さを設定
   * @param height 現在の表示エリアの高さ
   */
  public final void setViewHeight(int height) {
    viewSize.height = height;
  }

  /**
   * 表示する幅を設定
   * @param width 現在の表示エリアの幅
   */
  public final void setViewWidth(int width) {
    viewSize.width = width;
  }

  /**
   * 拡大率を設定
   * @param zoom 拡大率
   */
  public final void setZoom(double zoom) {
    // Only stores the factor. Nothing is repainted here, and the scaled cache is rebuilt on the
    // next paint only if the drawn size changes.
    this.zoom = zoom;
  }

  /**
   * 拡大率を取得
   * @return 拡大率
   */
  public final double getZoom() {
    return this.zoom;
  }

  /**
   * 画像が最大サイズに収まる拡大率を取得する。
   */
  public final double getFitZoom() {
    // Shrinks the zoomed image until both sides fit maxSize and returns the result as a ratio of
    // heights. Example: zoom 1, a 4000x1000 image and maxSize 2048. destWidth 4000 exceeds 2048,
    // so destHeight becomes 1000*2048/4000 = 512 and the result is 0.512, which gives a zoomed
    // width of exactly 2048.
    double destWidth = this.zoom * (double) this
      .document.currentWidth();
    double destHeight = this.zoom * (double) this
      .document.currentHeight();
    if (destWidth > (double) this.maxSize) {
      destHeight *= (double) this.maxSize /
        destWidth;
    }
    // A height still over the limit is clamped directly. For example, zoom 1 on a 1000x3000 image
    // returns 2048/3000, about 0.683.
    if (destHeight > (double) this.maxSize) {
      destHeight = this.maxSize;
    }
    return destHeight / (double) this
      .document.currentHeight();
  }

  /**
   * 大きすぎる画像を表示するかどうか
   * @return 大きすぎる場合はtrue
   */
  public final boolean exceedsMaxSize() {
    // True when either zoomed side is over maxSize. For example, zoom 2 on a 1100x800 image gives
    // a width of 2200, which is over 2048.
    double destWidth = this.zoom * (double) this
      .document.currentWidth();
    double destHeight = this.zoom * (double) this
      .document.currentHeight();
    if (destWidth > (double) this.maxSize) {
      return true;
    } else if (destHeight > (double) this.maxSize) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 画像の高さから要素の高さを取得
   * @return 高さ
   */
  @Override
  public final int getHeight() {
    // Mode 0 reports the larger of the viewport height and the zoomed image height, so the canvas
    // grows past the viewport and scroll offsets apply. Mode 1, and any other value, report the
    // viewport height. Example: zoom 1.5, a 1000-pixel-high image and a 600-pixel viewport give
    // 1500.
    switch (this.zoomMode) {
      case 0:
        if (this.document == null) {
          return viewSize.height;
        } else {
          double rawHeight = this.zoom * (double) this
            .document.currentHeight();
          return viewSize.height <= (int) rawHeight ? (int) rawHeight : viewSize.height;
        }
      case 1:
        return viewSize.height;
    }
    return viewSize.height;
  }

  /**
   * 画像の高さを取得
   * @return 画像の高さ
   */
  public final int getImageHeight() {
    // Returns 0 instead of asking an empty history for its height.
    if (!hasImage()) {
      return 0;
    }
    return this.document.currentHeight();
  }

  /**
   * 画像の幅を取得
   * @return 画像の幅
   */
  public final int getImageWidth() {
    if (!hasImage()) {
      return 0;
    }
    return this.document.currentWidth();
  }

  /**
   * 編集用画像の色数を取得
   * @return 色の数
   */
  public final int getColorCount() {
    // Unlike the size getters, this checks only for null and does not call hasImage, so the count
    // comes from history even before an image is loaded.
    if (this.document == null || this.history == null) {
      return 0;
    }
    return this.history.countColors();
  }

  /**
   * 要素の幅を取得
   * @return 幅
   */
  @Override
  public final int getWidth() {
    // Same rule as getHeight on the horizontal axis. The int cast truncates before the comparison,
    // so zoom 0.5 on 1001 pixels gives 500.
    switch (this.zoomMode) {
      case 0:
        if (this.document == null) {
          return viewSize.width;
        } else {
          double rawWidth = this.zoom * (double) this
            .document.currentWidth();
          return viewSize.width <= (int) rawWidth ? (int) rawWidth : viewSize.width;
        }
      case 1:
        return viewSize.width;
    }
    return viewSize.width;
  }

  /**
   * 縮小表示の補間方法を設定
   * @param interpolation 1:高画質 0:高速
   */
  public final void setInterpolation(int interpolation) {
    // Changing this does not drop scaledImage. On the scaled path the new mode shows only once the
    // cache is rebuilt for another size, or after clearScaledCache.
    this.interpolation = interpolation;
  }

  /**
   * 縮小表示の補間方法を取得
   * @return interpolation 1:高画質 0:高速
   */
  public final int getInterpolation() {
    return this.interpolation;
  }

  /**
   * 要素サイズの決め方を設定
   * @param zoomMode 0:拡大後の画像サイズに合わせる 1:表示エリアに合わせる
   */
  public final void setZoomMode(int zoomMode) {
    // Switching modes changes what getWidth, getHeight and getPreferredSize report. Nothing is
    // repainted here.
    this.zoomMode = zoomMode;
  }

  /**
   * 要素サイズの決め方を取得
   * @return zoomMode 0:拡大後の画像サイズに合わせる 1:表示エリアに合わせる
   */
  public final int getZoomMode() {
    return this.zoomMode;
  }

  /**
   * 要素の初期サイズ＝現在のサイズを取得
   * @return 初期サイズ＝現在のサイズ
   */
  @Override
  public final Dimension getPreferredSize() {
    return getSize();
  }

  /**
   * 現在操作中の画像を取得
   * @return 操作中の画像
   */
  public final BufferedImage getImage() {
    // Returns the committed snapshot, never previewImage, so a pending preview does not leak out
    // through this getter.
    if (!hasImage()) {
      return null;
    }
    return this.document.current();
  }

  /**
   * 編集用画像を取得
   * @return 編集用画像
   */
  public final ArgbImage getHistory() {
    // Exposes the live working copy. Changes made through it reach document and editCount only
    // when a committing call pushes a snapshot.
    if (!hasImage()) {
      return null;
    }
    return this.history;
  }

  /**
   * 選択された画像ファイルのパスを取得
   * @return 選択された画像ファイルのパス
   */
  public final String getFilePath() {
    return this.filePath;
  }

  /**
   * 本画像が編集された回数 
   * @return 画像が編集された回数
   */
  public final int getEditCount() {
    // A net count: two edits followed by two undos bring it back to zero.
    return this.editCount;
  }

  /**
   * 本画像が有効な画像を保持しているかどうか調べる
   * @return true：もし、有効ならば
   */
  public final boolean hasImage() {
    // reset always creates a document, so after construction this only tests whether the history
    // has a current snapshot.
    if (this.document == null) {
      return false;
    } else if (this.document.current() != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * イメージを表示
   * @param graphics Graphics
   */
  @Override
  public final void paint(Graphics graphics) {
    // Viewport size and scroll offset are read fresh on every paint, so viewSize follows the
    // scroll pane even when setSize was never called.
    viewSize.width = this.scrollPane.getViewportSize().width;
    viewSize.height = this.scrollPane.getViewportSize().height;
    int offsetX = this.scrollPane.getScrollPosition().x;
    int offsetY = this.scrollPane.getScrollPosition().y;
    // サイズが変わったらバッファを破棄
    if (this.lastWidth != this.getWidth()
      | this.lastHeight != this.getHeight()) {
      this.offscreenImage = null;
      this.offscreenImage = createImage(
        this.getWidth(), this.getHeight());
      this.lastWidth = this.getWidth();
      this.lastHeight = this.getHeight();
    }
    Graphics buffer = this.offscreenImage.getGraphics();
    //Draw background
    if (this.settings.getKind() != 0) {
      // ボード柄などのパターンを表示
      int gridSize = settings.getSize();
      // Cells smaller than two pixels are raised to two, which also keeps the loop steps above
      // zero.
      if (gridSize < 2) {
        gridSize = 2;
      }
      // Start rows and columns are rounded down to a cell boundary, so the pattern stays anchored
      // to canvas coordinates while scrolling. For example, gridSize 8 and offsetY 21 start at row
      // 16.
      int minY = offsetY - offsetY % gridSize;
      int maxY = offsetY + viewSize.height;
      for (int y = minY; y < maxY; y += gridSize) {
        int minX = offsetX - offsetX % gridSize;
        int maxX = offsetX + viewSize.width;
        for (int x = minX; x < maxX; x += gridSize) {
          // The parity of cell row plus cell column picks the colour. With gridSize 8, the cell at
          // y 16 and x 24 has 2 + 3 = 5, which is odd, so it gets the accent colour.
          if ((y / gridSize + x / gridSize) % 2 == 0) {
            buffer.setColor(this.settings.getBackground());
          } else {
            buffer.setColor(this.settings.getAccent());
          }
          buffer.fillRect(x, y,
            gridSize, gridSize);
        }
      }
    } else {
      // 単色で表示
      buffer.setColor(this.settings.getBackground());
      // A kind of zero paints a single background colour starting at the scroll offset.
      buffer.fillRect(offsetX, offsetY,
        offsetX + viewSize.width,
        offsetY + viewSize.height);
    }
    //Draw image
    BufferedImage image = this.document.current();
    if (this.hasImage()) {
      if (this.previewImage != null) {
        image = this.previewImage;
      }
      // The target size is the image size times zoom, then shrunk to the canvas size keeping the
      // aspect ratio. Any shrink marks the draw as scaled.
      double viewWidth = (double) getWidth();
      double viewHeight = (double) getHeight();
      double destWidth = (double) image.getWidth();
      double destHeight = (double) image.getHeight();
      boolean scaled = false;
      int baseX = this.scrollPane.getScrollPosition().x;
      int baseY = this.scrollPane.getScrollPosition().y;
      destWidth *= this.zoom;
      destHeight *= this.zoom;
      // Example: an 800x600 canvas and a 1000x500 image at zoom 1. The width of 1000 is over 800,
      // so the target becomes 800x400, the height then fits, and scaled is true.
      if (destWidth > viewWidth) {
        destHeight *= viewWidth / destWidth;
        destWidth = viewWidth;
        scaled = true;
      }
      if (destHeight > viewHeight) {
        destWidth *= viewHeight / destHeight;
        destHeight = viewHeight;
        scaled = true;
      }
      // Centres the image. In the example above, (800-800)>>1 gives 0 and (600-400)>>1 gives 100.
      // In mode 0 a zoomed image larger than the viewport makes the canvas its own size, so both
      // values are 0.
      int imageX = (int) (viewWidth - destWidth)
        >> 1;
      int imageY = (int) (viewHeight - destHeight)
        >> 1;
      // Four lines one pixel outside the image rectangle: the top and left lines at imageX-1 and
      // imageY-1, the right line at imageX+destWidth and the bottom line at imageY+destHeight.
      if (this.showBorder) {
        buffer.setColor(this.settings.getText());
        buffer.drawLine(
          imageX - 1, imageY - 1,
          imageX + (int) destWidth, imageY - 1);
        buffer.drawLine(imageX - 1,
          imageY - 1, imageX - 1,
          imageY + (int) destHeight);
        buffer.drawLine(imageX + (int) destWidth,
          imageY, imageX + (int) destWidth,
          imageY + (int) destHeight);
        buffer.drawLine(imageX,
          imageY + (int) destHeight,
          imageX + (int) destWidth,
          imageY + (int) destHeight);
      }
      // The scaled path draws from a cached getScaledInstance result, so resampling happens only
      // when the drawn size changes and not on every repaint or scroll.
      if (scaled) {
          // サイズが変わったため一度キャッシュを破棄
          if (this.scaledWidth != (int)destWidth
            || this.scaledHeight != (int)destHeight) {
          clearScaledCache();
          // Rounded sizes are stored as the cache key. A 5000x2 image shrunk by 0.1 rounds to
          // 500x0, and the checks below raise the height to 1 because getScaledInstance rejects a
          // zero size.
          this.scaledWidth =
            (int)Math.round(destWidth);
          this.scaledHeight =
            (int)Math.round(destHeight);
          if (this.scaledWidth == 0) {
            // Width must be at least 1
            this.scaledWidth = 1;
          }
          if (this.scaledHeight == 0) {
            // Height must be at least 1
            this.scaledHeight = 1;
          }
          // interpolation 0 selects SCALE_FAST; any other value selects SCALE_SMOOTH.
          this.scaledImage = image.getScaledInstance(
            this.scaledWidth,
            this.scaledHeight,
            (this.interpolation == 0)
              ? Image.SCALE_FAST
              : Image.SCALE_SMOOTH
          );
        }
        buffer.drawImage(this.scaledImage,
          imageX, imageY,
          (int) destWidth, (int) destHeight,
          this);
      } else {
        // クリッピング処理
        int destLeft = imageX + baseX;
        int destTop = imageY + baseY;
        int destRight = Math.min((int) destWidth,
          viewSize.width)
          + destLeft;
        int destBottom = Math.min((int) destHeight,
          viewSize.height)
          + destTop;
        // Source coordinates are the scroll offset and extent divided by zoom. Example: zoom 2, a
        // 1000-wide image, scroll x 300 and an 800-wide viewport copy source columns 150 to 550
        // into canvas columns 300 to 1100.
        int sourceLeft = (int) (baseX / this.zoom);
        int sourceTop = (int) (baseY / this.zoom);
        int sourceRight = (int) (
          Math.min((int) destWidth,
            viewSize.width) / this.zoom)
          + sourceLeft;
        int sourceBottom = (int) (
          Math.min((int) destHeight,
            viewSize.height) / this.zoom)
          + sourceTop;
        Graphics2D graphics2D =
          (Graphics2D) buffer;
        // The rendering hint follows interpolation: 0 favours speed, and any other value favours
        // quality.
        graphics2D.setRenderingHint(
          RenderingHints.KEY_RENDERING,
          (this.interpolation == 0)
            ? RenderingHints.VALUE_RENDER_SPEED
            : RenderingHints.VALUE_RENDER_QUALITY);
        graphics2D.drawImage(image,
          destLeft, destTop,
          destRight, destBottom,
          sourceLeft, sourceTop,
          sourceRight, sourceBottom,
          this);
      }
    }
    // Only the buffer's Graphics is disposed; offscreenImage is kept for the next paint.
    buffer.dispose();
    // Only the viewport rectangle of the buffer is copied, at the same canvas coordinates. When
    // both offsets are zero the two branches copy the same rectangle.
    if (offsetX != 0 | offsetY != 0) {
      graphics.drawImage(this.offscreenImage,
        offsetX, offsetY,
        offsetX + viewSize.width,
        offsetY + viewSize.height,
        offsetX, offsetY,
        offsetX + viewSize.width,
        offsetY + viewSize.height,
        this);
    } else {
      graphics.drawImage(this.offscreenImage,
        0, 0,
        viewSize.width, viewSize.height,
        0, 0,
        viewSize.width, viewSize.height,
        this);
    }
  }

  /**
   * ファイルを選択させてアルファチャンネルを読み込む
   * @return 0:成功 1:キャンセル 2:失敗
   */
  public final int loadAlphaChannel() {
    // Returns 0, 1 or 2 like openImage. On success the working copy, changed by loadAlphaFrom,
    // becomes one new undo step.
    FileDialog fileDialog = new FileDialog(
      this.owner, "アルファチャンネルを読み込みます");
    // 読み込みダイアログの作成
    fileDialog.setMode(FileDialog.LOAD);
    fileDialog.setFile(ExtensionFilter.defaultFileName());
    fileDialog.setFilenameFilter(
      new ExtensionFilter(FileDialog.LOAD));
    fileDialog.setVisible(true);
    String file = fileDialog.getFile();
    if (file == null) {
      // キャンセルされた
      return 1;
    }
    String fileName = fileDialog.getDirectory()
      + fileDialog.getFile();
    fileDialog.dispose();
    // ファイルを読み込む
    BufferedImage image = null;
    try {
      // Any exception from ImageIO.read is printed and mapped to 2. ImageIO.read also returns null
      // when it has no reader for the file, which the next check handles.
      image = ImageIO.read(new File(fileName));
    } catch (Exception exception) {
      exception.printStackTrace();
      return 2;
    }
    // イメージがない場合
    if (image == null) {
      return 2;
    }
    // 読み込んだ画像をアルファチャンネルとして設定
    if (!this.history.loadAlphaFrom(image)) {
      return 2;
    }
    // The snapshot is taken from history after the change, the same order the committing filter
    // methods use.
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return 0;
  }

  /**
   * ファイルを選択させてアルファチャンネルを書き出す
   * @return 0:成功 1:キャンセル 2:失敗
   */
  public final int saveAlphaChannel() {
    FileDialog fileDialog = new FileDialog(
      this.owner, "アルファチャンネルを書き出します");
    // 保存ダイアログの作成
    fileDialog.setMode(FileDialog.SAVE);
    // The suggested name is the stem of filePath's file name, then _alpha, then filePath's own
    // extension. If getFileName yields photo.png and getFileExtension yields png, the dialog
    // proposes photo_alpha.png.
    String basename = this.filePath;
    if (basename != null) {
      basename = BmpDecoder.getFileName(basename);
      if (basename.lastIndexOf(".") != -1) {
        basename = basename.substring(0, basename
          .lastIndexOf("."));
      }
    }
    fileDialog.setFile(basename
      + "_alpha."
      + BmpDecoder.getFileExtension(this.filePath));
    fileDialog.setFilenameFilter(
      new ExtensionFilter(FileDialog.SAVE));
    fileDialog.setVisible(true);
    String file = fileDialog.getFile();
    if (file == null) {
      // キャンセルされた
      return 1;
    }
    String fileName = fileDialog.getDirectory()
      + fileDialog.getFile();
    fileDialog.dispose();
    // ファイルの拡張子がなければ追補
    if (BmpDecoder.getFileExtension(fileName)
      == "") {
      fileName += ".png";
    }
    // checkWritable runs before any quality dialog, so a refused path returns 2 without asking for
    // JPEG quality.
    if (!ExtensionFilter.checkWritable(fileName,
      FileDialog.SAVE)) {
      return 2;
    }
    // ファイルを書き込む
    boolean result = false;
    // The extension, compared case-insensitively, picks the writer. jpg and jpeg go through
    // writeJpeg with a chosen quality; anything else goes to ImageIO.write under that extension's
    // name.
    if (BmpDecoder.getFileExtension(fileName)
      .toLowerCase().compareTo("jpg") == 0
      || BmpDecoder.getFileExtension(fileName)
      .toLowerCase()
      .compareTo("jpeg") == 0) {
      // JPEG圧縮するなら品質を選択させる
      ExportDialog exportDialog
        = new ExportDialog(this.owner, "JPEG品質の設定");
      exportDialog.setVisible(true);
      double quality = exportDialog.getQuality();
      // The dialog reports a cancel as a negative quality, and this returns 1 even though the file
      // dialog itself was confirmed.
      if (quality < 0) {
        return 1;
      }
      // The JPEG path passes false to exportAlpha, while the ImageIO path below passes true.
      result = writeJpeg(this.history.exportAlpha(false), fileName, quality);
    } else {
      try {
        // ImageIO.write returns false when no writer matches the extension, and an exception also
        // leaves result false. Both cases end as 2.
        result = ImageIO.write(this.history.exportAlpha(true),
          BmpDecoder.getFileExtension(fileName)
            .toLowerCase(),
          new File(fileName));
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // 書き出しできなかった場合
    if (!result) {
      return 2;
    }
    return 0;
  }

  /**
   * Get the image currently copyed to the Clip Board.
   */
  public final int saveClipboardImage() {
    // Nothing is written to disk here. A clipboard image is loaded as the new document and given a
    // file path for later saves. Returns 2 when the clipboard holds no image.
    BufferedImage image = GifDecoder.readClipboardImage();
    if (image == null) {
      return 2;
    }
    // new File(".").getAbsoluteFile() ends in the "." entry, so its parent is the working
    // directory itself; for example, /work/. yields /work.
    String currentDirectory
      = new File(".").getAbsoluteFile().getParent();
    // 末尾に区切り文字を付ける
    if (!currentDirectory.endsWith(File.separator)) {
      currentDirectory = currentDirectory
        + File.separator;
    }
    // This path only seeds later save dialogs and the sibling search, since setImage reads nothing
    // from the file.
    String fileName = currentDirectory + "Clipboard.png";
    setImage(image, fileName);
    return 0;
  }

  private void setImage(BufferedImage image, String fileName) {
    // 再利用可能なように、リソースを一旦破棄
    reset();
    // イメージを設定
    this.document.add(image);
    repaint();
    // 編集用イメージを設定
    this.history.loadFrom(this.document.current());
    this.filePath = fileName;
  }

  private static BufferedImage decodeImage(int[] result, String fileName) {
    // result is a one-element out array that carries 0 on success or 2 on failure, because the
    // return value is taken by the image. loadImage passes that code straight back to its caller.
    BufferedImage image = null;
    // イメージを読み込む
    try {
      // Decoding goes through ResourceLoader.readBytes and ImageDecoder.decodeBytes rather than
      // ImageIO. Any exception from either becomes code 2.
      image = ImageDecoder.decodeBytes(ResourceLoader.readBytes(fileName));
    } catch (Exception exception) {
      exception.printStackTrace();
      result[0] = 2;
      return null;
    }
    // イメージがない場合は無視
    if (image == null) {
      result[0] = 2;
      return null;
    }
    result[0] = 0;
    return image;
  }

  /**
   * 指定された画像ファイルを読み込む。
   */
  public final int loadImage(String fileName) {
    // A failed decode leaves the current image, history and filePath untouched, because setImage,
    // and the reset inside it, run only after a successful decode.
    int result[] = new int[1];
    BufferedImage image = decodeImage(result, fileName);
    if (image == null) {
      return result[0];
    }
    setImage(image, fileName);
    return 0;
  }

  /**
   * ファイルを選択させて読み込む
   * @return 0:成功 1:キャンセル 2:失敗
   */
  public final int openImage() {
    // 読み込みダイアログの作成
    FileDialog fileDialog
      = new FileDialog(this.owner, "画像ファイルを読み込みます");
    fileDialog.setMode(FileDialog.LOAD);
    fileDialog.setFile(ExtensionFilter.defaultFileName());
    fileDialog.setFilenameFilter(
      new ExtensionFilter(FileDialog.LOAD));
    fileDialog.setVisible(true);
    String file = fileDialog.getFile();
    if (file == null) {
      // キャンセルされた
      return 1;
    }
    String fileName = fileDialog.getDirectory()
      + fileDialog.getFile();
    fileDialog.dispose();
    // A cancelled dialog has already returned 1 before any file is touched. From here the result
    // is loadImage's 0 or 2.
    return loadImage(fileName);
  }

  /**
   * 前のファイルを開く
   * @return 0:成功 2:失敗
   */
  public final int openPreviousImage() {
    String fileName = null;
    // Finds the current file among the supported files of its directory and steps one back,
    // wrapping from the first to the last. With 5 files and index 0, (5+0-1)%5 gives 4. Adding
    // files.length before subtracting keeps the index non-negative.
    if (this.filePath.compareTo("") != 0) {
      File directory = new File(
        BmpDecoder.getParentPath(this.filePath));
      // listFiles returns null when the directory cannot be read; the empty array that replaces it
      // makes the search find nothing. The order is whatever listFiles returns, which is not
      // guaranteed to be sorted.
      File files[] = directory.listFiles(
        new ExtensionFilter(FileDialog.LOAD));
      if (files == null) files = new File[0];
      // File.compareTo compares abstract path names, so filePath must be spelled the same way as
      // the listing's entries to be found.
      File imageFile = new File(this.filePath);
      int index = -1;
      for (int i = 0; i < files.length; i++) {
        if (imageFile.compareTo(files[i]) == 0) {
          index = i;
          break;
        }
      }
      if (index != -1) {
        fileName = files[(files.length + index - 1)
          % files.length].getAbsolutePath();
      }
    }
    // When filePath is empty or not in the listing, fileName is still null here and is handed to
    // loadImage as is.
    return loadImage(fileName);
  }

  /**
   * 次のファイルを開く
   * @return 0:成功 2:失敗
   */
  public final int openNextImage() {
    String fileName = null;
    // Mirrors openPreviousImage: the same listing, the same lookup, and a null fileName when there
    // is no match.
    if (this.filePath.compareTo("") != 0) {
      File directory = new File(
        BmpDecoder.getParentPath(this.filePath));
      File files[] = directory.listFiles(
        new ExtensionFilter(FileDialog.LOAD));
      if (files == null) files = new File[0];
      File imageFile = new File(this.filePath);
      int index = -1;
      for (int i = 0; i < files.length; i++) {
        if (imageFile.compareTo(files[i]) == 0) {
          index = i;
          break;
        }
      }
      // Steps one forward with wrap-around; with 5 files, index 4 gives (4+1)%5 = 0.
      if (index != -1) {
        fileName = files[(index + 1)
          % files.length].getAbsolutePath();
      }
    }
    return loadImage(fileName);
  }

  /**
   * JPEGファイルを書き出す
   * @param image イメージ
   * @param fileName 保存先
   * @param quality 画質
   */
  private static boolean writeJpeg(BufferedImage image, String fileName, double quality) {
    boolean result = false;
    try {
      // Uses the first writer ImageIO registers for jpg, sets explicit compression with the given
      // quality, which ImageWriteParam expects between 0.0 and 1.0, and returns true only when
      // write finishes without an IOException.
      ImageWriter imageWriter = null;
      Iterator iterator = ImageIO
        .getImageWritersByFormatName("jpg");
      imageWriter = (ImageWriter) iterator.next();
      ImageOutputStream imageOutputStream
        = ImageIO.createImageOutputStream(
          new File(fileName));
      try {
        imageWriter.setOutput(imageOutputStream);
        ImageWriteParam imageWriteParam
          = imageWriter.getDefaultWriteParam();
        imageWriteParam.setCompressionMode(
          ImageWriteParam.MODE_EXPLICIT);
        imageWriteParam.setCompressionQuality(
          (float) quality);
        imageWriter.write(null, new IIOImage(
          image, null, null), imageWriteParam);
      } finally {
        // Writer and stream are released whether or not write throws. An IOException from write
        // still reaches the catch below and yields false.
        imageWriter.dispose();
        imageOutputStream.close();
      }
      result = true;
    } catch (IOException exception) {
      exception.printStackTrace();
    }
    return result;
  }

  /**
   * 現在の画像をクリップボードに複写
   * @return 0:成功 2:画像なし
   */
  public final int copyToClipboard() {
    // Copies the committed snapshot, not a pending preview. With a null owner, nothing is notified
    // when another program replaces the clipboard contents.
    if (!hasImage()) {
      return 2;
    }
    BufferedImage image = this.document.current();
    if (image != null) {
      Clipboard clipboard = Toolkit
        .getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(new ImageTransferable(image), null);
    }
    return 0;
  }

  /**
   * ファイルを選択させて保存する
   * @return 0:成功 1:キャンセル 2:失敗
   */
  public final int saveImage() {
    // Only a loaded image can be saved. The pixels written come from history, which matches the
    // current snapshot.
    if (!hasImage()) {
      return 2;
    }
    // 保存ダイアログの作成
    FileDialog fileDialog
      = new FileDialog(this.owner, "画像ファイルを保存します");
    fileDialog.setMode(FileDialog.SAVE);
    // The dialog proposes the current file name, so an unchanged save targets the loaded file's
    // name in the chosen directory.
    fileDialog.setFile(BmpDecoder.getFileName(this.filePath));
    fileDialog.setFilenameFilter(
      new ExtensionFilter(FileDialog.SAVE));
    fileDialog.setVisible(true);
    String file = fileDialog.getFile();
    if (file == null) {
      // キャンセルされた時は処理する必要無し
      return 1;
    }
    String fileName = fileDialog.getDirectory()
      + fileDialog.getFile();
    fileDialog.dispose();
    // ファイル名と拡張子を組み合わせてファイル名完成
    // もし拡張子がファイルに無ければ拡張子を追加する
    if (BmpDecoder.getFileExtension(
      fileName) == "") {
      fileName += ".png";
    }
    if (!hasImage()) {
      // イメージがない場合は無視する
      return 2;
    }
    if (!ExtensionFilter.checkWritable(fileName,
      FileDialog.SAVE)) {
      return 2;
    }
    boolean result = false;
    // JPEG is chosen by extension, case-insensitively. The export dialog then supplies the quality
    // and the alpha option, and a negative quality counts as a cancel.
    if (BmpDecoder.getFileExtension(fileName)
      .toLowerCase().compareTo("jpg") == 0
      || BmpDecoder.getFileExtension(fileName)
      .toLowerCase().compareTo("jpeg") == 0) {
      // JPEG圧縮するなら品質を選択させる
      ExportDialog exportDialog
        = new ExportDialog(this.owner, "JPEG品質の設定");
      exportDialog.setVisible(true);
      double quality = exportDialog.getQuality();
      boolean alpha = exportDialog.isAlphaIncluded();
      if (quality < 0) {
        return 1;
      }
      // With the alpha option set, writeJpeg writes toBufferedImage directly; otherwise
      // ImageTools.saveJpeg gets it. Other extensions go to ImageTools.saveImage.
      if (alpha) {
        result = writeJpeg(this.history.toBufferedImage(),
          fileName, quality);
      } else {
        result = ImageTools.saveJpeg(fileName,
          this.history.toBufferedImage(), quality);
      }
    } else {
      result = ImageTools.saveImage(fileName,
        this.history.toBufferedImage());
    }
    // 書き出しできなかった場合
    if (!result) {
      return 2;
    }
    // ファイル名が設定されなかった場合は
    // とりあえずPNGファイルとして保存するようにする
    this.editCount = 0;
    this.filePath = fileName;
    if (BmpDecoder.getFileExtension(this.filePath)
      == "") {
      this.filePath += ".png";
    }
    return 0;
  }

  /**
   * 前の画像に戻れるかどうか取得
   * @return true：もし可能性があるならば
   */
  public final boolean hasPrevious() {
    // Both this check and the one in hasRedo need a loaded image first, so a fresh canvas reports
    // neither undo nor redo.
    if (!hasImage()) {
      return false;
    }
    return this.document.hasPrevious();
  }

  /**
   * 次の画像に進めるかどうか取得
   * @return true：もし可能性があるならば
   */
  public final boolean hasRedo() {
    if (!hasImage()) {
      return false;
    }
    return this.document.hasNext();
  }

  /**
   * 一つ戻る
   * @return true：もし、実施されたならば
   */
  public final boolean undo() {
    // document is never null after construction, so no hasImage check is needed. Only when
    // previous() moved the cursor is the working copy reloaded and editCount decreased, so a
    // refused undo changes nothing.
    if (!this.document.previous()) {
      return false;
    }
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    --this.editCount;
    return true;
  }

  /**
   * 一つ進む
   * @return true：もし、実施されたならば
   */
  public final boolean redo() {
    // Mirror of undo: a successful next() reloads history from the new current snapshot and counts
    // the step back as one edit.
    if (!this.document.next()) {
      return false;
    }
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  /**
   * イメージの編集処理をApplyする
   * @return 処理ができたら true
   */
  public final boolean applyBackgroundColor(int d0, int d1, int d2) {
    // Committing pattern that every apply-style method below repeats in this order. The filter
    // changes history in place, the result is pushed to document as a new snapshot, the scaled
    // cache is dropped because the pixels changed, the canvas repaints, and editCount rises by
    // one.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyFillShade(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  /**
   * イメージの編集処理をPreviewする
   * @return 処理ができたら true
   */
  public final boolean previewBackgroundColor(int d0, int d1, int d2) {
    // Preview pattern: the filter result is held in previewImage, and history is reloaded from
    // document.current() right away. The next preview therefore starts again from the committed
    // image instead of stacking on the last one. Nothing is pushed and editCount stays the same.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyFillShade(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyTransparentColor(int d0, double d1, int d2, boolean b0) {
    // Takes a double and a boolean besides the ints. Like every filter above previewGaussianBlur,
    // it runs without the ProgressDialog.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyTransparentColor(this.history, d0, d1, d2, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewTransparentColor(int d0, double d1, int d2, boolean b0) {
    // A dialog can commit either by calling applyTransparentColor with the same values, which
    // recomputes from document.current(), or by calling applyPreview, which stores the preview
    // pixels as they are.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyTransparentColor(this.history, d0, d1, d2, b0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyConversion(int d0, int d1) {
    // This two-int overload runs applyLevelAdjust. The one-int applyConversion further down runs
    // applyThresholdCurve, so the argument count selects the filter.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyLevelAdjust(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewConversion(int d0, int d1) {
    // Overloaded the same way as applyConversion; this version previews applyLevelAdjust.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyLevelAdjust(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyExposure(double d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPowerCurve(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewExposure(double d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPowerCurve(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyGamma(double d0, int d1) {
    // Same (double, int) shape as applyExposure; the two differ only in the BmpDecoder routine
    // they call.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyGamma(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewGamma(double d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyGamma(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyColorLevels(int d0, int d1, int d2) {
    // Checks only that an image is loaded; the three values pass on without any range check on
    // this side.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPosterize(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewColorLevels(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPosterize(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyWhiteBalance(int d0, int d1) {
    // Manual counterpart to applyAutoWhiteBalance further down, which takes no arguments and
    // derives the red and blue LUTs from histograms.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyWhiteBalance(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewWhiteBalance(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyWhiteBalance(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyConversion(int d0) {
    // One-int overload of applyConversion. It runs applyThresholdCurve, unlike applyThreshold(int)
    // further down, which runs applyBinarize.
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyThresholdCurve(this.history, d0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewConversion(int d0) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyThresholdCurve(this.history, d0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyLevels(int[] d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyCurveChannel(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewLevels(int[] d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyCurveChannel(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyDynamicRange() {
    // One set of LUTs is built for all channels from a single histogram. setLumaWeights configures
    // the processor, computeHistogram fills its histogram from history, and the low and high
    // percentile levels found there are passed to initLutsFromRange before applyChannelLut changes
    // history.
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    processor.setLumaWeights();
    history.computeHistogram(processor);
    processor.initLutsFromRange(
      BmpDecoder.findLowPercentile(
        processor.getHistogram()),
      BmpDecoder.findHighPercentile(
        processor.getHistogram()));
    history.applyChannelLut(processor);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyEqualizeRgb() {
    if (!hasImage()) {
      return false;
    }
    // No parameters and no preview. Like the other one-click adjustments it commits directly, and
    // undo is the only way back.
    BmpDecoder.equalizeRgb(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyStretchRgb() {
    if (!hasImage()) {
      return false;
    }
    // The three LUT arrays come from initLutsFromContrast(0). fillRangeLut refills each one in
    // place from its own channel's histogram, and they are then set back on the processor so that
    // a single applyChannelLut pass changes all channels together.
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    processor.initLutsFromContrast(0);
    int[] redLut = processor.getRedLut();
    int[] greenLut = processor.getGreenLut();
    int[] blueLut = processor.getBlueLut();
    processor.setRedOnly();
    history.computeHistogram(processor);
    // Each computeHistogram call replaces the processor's histogram. So each channel's LUT has to
    // be filled before the next channel is selected. Red feeds redLut, green feeds greenLut and blue
    // feeds blueLut.
    ImageProcessor.fillRangeLut(redLut,
      BmpDecoder.findLowPercentile(
        processor.getHistogram()),
      BmpDecoder.findHighPercentile(
        processor.getHistogram()));
    processor.setGreenOnly();
    history.computeHistogram(processor);
    ImageProcessor.fillRangeLut(greenLut,
      BmpDecoder.findLowPercentile(
        processor.getHistogram()),
      BmpDecoder.findHighPercentile(
        processor.getHistogram()));
    processor.setBlueOnly();
    history.computeHistogram(processor);
    ImageProcessor.fillRangeLut(blueLut,
      BmpDecoder.findLowPercentile(
        processor.getHistogram()),
      BmpDecoder.findHighPercentile(
        processor.getHistogram()));
    processor.setRedLut(redLut);
    processor.setGreenLut(greenLut);
    processor.setBlueLut(blueLut);
    history.applyChannelLut(processor);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyEqualizeSaturation() {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.equalizeSaturation(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyEqualizeLightness() {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.equalizeLightness(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyStretchLightness() {
    if (!hasImage()) {
      return false;
    }
    // Channel 0 of histogramHsl feeds the percentile search. The 256-entry LUT built from that
    // range is installed as the lightness curve after initHsl, and applyHlsCurves applies it to
    // history.
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    history.histogramHsl(processor, 0);
    int[] gammaLut = new int[256];
    ImageProcessor.fillRangeLut(gammaLut,
      BmpDecoder.findLowPercentile(
        processor.getHistogram()),
      BmpDecoder.findHighPercentile(
        processor.getHistogram()));
    processor.initHsl();
    processor.setLightnessLut(gammaLut);
    history.applyHlsCurves(processor);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyAutoWhiteBalance() {
    if (!hasImage()) {
      return false;
    }
    // Green is held fixed as the target: its mean level is measured once, then red and blue are
    // searched together to approach it.
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    processor.initLutsFromContrast(0);
    int[] redLut = processor.getRedLut();
    int[] greenLut = processor.getGreenLut();
    int[] blueLut = processor.getBlueLut();
    // One processor per channel lets all three histograms be computed up front and kept side by
    // side for the trials.
    ImageProcessor redExtractor = new ImageProcessor();
    ImageProcessor greenExtractor = new ImageProcessor();
    ImageProcessor blueExtractor = new ImageProcessor();
    redExtractor.setRedOnly();
    history.computeHistogram(redExtractor);
    greenExtractor.setGreenOnly();
    history.computeHistogram(greenExtractor);
    blueExtractor.setBlueOnly();
    history.computeHistogram(blueExtractor);
    int avgGreen = (int) greenExtractor.getMeanLevel();
    int[] histRed = redExtractor.getHistogram();
    int[] histBlue = blueExtractor.getHistogram();
    // Starts at a large sentinel. A trial replaces the best only with a strictly smaller distance,
    // so ties keep the earliest index.
    int bestOffset = 0x0FFFFFFF;
    int bestIndex = 0;
    for (int i = 0; i < 80; i++) {
      // 調整をかけた場合の試算
      double angle = 25.0 + 0.5 * i;
      ImageProcessor.fillAngleLut(redLut, angle);
      // Each trial reloads the measured histogram into the extractor before remapping it through
      // the trial LUT, then reads the mean of the remapped result.
      redExtractor.setHistogram(histRed);
      redExtractor.remapHistogram(redLut);
      int avgRed = (int) redExtractor.getMeanLevel();
      angle = 65.0 - 0.5 * i;
      ImageProcessor.fillAngleLut(blueLut, angle);
      blueExtractor.setHistogram(histBlue);
      blueExtractor.remapHistogram(blueLut);
      int avgBlue = (int) blueExtractor.getMeanLevel();
      // Distance is the sum of the squared gaps from green. For example, means of green 120, red
      // 110 and blue 130 give 100 + 100 = 200.
      int offset = (avgGreen - avgRed) * (avgGreen - avgRed)
        + (avgGreen - avgBlue) * (avgGreen - avgBlue);
      if (offset < bestOffset) {
        bestIndex = i;
        bestOffset = offset;
      }
    }
    // The winning pair is rebuilt into redLut and blueLut, because the loop left them holding the last
    // trial (i = 79) rather than the best one. greenLut keeps the values from initLutsFromContrast(0).
    ImageProcessor.fillAngleLut(redLut, 25.0 + 0.5 * bestIndex);
    ImageProcessor.fillAngleLut(blueLut, 65.0 - 0.5 * bestIndex);
    processor.setRedLut(redLut);
    processor.setGreenLut(greenLut);
    processor.setBlueLut(blueLut);
    history.applyChannelLut(processor);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyHueSaturation(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyColorBalance(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewHueSaturation(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyColorBalance(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applySaturationBrightness(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyLevelsRange(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewSaturationBrightness(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyLevelsRange(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyColorAdjust(int d0, double d1, int d2, int d3, int d4) {
    if (!hasImage()) {
      return false;
    }
    // Five values with a double in second place. This is the last commit before
    // previewGaussianBlur that runs without a progress dialog.
    BmpDecoder.applyGlowStrength(this.history, d0, d1, d2, d3, d4);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewColorAdjust(int d0, double d1, int d2, int d3, int d4) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyGlowStrength(this.history, d0, d1, d2, d3, d4);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean previewGaussianBlur(int d9) {
    if (!hasImage()) {
      return false;
    }
    // This and most filters after it wrap their work in ProgressDialog.showProgress and
    // hideProgress. The dialog is hidden only after repaint has been requested.
    ProgressDialog.showProgress();
    BmpDecoder.applyGaussianBlur(this.history, d9);
    // A preview: the result only goes to previewImage, with no
    // undo entry and no editCount change. gaussianBlur is the committing counterpart.
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean gaussianBlur(int d9) {
    if (!hasImage()) {
      return false;
    }
    // hideProgress follows the editCount update, so the dialog stays up through the filter, the
    // snapshot and the repaint request.
    ProgressDialog.showProgress();
    BmpDecoder.applyGaussianBlur(this.history, d9);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBrushScale(int d0, double d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyWeightedMix(this.history, d0, d1);
    // Preview-style: no undo entry and no editCount change. applyBrushScale
    // commits the same operation.
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyBrushScale(int d0, double d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyWeightedMix(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Single-value sharpen with one double. applySharpen below takes four values and runs
   * applyComposite, and previewSharpen is overloaded to match both.
   */
  public final boolean sharpen(double d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applySharpen(this.history, d0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewSharpen(double d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applySharpen(this.history, d0);
    // Preview-style: no undo entry and no editCount change. sharpen
    // commits the same operation.
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Commit counterpart of previewSharpen(double, int, int, boolean), not of sharpen.
   */
  public final boolean applySharpen(double d0, int d1, int d2, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyComposite(this.history, d0, d1, d2, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewSharpen(double d0, int d1, int d2, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyComposite(this.history, d0, d1, d2, b0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyWarpSharp(double r0, int r1, int r2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyWarpSharp(this.history, r0, r1, r2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewWarpSharp(double r0, int r1, int r2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyWarpSharp(this.history, r0, r1, r2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyLight(int d0, int d1, int d2, int d3) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShadowOffset(this.history, d0, d1, d2, d3);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewLight(int d0, int d1, int d2, int d3) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShadowOffset(this.history, d0, d1, d2, d3);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Here the preview comes before its commit, applyCoefficient; both pass the same single double
   * to applyBrightness.
   */
  public final boolean previewCoefficient(double d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyBrightness(this.history, d0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyCoefficient(double d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyBrightness(this.history, d0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBoxBlur(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyOpacityStep(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyBoxBlur(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyOpacityStep(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyBrushFilter(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyTint(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBrushFilter(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyTint(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Named without the apply prefix, but it commits like the apply methods: one snapshot, a repaint
   * and one more edit.
   */
  public final boolean edgePreserve(int d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLightenRatio(this.history, d0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewEdgePreserve(int d0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLightenRatio(this.history, d0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * applyBrush and previewBrush are overloaded: (int, int) runs applyLighten and (int, double)
   * runs applyAlphaLevel. A caller passing an int as the second argument picks this version.
   */
  public final boolean applyBrush(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLighten(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBrush(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLighten(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * A double second argument selects this overload, which calls applyAlphaLevel.
   */
  public final boolean applyBrush(int d0, double d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyAlphaLevel(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBrush(int d0, double d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyAlphaLevel(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * applyColorRatio and applyColorScale each take four doubles and differ only in calling
   * applyMatrixRow or applyMatrixColumn. Neither shows a progress dialog.
   */
  public final boolean applyColorRatio(double d0, double d1, double d2, double d3) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyMatrixRow(this.history, d0, d1, d2, d3);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewColorRatio(double d0, double d1, double d2, double d3) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyMatrixRow(this.history, d0, d1, d2, d3);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyColorScale(double d0, double d1, double d2, double d3) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyMatrixColumn(this.history, d0, d1, d2, d3);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewColorScale(double d0, double d1, double d2, double d3) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyMatrixColumn(this.history, d0, d1, d2, d3);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  /**
   * No parameters and no preview counterpart; the conversion is committed at once.
   */
  public final boolean applyGrayscale() {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyGrayscale(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  /**
   * One-int overload running applyBinarize. The five-argument applyThreshold further down runs
   * applyHueAdjust instead.
   */
  public final boolean applyThreshold(int d0) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyBinarize(this.history, d0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewThreshold(int d0) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyBinarize(this.history, d0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyGradation(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyFixedPalette(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewGradation(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyFixedPalette(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyDither(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyMedianCut(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewDither(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyMedianCut(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyPaletteFilter(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyPrecision(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewPaletteFilter(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyPrecision(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyGroundInvert(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyThinning(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewGroundInvert(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyThinning(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyBrightnessTarget(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyExpand(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewBrightnessTarget(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyExpand(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyToneNeighbor(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShrink(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewToneNeighbor(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShrink(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyOutlineColor(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyOutlineTrace(this.history, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewOutlineColor(int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyOutlineTrace(this.history, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Despite the set prefix this is a committing filter: it pushes a snapshot and counts an edit.
   * previewDensityLineColor is its preview.
   */
  public final boolean setDensityLineColor(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLevelRgb(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewDensityLineColor(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyLevelRgb(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyContour(int i0, int i1, int i2, double d0, int i3) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyMotionBlur(this.history, i0, i1, i2, d0, i3);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewContour(int i0, int i1, int i2, double d0, int i3) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyMotionBlur(this.history, i0, i1, i2, d0, i3);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyEdgeBlur(int i0, int i1, double d0, int i2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyRadialBlur(this.history, i0, i1, d0, i2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewEdgeBlur(int i0, int i1, double d0, int i2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyRadialBlur(this.history, i0, i1, d0, i2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * The crop rectangle reaches history.crop through an ImageProcessor, with d0 and d1 as the
   * origin and d2 and d3 as the size. The pushed snapshot carries the new size, so in zoom mode 0
   * getWidth and getHeight follow it at the next paint.
   */
  public final boolean trim(int d0, int d1, int d2, int d3) {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    processor.setRectOrigin(d0, d1);
    processor.setRectSize(d2, d3);
    history.crop(processor);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewTrim(int d0, int d1, int d2, int d3) {
    if (!hasImage()) {
      return false;
    }
    // This preview does not crop. It draws drawXorFrame with the four values instead, while
    // trim performs the crop through ImageProcessor ranges.
    BmpDecoder.drawXorFrame(this.history, d0, d1, d2, d3, 16);
    // The framed copy becomes previewImage and history is reloaded right after. The frame
    // therefore reaches a committed snapshot only if applyPreview stores this preview.
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyPadding(int d0, int d1, int d2, int d3, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPadding(this.history, d0, d1, d2, d3, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewPadding(int d0, int d1, int d2, int d3, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyPadding(this.history, d0, d1, d2, d3, b0);
    // Only the preview adds this extra blend, over the full image size, when b0 is false.
    // applyPadding never draws it.
    if (!b0) {
      BmpDecoder.drawXorFrame(
        this.history, d3, d0, getImageWidth(),
        getImageHeight(), 512);
    }
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  /**
   * Unrelated to the scroll pane despite its name: a committing filter that calls applyToneShift
   * with three values behind a progress dialog.
   */
  public final boolean scroll(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyToneShift(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewScroll(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyToneShift(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyImageResize(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyResize(this.history, d0, d1, d2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewImageResize(int d0, int d1, int d2) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.applyResize(this.history, d0, d1, d2);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  /**
   * flip takes 0 here and 1 in applyFlipVertical, and the turn methods below pass 0, 1 and 2 to
   * turnByQuarters. None of these has a preview or a progress dialog.
   */
  public final boolean applyFlipHorizontal() {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    history.flip(0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyFlipVertical() {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    history.flip(1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyQuarterTurnRight() {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    history.turnByQuarters(0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyRotate180() {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    history.turnByQuarters(1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean applyQuarterTurnLeft() {
    if (!hasImage()) {
      return false;
    }
    ArgbImage history = this.history;
    history.turnByQuarters(2);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  /**
   * d0 and b0 go directly to history.rotate on the working copy rather than through BmpDecoder.
   * previewRotate takes the same two values.
   */
  public final boolean rotate(double d0, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    ArgbImage history = this.history;
    history.rotate(d0, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewRotate(double d0, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    ArgbImage history = this.history;
    history.rotate(d0, b0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * The input and mark strings and twelve ints pass unchanged to addTextOverlay; no frame is drawn
   * on commit.
   */
  public final boolean applyText(String input, String mark, int d0, int d1, int d2, int d3, int d4, int d5, int d6, int d7, int d8, int d9, int d10, int d11) {
    if (!hasImage()) {
      return false;
    }
    BmpDecoder.addTextOverlay(this.history, input, mark, d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    return true;
  }

  public final boolean previewText(String input, String mark, int d0, int d1, int d2, int d3, int d4, int d5, int d6, int d7, int d8, int d9, int d10, int d11) {
    if (!hasImage()) {
      return false;
    }
    // The blend over d6..d9 appears only in the preview. applyText draws just the text
    // overlay.
    BmpDecoder.drawXorFrame(this.history, d6, d7, d8, d9, 8);
    // The frame is drawn before the text, so the text overlay is drawn over it.
    BmpDecoder.addTextOverlay(this.history, input, mark, d0, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    return true;
  }

  public final boolean applyAntiAlias(boolean b0, boolean b1, int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyRepeat(this.history, b0, b1, d0, d1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewAntiAlias(boolean b0, boolean b1, int d0, int d1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyRepeat(this.history, b0, b1, d0, d1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Five-argument overload of applyThreshold. It runs applyHueAdjust behind a progress dialog,
   * while the one-int version runs applyBinarize without one.
   */
  public final boolean applyThreshold(int d0, double d1, int d2, int d3, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyHueAdjust(this.history,
      d0, d1, d2, d3, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewThreshold(int d0, double d1, int d2, int d3, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyHueAdjust(this.history,
      d0, d1, d2, d3, b0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * applyPastelEffect and applyArtEffect call applyPresetDim with fixed values, so any change to
   * what its parameters mean affects those effects too.
   */
  public final boolean applyLineFilter(double d0, double d1, double d2, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyPresetDim(this.history, d0, d1, d2, b0);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewLineFilter(double d0, double d1, double d2, boolean b0) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyPresetDim(this.history, d0, d1, d2, b0);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyWave(double d0, double d1, double d2, boolean b0, boolean b1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShadowSoft(this.history, d0, d1, d2, b0, b1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean previewWave(double d0, double d1, double d2, boolean b0, boolean b1) {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyShadowSoft(this.history, d0, d1, d2, b0, b1);
    this.previewImage = this.history.toBufferedImage();
    this.history.loadFrom(this.document.current());
    clearScaledCache();
    repaint();
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Fixed effects like this one and applyFadedPhotoEffect take no parameters and have no preview.
   */
  public final boolean applyTaishoPhotoEffect() {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyTaishoPhoto(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyFadedPhotoEffect() {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    BmpDecoder.applyFadedPhoto(this.history);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  /**
   * Builds a second layer from a copy of the unchanged image by a kernel convolution, binarize at
   * 50 and thinning. history is then blurred and its saturation and lightness shifted, and the
   * layer is subtracted from it. The copy must be taken first, or the blur and shifts would feed
   * into the layer.
   */
  public final boolean applyIllustrationEffect() {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    ArgbImage history = this.history;
    ArgbImage alphaCopy = new ArgbImage(history);
    ImageProcessor processor = new ImageProcessor();
    // The kernel from setLaplacianKernel(1) is scaled by 1.2 and then by -1.0, a net factor of
    // -1.2, before the convolution.
    processor.setLaplacianKernel(1);
    processor.scaleKernels(1.2);
    processor.scaleKernels(-1.0);
    alphaCopy.convolveKernel(processor);
    BmpDecoder.applyBinarize(alphaCopy, 50);
    BmpDecoder.applyThinning(alphaCopy, 1, 1);
    BmpDecoder.applyGaussianBlur(history, 3);
    // The processor used for the kernel is reused for the HSL curves after initHsl.
    processor.initHsl();
    processor.shiftSaturation(17);
    processor.shiftLightness(16);
    history.applyHlsCurves(processor);
    // The subtraction comes after every tonal change, so the layer is applied to the final
    // colours.
    history.compositeSubtract(alphaCopy);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyPastelEffect() {
    if (!hasImage()) {
      return false;
    }
    // Same blur and HSL stage as applyIllustrationEffect but with larger shifts, 34 and 30 instead
    // of 17 and 16, followed by applyPresetDim with fixed values and no subtracted layer.
    ProgressDialog.showProgress();
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    BmpDecoder.applyGaussianBlur(history, 3);
    processor.initHsl();
    processor.shiftSaturation(34);
    processor.shiftLightness(30);
    history.applyHlsCurves(processor);
    BmpDecoder.applyPresetDim(history,
      -45.0, 4.0, 10.0, false);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final boolean applyArtEffect() {
    if (!hasImage()) {
      return false;
    }
    ProgressDialog.showProgress();
    ArgbImage history = this.history;
    // As in applyIllustrationEffect, the second layer is built before history changes. Here it
    // uses offset 90 and a unit matrix row, and a Kuwahara pass runs after the subtraction.
    ArgbImage alphaCopy = new ArgbImage(history);
    ImageProcessor processor = new ImageProcessor();
    processor.setLaplacianKernel(1);
    processor.scaleKernels(1.2);
    processor.scaleKernels(-1.0);
    alphaCopy.convolveKernel(processor);
    BmpDecoder.applyBinarize(alphaCopy, 90);
    BmpDecoder.applyMatrixRow(alphaCopy,
      1.0, 1.0, 1.0, 1.0);
    BmpDecoder.applyGaussianBlur(history, 3);
    processor.initHsl();
    processor.shiftSaturation(17);
    processor.shiftLightness(16);
    history.applyHlsCurves(processor);
    // These applyPresetDim values differ from applyPastelEffect's in the last two arguments: 5.0
    // and 0.0 instead of 4.0 and 10.0.
    BmpDecoder.applyPresetDim(history,
      -45.0, 5.0, 0.0, false);
    history.compositeSubtract(alphaCopy);
    history.kuwaharaFilter(3, 3, 1);
    this.document.add(this.history.toBufferedImage());
    clearScaledCache();
    repaint();
    ++this.editCount;
    ProgressDialog.hideProgress();
    return true;
  }

  public final int getThreshold() {
    // Computes a threshold without changing the image. history is converted through setGrayMatrix,
    // measured with computeHistogram, reduced by computeOtsuThreshold, then reloaded. Returns -1
    // when no image is loaded.
    if (!hasImage()) {
      return -1;
    }
    ArgbImage history = this.history;
    ImageProcessor processor = new ImageProcessor();
    processor.setGrayMatrix();
    history.applyColorMatrix(processor);
    processor.setLumaWeights();
    history.computeHistogram(processor);
    int level = processor.computeOtsuThreshold();
    // Without this reload the gray conversion would stay in history and carry into the next
    // filter.
    this.history.loadFrom(this.document.current());
    return level;
  }

  @Override
  public final void update(Graphics graphics) {
    // AWT's default update clears the component before painting. Calling paint directly skips that
    // clear, which together with the off-screen buffer avoids flicker.
    paint(graphics);
  }
}
