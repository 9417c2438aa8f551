/*
 * Presents the image entries of one zip archive as files under paths of the form archive path plus
 * separator plus entry name. Every public method first calls openArchive. That finds the archive
 * in the given path and, if it differs from the one loaded, closes the old one and loads the new
 * entry map. Only one archive is held at a time, and close clears it. listFiles and
 * getModifiedTimes walk the same map by index, so their arrays line up.
 */
package com.cyrenia.ov2.browse;

import com.cyrenia.imaging.ExtensionFilter;
import com.cyrenia.utility.ObjectMap;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.filechooser.FileFilter;

/**
 * zipアーカイブを扱う
 */
public final class ZipFileSource implements FileSource {
	/**
	 * 読み込んだzipファイル
	 */
	private File archiveFile = null;

	/**
	 * zipファイルへのアクセス
	 */
	private ZipFile zipFile = null;

	/**
	 * 扱うファイルの拡張子
	 */
	private FileFilter filter = new ExtensionFilter(FileDialog.LOAD);

	/**
	 * エントリー
	 */
	private ObjectMap<File, ZipEntry> entries;

	public ZipFileSource() {

	}

	@Override
	public boolean accepts(File file) {
		if (resolveFile(file) == null) {
			return false;
		}

		return true;
	}

	/**
	 * アーカイブファイルを探す
	 * @param file ファイルへのパス（アーカイブファイルを含む）
	 */
	private File findArchive(File file) {
		String path = file.getPath();
		// Quick reject: the path must contain the text ".zip", in any case, before any splitting is
		// done.
		if (path.toLowerCase().indexOf(".zip") == -1) {
			return null;
		}

		boolean foundArchive = false;
		File fi = null;

		try {
			//読み込み中のファイルと一致するかどうかを調べる
			String s = File.separator;
			// split takes a regular expression, so a backslash separator has to be escaped.
			if (s.equals("\\")) s = "\\\\";
			String[] s2 = path.split(s);
			String temp = "";
			// Rebuilds the path one component at a time and stops at the first prefix ending in
			// ".zip" that is either the loaded archive or an existing file that opens as a zip.
			// Example: "C:\a\b.zip\p\1.jpg" stops at "C:\a\b.zip".
			for (int i = 0; i < s2.length; i++) {
				temp += s2[i];
				if (temp.toLowerCase().endsWith(".zip")) {
					fi = new File(temp);

					if (archiveFile != null && archiveFile.equals(fi)) {
						foundArchive = true;
						break;
					} else if (fi.exists() && fi.isFile()) {
						// Opening and closing checks the file is a readable zip; an exception
						// leaves foundArchive false, so null is returned.
						new ZipFile(fi).close();
						foundArchive = true;//zipファイルあり
						break;
					}
				}
				if (i < s2.length - 1) {
					temp += File.separator;
				}
			}
		} catch (ZipException e) {
		} catch (IOException e) {
		}
		//書庫存在しない
		if (!foundArchive) {
			return null;
		}

		return fi;
	}

	@Override
	public void close() {
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (IOException e) {
			}
			zipFile = null;
		}

		if (entries != null) {
			entries.clear();
			entries = null;
		}

		archiveFile = null;
	}

	/**
	 * アーカイブを開く
	 */
	private boolean openArchive(File file) {
		//アーカイブ
		File archive;

		if ((archive = findArchive(file)) == null) { return false; }

		//すでに読み込み済みの場合
		if (archiveFile != null && archiveFile.equals(archive)) {
			return true;
		}

		synchronized (this) {
			// Frees the previous archive before loading the new one, so only one is held.
			close();

			//読み込み
			try {
				zipFile = new ZipFile(archive);
				entries = new ObjectMap<File, ZipEntry>();
				Enumeration<ZipEntry> pages = (Enumeration<ZipEntry>) zipFile.entries();
				while (pages.hasMoreElements()) {
					ZipEntry entry;
					//名前が変換で変わらないエントリーのみ扱う
					if ((entry = pages.nextElement()).getName().equals(decodeName(entry.getName()))) {
						boolean isDirectory = entry.isDirectory();
						File f2 = new File(archive + File.separator
								+ entry.getName());

						// Folders and names rejected by the extension filter are left out of the
						// map.
						if (!isDirectory && filter.accept(f2)) {
							entries.put(f2, entry);
						}
					}
				}

				archiveFile = archive;
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * 文字化け対策
	 */
	private static String decodeName(String entryName) {
		int extcount = entryName.length();
		for (int i = 0; i < entryName.length(); i++)
			extcount += (entryName.codePointAt(i) > 0x00ff) ? 1 : 0;

		byte[] raw = new byte[extcount];

		int indexout = 0;
		for (int i = 0; i < entryName.length(); i++)
			if (entryName.codePointAt(i) <= 0x00ff) {
				raw[indexout++] = (byte) entryName.codePointAt(i);
			} else {
				raw[indexout++] = (byte) 0x0020;
				raw[indexout++] = (byte) (0x0080 | (entryName.codePointAt(i) & 0x00ff));
			}

		Charset charset = Charset.forName("JISAutoDetect");

		return new String(raw, charset);

	}


	@Override
	public File[] listFiles(File file) {
		if (!openArchive(file)) { return null; }
		File[] files = new File[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			// listFiles and getModifiedTimes both walk the map by index, so times[i] belongs to
			// files[i].
			files[i] = entries.keyAt(i);
		}
		return files;
	}

	@Override
	public long[] getModifiedTimes(File file1) {
		if (!openArchive(file1)) { return null; }
		long[] modifiedTimes = new long[entries.size()];

		for (int i = 0; i < entries.size(); i++) {
			modifiedTimes[i] = entries.valueAt(i).getTime();
		}
		return modifiedTimes;
	}

	@Override
	public long getLastModified(File file) {
		File file2 = resolveFile(file);

		if (file2 == null) {
			return -1;
		}

		// resolveFile succeeded, so file2 is a key of entries here.
		return (entries.get(file2)).getTime();
	}

	@Override
	public File resolveFile(File file) {
		if (!openArchive(file)) {
			return null;
		}

		// An archive with no usable entries is rejected, so the composite source can fall through
		// to plain files.
		if (entries.size() == 0) { return null; }

		//アーカイブのルートで検出
		if (file.exists()) {
			// A path that exists on disk is the archive itself and stands for its first entry;
			// other paths are kept only when they name a listed entry.
			file = entries.keyAt(0);
		} else if (entries.get(file) == null) {
			return null;
		}

		return file;
	}

	@Override
	public int getLength(File file) {
		File f2 = resolveFile(file);
		if (f2 == null) { return -1; }
		return (int) (entries.get(f2)).getSize();
	}

	@Override
	public InputStream openStream(File file) {
		file = resolveFile(file);
		if (file == null) { return null; }

		InputStream is = null;
		try {
			is = zipFile.getInputStream(entries.get(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	}
