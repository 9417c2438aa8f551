/*
 * Holds the viewer's persistent preferences and main window bounds, read from illumine.xml in the
 * given directory at construction and written back by save under the same keys. Values missing
 * from the file keep their field defaults. applyBounds pushes the stored rectangle to a frame
 * after pulling it back onto a visible screen, and saveBounds copies the frame's bounds back
 * unless it is fully maximized. saveBounds has to run before save for the window's last bounds to
 * be written.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.lang.io.FileSaver;
import com.cyrenia.lang.io.PropertyStore;
import com.cyrenia.lang.io.ResourceLoader;
import com.cyrenia.ov2.browse.SortMode;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * アプリケーションの状態を記録する
 */
public final class Settings 
{
	/** 言語ファイル名 */
	private String language = "Japanese.lang";
	/** 最前面表示 */
	private boolean alwaysOnTop = false;
	/** メインウィンドウの位置・サイズ */
	private Rectangle mainBounds = new Rectangle(Integer.MIN_VALUE, Integer.MIN_VALUE, 640, 480);
	/** 設定ディレクトリ */
	private String directory = ".";
	/** フォルダー内画像の並び順 */
	private SortMode fileSortOrder = SortMode.NAME;
	/** 補完方法 */
	private int interpolationType = 0;
	/** アイコンサイズ */
	private double iconSize = 0.8;
	/** アイコン整列 */
	private int iconAlign = 1;
	/** ミップマップを使用するか */
	private boolean useMipMap = false;
	
	/** コンストラクタ */
	public Settings(String dir) {
		// When readBytes gives null, every field keeps its default.
		directory = dir;
		// 設定をXMLファイルから読み込む
		String property_file = directory + "/illumine.xml";
		byte [] data = ResourceLoader.readBytes(property_file);
		if (data != null) {
			// Each key is applied only if present; a malformed number throws NumberFormatException
			// and an unknown sort name throws IllegalArgumentException out of the constructor.
			PropertyStore prop = new PropertyStore(data, true);
			String entry;
			// ############################
			// 言語ファイル名の取得
			// ############################
			if ((entry = prop.getProperty("dictionary_of_translation")) != null) {
				language = entry;
			}
			// ############################
			// 常に前面に表示するか
			// ############################
			if ((entry = prop.getProperty("window_is_always_on_top")) != null) {
				// Any value other than true, ignoring case, reads as false without throwing.
				alwaysOnTop = Boolean.parseBoolean(entry);
			}
			if ((entry = prop.getProperty("window_main_size_width")) != null) {
				mainBounds.width = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("window_main_size_height")) != null) {
				mainBounds.height = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("window_main_position_x")) != null) {
				mainBounds.x = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("window_main_position_y")) != null) {
				mainBounds.y = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("file_sorting_order")) != null) {
				fileSortOrder = SortMode.valueOf(entry);
			}
			if ((entry = prop.getProperty("interpolation_type")) != null) {
				interpolationType = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("ICON_SIZE")) != null) {
				iconSize = Double.parseDouble(entry);
			}
			if ((entry = prop.getProperty("ICON_ALIGN")) != null) {
				iconAlign = Integer.parseInt(entry);
			}
			if ((entry = prop.getProperty("useMipMap")) != null) {
				useMipMap = Boolean.parseBoolean(entry);
			}
		}
	}
	
	/** 設定の保存  */
	public final boolean save() {
		String property_file = directory + "/illumine.xml";
		// Starts from an empty store, so the saved data holds only the keys set below.
		PropertyStore prop = new PropertyStore(new byte[ ] { }, true);
		{
			prop.setProperty("dictionary_of_translation", language);
		}
		{
			prop.setProperty("window_is_always_on_top", String.valueOf(alwaysOnTop) );
		}
		{
			prop.setProperty("window_main_position_x", String.valueOf(mainBounds.x) );
			prop.setProperty("window_main_position_y", String.valueOf(mainBounds.y) );
			prop.setProperty("window_main_size_width", String.valueOf(mainBounds.width) );
			prop.setProperty("window_main_size_height", String.valueOf(mainBounds.height) );
		}
		{
			prop.setProperty("file_sorting_order", fileSortOrder.toString() );
		}
		{
			prop.setProperty("interpolation_type", String.valueOf(interpolationType) );
		}
		{
			prop.setProperty("ICON_SIZE", String.valueOf(iconSize) );
		}
		{
			prop.setProperty("ICON_ALIGN", String.valueOf(iconAlign) );
		}
		{
			prop.setProperty("useMipMap", String.valueOf(useMipMap) );
		}
		byte[] data = prop.getData();
		// FileSaver's result is passed back as the success flag.
		return FileSaver.writeBytes(data, property_file);
	}
	
	/** 言語ファイル名を取得 */
	public final String getLanguage( ){
		return language;
	}
	/** 言語ファイル名を設定 */
	public final void setLanguage( String s ){
		language = s;
	}
	
	/** 最前面表示であるかを読み取る */
	public final boolean isAlwaysOnTop( ){
		return alwaysOnTop;
	}
	/** 最前面表示か */
	public final void setAlwaysOnTop( boolean b ){
		alwaysOnTop = b;
	}
	
	/** デフォルトのウィンドウの位置・サイズを設定する  */
	public final void applyBounds(Frame frame) {
		// Width and height are raised to at least 64 before any screen test.
		mainBounds.width = Math.max(mainBounds.width, 64);
		mainBounds.height = Math.max(mainBounds.height, 64);
		// Rectangleの角の１点以上が画面上に存在するか
		boolean onScreen = false;
		{
			Rectangle b = mainBounds;
			Point p = new Point(b.x, b.y);
			if (BmpDecoder.isPointOnScreen(p) == true) {
				onScreen = true;
			}
			else {
				p.x += b.width;
				if (BmpDecoder.isPointOnScreen(p) == true) {
					onScreen = true;
				}
				else {
					p.y += b.height;
					if (BmpDecoder.isPointOnScreen(p) == true) {
						onScreen = true;
					}
					else {
						p.x -= b.width;
						onScreen = BmpDecoder.isPointOnScreen(p);
					}
				}
			}
		}
		if ( !onScreen ) {
			// When no corner is visible only the size is reset; the next step moves the window.
			mainBounds.width = 640;
			mainBounds.height = 480;
		}
		// ウィンドウの左上が画面外にある場合は画面の中央に表示する 
		Point p = new Point(mainBounds.x, mainBounds.y);
		// Centers on the default screen: a 1920x1080 screen at (0,0) with a 640x480 window gives x
		// = 640 and y = 300.
		if (BmpDecoder.isPointOnScreen(p) == false) {
			{
				GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
				Rectangle bounds = env.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
				mainBounds.x = (bounds.width - mainBounds.width) / 2 + bounds.x;
				mainBounds.y = (bounds.height - mainBounds.height) / 2 + bounds.y;
			}
		}
		// ウィンドウにサイズを適用する
		frame.setBounds(mainBounds);
	}
	
	/** メインフレームのウィンドウサイズを保存する  */
	public final void saveBounds(Frame frame) {
		// Bits 2 and 4 are Frame.MAXIMIZED_HORIZ and MAXIMIZED_VERT; the stored bounds stay
		// unchanged only when both are set, so a window maximized in one direction still records
		// its bounds.
		int value = frame.getExtendedState();
		// 最大化時は保存しない
		if ((value & 6) != 6) {
			mainBounds = frame.getBounds();
		}
	}
	
	/** ファイルの並び順を変更する */
	public final void setFileSortOrder(SortMode mode) {
		fileSortOrder = mode;
	}
	
	/** ファイルの並び順を返す */
	public final SortMode getFileSortOrder() {
		return fileSortOrder;
	}
	
	/** 表示の補完方法を変更する */
	public final void setInterpolationType(int mode) {
		interpolationType = mode;
	}
	
	/** 表示の補完方法を返す */
	public final int getInterpolationType() {
		return interpolationType;
	}
	
	/** アイコンの大きさ */
	public final void setIconSize(double size) {
		iconSize = size;
	}
	
	/** アイコンの大きさ */
	public final double getIconSize() {
		return iconSize;
	}
	
	/** アイコンの整列方法 */
	public final void setIconAlign(int align) {
		iconAlign = align;
	}
	
	/** アイコンの整列方法 */
	public final int getIconAlign() {
		return iconAlign;
	}
	
	/** ミップマップを使用するか */
	public final void setUseMipMap(boolean use) {
		useMipMap = use;
	}
	
	/** ミップマップを使用するか */
	public final boolean isUseMipMap() {
		return useMipMap;
	}
}
