/*
 * Reads an image from the classpath through this class's class loader. Returns null when the
 * resource is not found, when ImageIO has no reader for its format, or when reading throws an
 * IOException.
 */
package com.cyrenia.ov.dialogs;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class ImageLoader {
	
	/**
	 * コンストラクタ
	 */
	public ImageLoader() { }

	/**
	 * 画像をクラスパスから読み込む。
	 * @param resource 画像のパス
	 * @return 読み込んだ画像、失敗したらnull
	 */
	public final Image loadImage(String resource) {
		
		/* 画像を読み込む。 */
		BufferedImage image = null;
		try (InputStream in = this.getClass().getClassLoader()
					.getResourceAsStream(resource)) {
			// getResourceAsStream gives null for a resource name it cannot find, which leaves
			// image as null.
			if (in != null) {
				image = ImageIO.read(in);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
		
	}

}
