package com.cyrenia.ov.dialogs;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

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
		// The resource path is relative to the classpath root. The result is null if no ImageIO
		// reader knows the format.
		try {
			image = ImageIO.read(
				this.getClass().getClassLoader()
					.getResourceAsStream(resource)
			);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
		
	}

}
