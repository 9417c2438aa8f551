package com.cyrenia.ov2.browse;

import java.io.File;
import java.io.InputStream;

/**
 * ファイルを扱うオブジェクト
 */
public interface FileSource {
	/**
	 * このオブジェクトで処理可能かどうかを返す
	 */
	boolean accepts(File file);

	/**
	 * 最終変更日時を返す（java）
	 */
	long getLastModified(File file);

	/**
	 * フォルダ中のファイルの最終更新時刻を配列で取得する
	 */
	long[] getModifiedTimes(File file);

	/**
	 * フォルダ中のファイルを列挙するフォルダ
	 */
	File[] listFiles(File file);

	/**
	 * ファイル位置を解決する
	 * （書庫ファイルなどはサルベージされる）
	 */
	File resolveFile(File file);

	/**
	 * ファイルの大きさを取得する
	 */
	int getLength(File file);

	/**
	 * ストリームを開く
	 */
	InputStream openStream(File file);

	/**
	 * 保持中の資源を解放する
	 */
	void close();
}
