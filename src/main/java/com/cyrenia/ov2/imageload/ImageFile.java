/*
 * Holds one image's source (file, stream, byte count, bytes) and its decoded forms: a Toolkit raw
 * image, a full BufferedImage, a thumbnail and a half-size reduced copy. It paints the best form
 * available for the current scale. requestLoad calls ImageDecodeTask, which fills the bytes, size,
 * kind and images through the setters. The constructor starts a thread that wakes every 100 ms to
 * build the reduced copy once its conditions hold; after stop ends that loop, the thread flushes
 * and drops every image.
 */
package com.cyrenia.ov2.imageload;

import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.ImageTransferable;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

/***
 *
 * 画像ファイルを確保、管理するためのクラスです。
 *
 */
public final class ImageFile implements ImageObserver, Runnable {
	private byte[] data;
	/**
	 * Bytes to read from the stream; loadImage rejects a negative value, release sets -1, and a
	 * clipboard load stores an estimate.
	 */
	private int byteSize;
	private InputStream stream;
	private File file;
	private boolean loaded = false;
	private boolean failed = false;
	private BufferedImage fullImage = null;
	private BufferedImage reducedImage = null;
	private BufferedImage thumbnail = null;
	private Component observer = null;
	private Image rawImage = null;
	/**
	 * Stays -1 until loadImage stores the kind read from the data; the background thread does
	 * nothing while it is -1 or 1.
	 */
	private int kind = -1;
	private volatile boolean running = true;
	private boolean smoothScaling = false;
	private int width;
	private int height;
	private float fadeStart = 0.9f;
	/**
	 * With fadeStart 0.9 this is 1 / 0.4 = 2.5, so paint's blend runs from 0 at scale 0.5 to 1 at
	 * scale 0.9.
	 */
	private float fadeRate = (1f / (fadeStart - 0.5f));

	public ImageFile() {
		DebugTrace.print("イメージファイル『ファイルが生成されました。");
		// Each instance owns this thread until stop is called.
		Thread images = new Thread(this, "GraphicsImageFile");
		images.start();
	}

	final void setKind(int kind) {
		this.kind = kind;
	}

	public final int getKind() {
		return this.kind;
	}

	/**
	 * ファイルデータを設定します。
	 */
	public final void setData(byte[] bytes) {
		data = bytes;
	}

	/**
	 * ファイルデータを取得します。
	 */
	public final byte[] getData() {
		return data;
	}

	/**
	 * ファイルサイズを設定します。
	 */
	public final void setByteSize(int size) {
		byteSize = size;
	}

	/**
	 * ファイルサイズを取得します。
	 */
	public final int getByteSize() {
		return byteSize;
	}

	/**
	 * InputStreamを設定します。
	 */
	public final void setStream(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * InputStreamを取得します。
	 */
	public final InputStream getStream() {
		return stream;
	}

	/**
	 * Fileを設定します。
	 */
	public final void setFile(File file) {
		this.file = file;
	}

	/**
	 * Fileを取得します。
	 */
	public final File getFile() {
		return file;
	}

	/**
	 * 画像の描画時に拡大/縮小処理を適用した場合に最適な品質を与えるかどうかを設定します。<br>
	 * trueの場合、あらかじめ画像が縦横ともに元画像の１／２のサイズのものが１枚作られます。
	 */
	public final void setSmoothScaling(boolean value) {
		smoothScaling = value;
	}

	/**
	 * 画像の幅を取得します。
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * 画像の高さを取得します。
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * 画像の幅・高さを設定します。
	 */
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * ファイルの読み込みをリクエストします。
	 */
	public final boolean requestLoad(boolean lazyRead) {
		if (this.loaded) {
			return true;
		}
		if (this.failed) {
			return false;
		}
		if (ImageDecodeTask.loadImage(this, lazyRead)) {
			this.failed = true;
			return false;
		}
		this.loaded = true;
		return true;
	}

	/**
	 * ImageFileの画像をグラフィックコンテキストに転送します。<br>
	 * scaleに応じて、適切な画像を選択します。<br>
	 * 描画する内容が存在しない場合はfalseを返します。
	 */
	public final synchronized boolean paint(Graphics2D g, Component observer, double scale) {
		// Kept so that imageUpdate can forward loading progress to the component being painted.
		this.observer = observer;
		if (this.rawImage != null) {
			g.drawImage(this.rawImage, 0, 0, this);
			return true;
		} else if (this.fullImage == null) {
			if (this.thumbnail == null) {
				return false;
			}
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			AffineTransform transform = new AffineTransform();
			// The thumbnail is stretched over the full image area; for example, a 64x48 thumbnail
			// of a 1600x1200 image is scaled by 25 on both axes.
			transform.setToScale((double) this.width / this.thumbnail.getWidth(), (double) this.height / this.thumbnail.getHeight());
			g.drawImage(this.thumbnail, transform, this);
			return true;
		}
		// The reduced image is used only below scale 0.9 with smoothScaling on; otherwise the full
		// image is drawn as is.
		if (reducedImage != null && scale < fadeStart && smoothScaling) {
			Composite svComposite = g.getComposite();
			// Under 2048 * 2048 pixels and above scale 0.5 the two images cross-fade; at scale 0.7
			// the blend is 0.5, so the reduced image goes over the full one at alpha 0.5.
			// Otherwise only the reduced image is drawn, opaque.
			if (width * height < (2048 * 2048) && scale > 0.5) {
				g.drawImage(this.fullImage, 0, 0, this);
				float blend = (float) ((scale - 0.5) * fadeRate);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - blend));
			}

			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			AffineTransform transform = new AffineTransform();
			transform.setToScale(
					(double) this.width / this.reducedImage.getWidth(),
					(double) this.height / this.reducedImage.getHeight());
			g.drawImage(this.reducedImage, transform, this);
			g.setComposite(svComposite);
		} else {
			g.drawImage(this.fullImage, 0, 0, this);
		}
		return true;
	}

	protected final void setRawImage(Image image, int width, int height) {
		this.rawImage = image;
		setSize(width, height);
	}

	protected final void setFullImage(BufferedImage image) {
		this.fullImage = image;
		// The decoded image's size replaces the size read from the header, so the image must not
		// be null.
		setSize(this.fullImage.getWidth(), this.fullImage.getHeight());
	}

	protected final void setThumbnail(BufferedImage image) {
		this.thumbnail = image;
	}

	public final BufferedImage getFullImage() {
		return this.fullImage;
	}

	/**
	 * ImageFileの使用をやめ、作業用メモリを解放します。
	 * 
	 */
	public final void stop() {
		this.running = false;
	}

	/**
	 * 参照中のすべてのダータ・イメージへの参照を破棄します。<br>
	 * 
	 */
	private synchronized void releaseImages() {
		if (this.fullImage != null) {
			this.fullImage.flush();
			this.fullImage = null;
		}
		if (this.thumbnail != null) {
			this.thumbnail.flush();
			this.thumbnail = null;
		}
		if (this.rawImage != null) {
			this.rawImage.flush();
			this.rawImage = null;
		}
		if (this.reducedImage != null) {
			this.reducedImage.flush();
			this.reducedImage = null;
		}
		this.data = null;
		this.byteSize = -1;
		this.observer = null;
		System.out.println("イメージファイル『削除されました");
	}

	/**
	 * クリップボードに保存されている画像をロードします。
	 */
	public final boolean loadFromClipboard() {
		BufferedImage clipboardImage;
		if ((clipboardImage = GifDecoder.readClipboardImage()) == null) {
			return false;
		}
		// The parent of the absolute current directory is the working directory, so /work/. gives
		// /work/Clipboard.png; no file is written.
		File dir = new File(".").getAbsoluteFile();
		String path = dir.getParent();
		if (path.endsWith(File.separator) == false) {
			path = path + File.separator;
		}
		path = path + "Clipboard.png";
		file = new File(path);
		setFullImage(clipboardImage);
		// Estimated at four bytes per pixel, e.g. 100x50 gives 20000; data stays null.
		byteSize = width * height * 4;
		new Date().getTime();
		return true;
	}

	/**
	 * 原寸大の画像をクリップボードに保存します。
	 */
	public final boolean copyToClipboard() {
		if (this.fullImage == null) {
			return false;
		}
		ImageTransferable tr = new ImageTransferable(this.fullImage);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tr, null);
		return true;
	}

	/**
	 * 画像のサンプルモデルを取得します。
	 */
	public final SampleModel getSampleModel() {
		if (this.fullImage != null) {
			return this.fullImage.getSampleModel();
		}
		return null;
	}

	/**
	 * アルファチャンネルを持っているかどうかを返します。
	 */
	public final boolean hasAlpha() {
		int type = (this.fullImage != null ? this.fullImage.getType() : BufferedImage.TYPE_CUSTOM);
		if (type == BufferedImage.TYPE_INT_ARGB) {
			return true;
		}
		if (this.kind == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 画像の点の色を取得します。
	 */
	public final int getPixel(int x, int y) {
		if (this.fullImage != null) {
			return this.fullImage.getRGB(x, y);
		}
		return 0;
	}

	@Override
	public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Returning false before any paint tells the image producer that no more updates are
		// wanted.
		if (observer == null) {
			return false;
		}
		return observer.imageUpdate(img, infoflags, x, y, width, height);
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				Thread.sleep(100);
				if (this.kind == -1) {
					;
				} else if (this.kind == 1) {
					;
				} else if (this.fullImage != null) {
					// The reduced image is built once, only after a first paint, with
					// smoothScaling on and for images under 3000 * 3000 = 9000000 pixels.
					if (this.reducedImage == null && this.observer != null && this.smoothScaling
							&& this.width * this.height < 3000 * 3000) {
						int sw = this.width / 2;
						int sh = this.height / 2;
						// A side shorter than 2 pixels halves to 0, as in a 1x500 image, and then
						// the image is skipped on every tick.
						if (sw == 0 || sh == 0) {
							continue;
						}
						// The smoothly scaled copy is drawn into an image of the full image's
						// type, so both share a pixel format.
						Image tmp = this.fullImage.getScaledInstance(sw, sh, BufferedImage.SCALE_SMOOTH);
						BufferedImage nimg = new BufferedImage(sw, sh, this.fullImage.getType());
						Graphics2D g = nimg.createGraphics();
						g.drawImage(tmp, 0, 0, sw, sh, null);
						tmp.flush();
						g.dispose();
						this.reducedImage = nimg;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		releaseImages();
	}
}
