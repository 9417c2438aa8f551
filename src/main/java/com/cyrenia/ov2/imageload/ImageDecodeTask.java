/*
 * Loads an ImageFile's bytes, reads its width, height and kind, and decodes it either on the
 * caller's thread or on background threads. Each task starts its own thread in its constructor,
 * and a static counter raised before the start and lowered at the end of run lets waitUntilIdle
 * block until the tasks have ended. A lazy load runs a thumbnail task and a full-decode task on
 * the same ImageFile in no fixed order. Every full decode is normalised to TYPE_INT_RGB or
 * TYPE_INT_ARGB.
 */
package com.cyrenia.ov2.imageload;

import com.cyrenia.imaging.ImageDecoder;
import com.cyrenia.utility.DebugTrace;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

/***
 *
 * 画像ファイルの読み込みに関するタスクを実行するためのクラスです。
 * 
 */
public final class ImageDecodeTask implements Runnable {
	/** 動作中のスレッド数を保持します。 */
	private static volatile int activeCount = 0;
	private ImageFile source = null;
	private boolean thumbnail = false;

	/**
	 * Synchronized because ++ and -- on a volatile int are not atomic, and several task threads
	 * may finish at once.
	 */
	private static synchronized void incrementActiveCount() {
		activeCount++;
	}

	private static synchronized void decrementActiveCount() {
		activeCount--;
	}

	private ImageDecodeTask(ImageFile source, boolean thumbnail) {
		this.source = source;
		this.thumbnail = thumbnail;
		// Counted before the thread starts, so waitUntilIdle cannot see zero while this task is
		// still pending; constructing the task is enough to start the work.
		incrementActiveCount();
		new Thread(this, "FastBufferedImage").start();
	}

	/**
	 * 動作中のスレッドがなくなるまでブロックします。
	 *
	 */
	public static void waitUntilIdle() {
		boolean writeLog = false;
		if (activeCount > 0) {
			writeLog = true;
			DebugTrace.print("ファイル読み込み『ロード中の画像を閉じています。");
		} else {
			DebugTrace.print("ファイル読み込み『ロード中の画像はありません。");
		}
		while (activeCount > 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}
		if (writeLog) {
			DebugTrace.print("ファイル読み込み『ロード中の画像を閉じ終わりました。");
		}
	}

	@Override
	public final void run() {
		if (this.thumbnail) {
			// Only large images get a thumbnail: 800 * 800 is 640000 pixels, so 1000x700 (700000)
			// qualifies and 600x1000 (600000) does not.
			if (this.source.getWidth() * this.source.getHeight() >= 800 * 800) {
				if (this.source.getKind() == 2 || this.source.getKind() == 4) {
					BufferedImage image = ImageDecoder.decodeThumbnail(this.source.getData(), 64, 64);
					if (image != null) {
						this.source.setThumbnail(image);
					}
				}
			}
		} else {
			DebugTrace.print("ファイル読み込み『画像をデコードします。");
			byte[] data = this.source.getData();
			BufferedImage image = null;
			if ((image = ImageDecoder.decode(data)) != null) {
				this.source.setFullImage(normalizeType(image));
				DebugTrace.print("ファイル読み込み『画像の書き込みが終わりました。");
			} else {
				DebugTrace.print("ファイル読み込み『ロードに失敗しました。");
			}
			this.source = null;
		}
		// Lowered only after the result is stored, so waitUntilIdle returns once the work is done.
		decrementActiveCount();
		this.source = null;
	}

	/**
	 * 画像をロードします。<br>
	 * lazyReadがfalseの場合、通常の画像はデコードが終わるまでブロックします。
	 * 
	 * @return 読み込みに成功したときはtrue、失敗したときはfalse
	 */
	public static boolean loadImage(ImageFile source, boolean lazyRead) {
		File file = source.getFile();
		InputStream stream = source.getStream();
		int size = source.getByteSize();
		if (file == null || stream == null || size < 0) {
			return false;
		}
		DebugTrace.print("ファイル読み込み『画像をロードします。");
		ImageStreamReader reader = null;
		byte[] bytes;
		reader = new ImageStreamReader(file, stream, size);
		bytes = reader.readAll();
		source.setData(bytes);
		reader.release();
		// The result holds width, height and kind in that order; null makes the load fail.
		int sizeDimension[] = ImageDecoder.readDimension(source.getData());
		if (sizeDimension == null) {
			return false;
		}
		source.setSize(sizeDimension[0], sizeDimension[1]);
		source.setKind(sizeDimension[2]);
		BufferedImage buffer = null;
		// Kind 1 is shown at once through a Toolkit image, which paint draws before any other,
		// while a full decode runs in the background; this path returns true without waiting,
		// whatever lazyRead says.
		if (source.getKind() == 1) {
			byte[] imageData = source.getData();
			Image image = Toolkit.getDefaultToolkit().createImage(imageData);
			if (image != null) {
				source.setRawImage(image, source.getWidth(), source.getHeight());
			} else {
				return false;
			}
			new ImageDecodeTask(source, false);
			return true;
		}
		if (lazyRead) {
			// Both tasks start at once, and the method returns true before either has finished.
			new ImageDecodeTask(source, true);
			new ImageDecodeTask(source, false);
		} else {
			byte[] data = source.getData();
			if ((buffer = ImageDecoder.decode(data)) != null) {
				source.setFullImage(normalizeType(buffer));
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * BufferedImageのタイプをTYPE_INT_RGBかTYPE_INT_ARGBに変換します。
	 */
	private static BufferedImage normalizeType(BufferedImage image) {
		BufferedImage result = image;
		// For example a TYPE_3BYTE_BGR image falls to default and becomes TYPE_INT_RGB, while
		// alpha-carrying and indexed types become TYPE_INT_ARGB so that transparency is kept.
		switch (image.getType()) {
		case BufferedImage.TYPE_INT_RGB:
		case BufferedImage.TYPE_INT_ARGB:
			break;
		case BufferedImage.TYPE_INT_ARGB_PRE:
		case BufferedImage.TYPE_4BYTE_ABGR:
		case BufferedImage.TYPE_4BYTE_ABGR_PRE:
		case BufferedImage.TYPE_BYTE_INDEXED:
			result = convertType(result, BufferedImage.TYPE_INT_ARGB);
			break;
		default:
			result = convertType(result, BufferedImage.TYPE_INT_RGB);
			break;
		}
		if (image != result) {
			image.flush();
		}
		return result;
	}

	private static BufferedImage convertType(BufferedImage image, int type) {
		if (image.getType() == type) {
			return image;
		}
		DebugTrace.print("イメージタイプの変更『" + ImageDecoder.typeName(image.getType()) + "->" + ImageDecoder.typeName(type));
		long startTime = DebugTrace.markTime();
		int width = image.getWidth(), height = image.getHeight();
		// Drawing the source into a new image of the target type makes Graphics2D do the pixel
		// conversion; a null observer is enough because a BufferedImage is fully loaded.
		BufferedImage result = new BufferedImage(width, height, type);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
		g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);
		g.dispose();
		DebugTrace.printElapsed(startTime);
		DebugTrace.print("イメージタイプの変更『完了しました。");
		return result;
	}
}
