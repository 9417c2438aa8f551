/*
 * Reads and writes single keys of a properties file at a fixed path. readProperty loads the whole
 * file on every call and returns null when the file is missing, cannot be parsed, or lacks the
 * key. writeProperty creates the file if needed, loads its current entries, sets one key and
 * rewrites the whole file, so the other keys are kept.
 */
package com.cyrenia.ov.dialogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class PropertyStore {

	public PropertyStore(String path) {
		this.path = path;
	}
	
	public final String readProperty(String key) {

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(this.path);
		} catch (FileNotFoundException e) {
			return null;
		}
		
		try {
			Properties props = new Properties();
			props.load(fin);
			// getProperty returns null for a key that is not in the file.
			return props.getProperty(key);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	public final boolean writeProperty(String key, String value) {
		
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(this.path);
		} catch (FileNotFoundException e) {
			// A missing file is created empty, so the load below succeeds with no entries instead
			// of failing.
			File f = new File(this.path);

			try {
				f.createNewFile();
			} catch (IOException ex) {
				return false;
			}
		}

		if (fin != null) {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
		fin = null;
		try {
			fin = new FileInputStream(this.path);
		} catch (FileNotFoundException e) {
			return false;
		}
		
		try {
			Properties props = new Properties();
			props.load(fin);//ファイルからプロパティ値を読み込む

			props.setProperty(key, value);
			// The output stream is opened only after the load, because opening it truncates the
			// file.
			FileOutputStream fout = new FileOutputStream(this.path);
			try {
				props.store(fout, "mindstrom");
			} finally {
				fout.close();
			}
			//プロパティ値をファイル出力

			return true;

		} catch (Exception e) {

			e.printStackTrace();
			return false;

		} finally {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}

	}

	private String path = null;

}
