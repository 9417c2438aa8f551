/*
 * Prints one BufferedImage on a single page, scaled down to fit the page's printable area.
 * printImage checks that a print service exists, asks for page setup on the first call, then shows
 * the print dialog and runs the job. The PrinterJob then calls back into print, which draws the
 * stored image on page 0 and reports that no further pages exist. The page format chosen in setup
 * is kept on the instance and reused by later prints.
 */
package com.cyrenia.ov.dialogs;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

public final class PagePrinter extends Canvas implements Printable {
	
	/**
	 * コンストラクタ
	 */
	public PagePrinter() {
		// The default page is the starting format that the first page setup dialog offers.
		this.pageFormat = PrinterJob.getPrinterJob().defaultPage();
		this.printerJob = PrinterJob.getPrinterJob();
		this.printerJob.setPrintable(this);
	}
	
	/**
	 * プリンタが利用可能かを調べる。
	 * @return　プリンタが利用可能かどうか
	 */
	private boolean checkPrinterAvailable() {

		PrintService[] array = PrinterJob.lookupPrintServices();
		// Refreshed on every call, so a printer added or removed while the program runs is noticed
		// at the next print or page setup.
		this.printerAvailable = (array.length > 0);

		return this.printerAvailable;
	}

	/**
	 * 印刷のページ設定を行う。
	 * @return ページ設定が成功したか
	 */
	public final boolean showPageSetup() {
		
		if (!this.checkPrinterAvailable()) { return false; }
		
		/* ページ設定のダイアログボックスを表示して結果を読み取る。 */
		PageFormat pf = this.printerJob.pageDialog(this.pageFormat);

		// pageDialog returns the very object passed in when the user cancels, so a new reference
		// means a new format was accepted. Once formatChosen is set it stays true, even if a later
		// dialog is cancelled.
		if (this.pageFormat != pf) {
			this.pageFormat = pf;
			this.formatChosen = true;
		}
		
		return this.formatChosen;
		
	}
	
	/**
	 * 画像を印刷する。
	 * @param image 印刷する画像
	 * @param jobname 印刷ジョブ名
	 * @return 印刷が成功したかどうか
	 */
	public final boolean printImage(BufferedImage image, String jobname) {

		/* 画像がない場合か、プリンタがない場合は何もしない。 */
		boolean error = (!this.checkPrinterAvailable() | (image == null));
		// The non-short-circuit | makes the printer lookup run even when image is null.
		if (error) {
			return false;
		}
		
		/* ページ設定がまだであれば設定する。失敗した場合は何もしない。 */
		if (!this.formatChosen) {
			// A cancelled first page setup aborts printing, because formatChosen stays false.
			if (!this.showPageSetup()) {
				return false;
			}
		}

		/* 印刷する画像を設定する。 */
		this.image = image;
		// The image and format are stored before print() so that the callback draws this image on
		// the chosen page.
		this.printerJob.setPrintable(this, this.pageFormat);
		
		/* 印刷ジョブ名を設定する。これがスプーラに登録される。 */
		this.printerJob.setJobName(jobname);

		/* 印刷開始のダイアログボックスを出す。 */
		if (this.printerJob.printDialog()) {
			try {
				/* 印刷を開始する。 */
				this.printerJob.print();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		
		} else {
			return false;
		}

	}

	/**
	 * コールバックによる印刷。
	 * @param graphics Graphics を実装する Graphics2D インスタンス。
	 * @param pf 印刷書式。
	 * @param pageIndex 印刷されるページのインデックス。0 は、Printable オブジェクトが参照する最初のページを表す。
	 */
	@Override
	public final int print(Graphics graphics, PageFormat pf, int pageIndex) {

		if (pageIndex == 0) {
			Graphics2D g2 = (Graphics2D)graphics;

			/**
			 * ページの印刷可能範囲（ヘリのない範囲）にあうように、
			 * 正しい比率で拡大縮小して印刷する。
			 */
			double visibleWidth = pf.getImageableWidth();
			double visibleHeight = pf.getImageableHeight();
			double printWidth = this.image.getWidth();
			double printHeight = this.image.getHeight();

			// Scaling only shrinks, and it keeps the aspect ratio. Example: a 1000x500 image on a
			// 500x700 area becomes 500x250 in the width step and passes the height step unchanged.
			// An image smaller than the area keeps its size.
			if (printWidth > visibleWidth) {
				printHeight *= visibleWidth / printWidth;
				printWidth = visibleWidth;
			}
			
			if (printHeight > visibleHeight) {
				printWidth *= visibleHeight / printHeight;
				printHeight = visibleHeight;
			}

			int width = (int)Math.round(printWidth);
			int height = (int)Math.round(printHeight);

			// Moves the origin to the corner of the printable area, so drawing at 0,0 stays inside
			// the margins.
			g2.translate(pf.getImageableX(), pf.getImageableY());
			
			g2.drawImage(
				this.image.getScaledInstance(width, height, Image.SCALE_SMOOTH),
				0, 0, width, height, this
			);

			return PAGE_EXISTS;
		}
		
		// Every page index after 0 reports NO_SUCH_PAGE, which ends the job after one page.
		return NO_SUCH_PAGE;
		
	}
	
	/** Java の印刷座標の基準となるページ形式を表すインスタンス。 */
	private PageFormat pageFormat = null;

	/** 印刷を司るインスタンス。 */
	private PrinterJob printerJob = null;

	/** 印刷可能なプリンターが見つかっているか否かのフラグ。 */
	private boolean printerAvailable = false;

	/** 印刷データを保持する画像。 */
	private BufferedImage image = null;

	/** ページ形式を設定したかのフラグ。 */
	private boolean formatChosen = false;

}
