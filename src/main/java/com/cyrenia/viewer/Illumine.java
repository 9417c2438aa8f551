/*
 * Starts the viewer application. main sets the system look and feel, popup shadows and font
 * antialiasing, then the constructor loads settings and language dictionaries and starts three
 * threads that build the viewer, a cache and the menu bar. The constructor also records what the
 * first command-line argument asks for, either a file path or clipboard mode. A polling thread
 * running run() then joins the parts as they appear: the viewer into the main frame once its panel
 * is ready, the menu bar likewise, and the pending file or clipboard paste. This class only reads
 * mainFrame, viewer and menuBar until setup ends, then clears them.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging2.GifDecoder;
import com.cyrenia.lang.LanguageManager;
import com.cyrenia.lang.io.ResourceLoader;
import com.cyrenia.ov2.viewer.TransitionType;
import com.cyrenia.ov2.viewer.ViewerController;
import com.cyrenia.utility.DebugTrace;
import com.cyrenia.utility.PopupMenuDropShadowUI;

import java.io.File;

/**
 * illumine メインモジュール
 */
public class Illumine implements Runnable {
	
	/**
	 * メインメソッド
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {
		
		DebugTrace.print(Version);
		DebugTrace.print(Author);
		DebugTrace.print("http://twitter.com/#!/taro_example");
		
		try {
			// A look-and-feel failure is only printed, and startup continues with the default
			// look.
			javax.swing.UIManager.setLookAndFeel(
				javax.swing.UIManager.getSystemLookAndFeelClassName()
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/* ポップアップメニューに影を付ける */
		PopupMenuDropShadowUI.install();

		/* アンチエイリアスの設定 */
		System.setProperty("awt.useSystemAAFontSettings", "lcd");

		/* メインウィンドウを作成 */
		new Illumine(args);

	}
	
	/**
	 * コンストラクタ
	 * @param args コマンドライン引数
	 */
	private Illumine(String[] args) {
		
		/* 設定を読み出す */
		Settings setting = new Settings(BaseDir);

		/* ローカライザを初期化する */
		LanguageManager localizer = new LanguageManager();
		localizer.setDirectory(BaseDir);
		localizer.addName("dictionary/Japanese.lang");
		localizer.addName("dictionary/English.lang");
		localizer.scanDirectory();
		// The language saved in the settings is chosen from the dictionaries registered and
		// scanned above.
		localizer.selectByName(setting.getLanguage());

		/* viewer を作成する */
		ViewerCreateThread viewerSlot;
		// All three creation threads start before the arguments are parsed, so they run while the
		// rest of the constructor does.
		viewerSlot = new ViewerCreateThread(this, setting, localizer);
		viewerSlot.start();

		/* cache を作成する */
		CacheCreateThread cacheSlot;
		cacheSlot = new CacheCreateThread(this);
		cacheSlot.start();

		/* menuBar を作成する */
		MenuCreateThread menuSlot;
		menuSlot = new MenuCreateThread(this, setting, localizer);
		menuSlot.start();
		
		/* 引数のチェック */
		if ((args != null) && (args.length != 0)) {

			/* 初期ファイルの準備。 */
			String filename = args[0];
			// Any argument makes the polling loop wait for a file open or a clipboard paste before
			// it stops.
			this.fileOpenDone = false;

			/* もし引数が /getclip の場合
			 * クリップボードモードに設定する
			 */
			if (filename.equals(this.ClipBoardOpen)) {
				
				/* クリップボードモードに設定する。 */
				this.clipboardMode = true;

			} else {

				/**
				 * その他のファイル
				 * .illumine ファイルだったら読み取り、先頭行をパスとする
				 */
				if (filename.endsWith(".illumine")) {
					String path = args[0];
					byte[] bytes = ResourceLoader.readBytes(path);
					// An unreadable or empty .illumine file falls back to opening the argument
					// path itself. Otherwise the file's first line is the path.
					String[] lines = (bytes == null || bytes.length == 0) ? new String[] { path } : GifDecoder.splitLines(bytes);
					this.pendingPath = lines[0];
				} else {
					this.pendingPath = filename;
				}

				/* ファイルはビューアの準備ができてから開く */
				this.hasPendingFile = true;

			}
		}
		
		/* このあと自分の run() が走る */
		Thread updater = new Thread(this);
		// The polling thread starts last, after hasPendingFile, pendingPath and clipboardMode are
		// set.
		updater.start();

	}
	
	/**
	 * メインウィンドウの準備が終わったかを返す。
	 * @return 終わったかどうか
	 */
	private boolean isMainFrameReady() {
		// True only once a frame exists and PanelInitThread has set its panelReady flag.
		return (this.mainFrame == null)? false : this.mainFrame.isPanelReady();
	}
	
	/**
	 * ビューアの準備が終わったかを返す。
	 * @return 終わったかどうか
	 */
	private boolean hasViewer() {
		return (this.viewer != null);
	}
	
	/**
	 * 状態を同期をとる。
	 */
	@Override
	public void run() {
		
		while (this.running) {
			try {
				// Polls every 10 ms until all three setup steps are done.
				Thread.sleep(10);

				/* ファイル指定を同期する */
				if (!this.fileOpenDone) {
					/* pendingFile */
					if (this.hasPendingFile && this.hasViewer()) {
						// The file opens as soon as the viewer exists, even before the frame holds
						// it.
						this.viewer.enableInstantFade(true);
						// Absolute, as the file dialog and a drop give it: browsing lists the file's folder.
						this.viewer.scheduleOpen(
							new File(this.pendingPath).getAbsoluteFile(),
							TransitionType.Close,
							TransitionType.FastOpen);
						this.fileOpenDone = true;
					}

					/* clipboard mode */
					if (this.clipboardMode && this.viewerReady) {
						// The clipboard paste waits for viewerReady, because
						// MainFrame.pasteFromClipboard does nothing until the frame has its
						// viewer.
						this.viewer.enableInstantFade(true);
						this.mainFrame.pasteFromClipboard();
						this.fileOpenDone = true;
					}
				}
				
				/* mainFrame/viewer のビュー */
				if (!this.viewerReady && this.isMainFrameReady()) {
					// setViewer needs the frame's view panel, which is why this waits on
					// isMainFrameReady as well as on the viewer.
					if (this.hasViewer()) {
						DebugTrace.print("コアをフレームにセットします。");
						long marker = DebugTrace.markTime();
						this.mainFrame.setViewer(this.viewer);
						this.viewerReady = true;
						DebugTrace.printElapsed(marker);
						DebugTrace.print("コアをフレームにセットしました。");
					}
				}
				
				/* mainFrame/menuBar */
				if (!this.menuReady && this.isMainFrameReady()) {
					if (this.menuBar != null) {
						DebugTrace.print("メニューバーをフレームにセットします。");
						long marker = DebugTrace.markTime();
						this.mainFrame.setMenuBar(this.menuBar);
						this.menuReady = true;
						DebugTrace.printElapsed(marker);
						DebugTrace.print("メニューバーをフレームにセットしました。");
					}
				}
				
				/* 終了の検出をする */
				if (this.viewerReady && this.menuReady && this.fileOpenDone) {
					// The loop ends only when the viewer is in the frame, the menu bar is
					// installed and any requested open is done.
					this.running = false;
				}

			} catch (InterruptedException e) {
				// An interrupt is printed and the loop continues, so it does not stop the polling.
				e.printStackTrace();
			}
		}
		
		/* 参照を解放する */
		this.mainFrame = null;
		this.viewer = null;
		this.menuBar = null;

	}

	/**
	 * ベースディレクトリ。
	 */
	private static String BaseDir =
		new File(".").getAbsoluteFile().getParent();

	/**
	 * メインウィンドウクラス。
	 */
	volatile MainFrame mainFrame;	
	
	/** ビューア。 */
	volatile ViewerController viewer;

	/** メニューバー。 */
	volatile ToolbarController menuBar;

	private boolean clipboardMode = false;
	private boolean hasPendingFile = false;
	private String pendingPath = null;

	/** このスレッドの稼働状態を表すフラグ。 */
	private boolean running = true;

	/** ビューアが準備できたかを表すフラグ。 */
	private boolean viewerReady = false;

	/** メニューバーが準備できたかを表すフラグ。 */
	private boolean menuReady = false;

	/**
	 * Starts true, so without an argument there is nothing for the loop to wait for.
	 */
	private boolean fileOpenDone = true;

	/** バージョン情報。 */
	private static final String Version = "illumine 0.924";

	/** 作者情報。 */
	private static final String Author = "created by taro";
	
	/** クリップボード利用モードの引数。 */
	private static final String ClipBoardOpen = "/getclip";

}
