/*
 * The main window. It hosts the image view and the toolbar panel, routes menu, key and wheel
 * actions to the ViewerController, and writes window state into Settings on close. The constructor
 * shows the frame and starts PanelInitThread, which builds viewPanel and sets panelReady. Illumine
 * waits on isPanelReady before it calls setViewer and setMenuBar, since both use viewPanel. Most
 * actions do nothing while viewer is null, that is before setViewer and after close. The title
 * shows the current file's folder and name once a file is open, and the localized application name
 * before that.
 */
package com.cyrenia.viewer;

import com.cyrenia.imaging.ExtensionFilter;
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.lang.LanguageManager;
import com.cyrenia.ov2.browse.FileListNavigator;
import com.cyrenia.ov2.browse.SortMode;
import com.cyrenia.ov2.viewer.Refreshable;
import com.cyrenia.ov2.viewer.TransitionType;
import com.cyrenia.ov2.viewer.ViewerController;
import com.cyrenia.ov2.viewer.ViewerPanel;
import com.cyrenia.ui.paint.RibbonPanel;
import com.cyrenia.utility.DebugTrace;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

/**
 * illumine メインウィンドウ
 */
public final class MainFrame
	extends JFrame
	implements Refreshable, MouseListener
{
	
	/**
	 * コンストラクタ
	 * @param settings 設定情報
	 * @param localizer 言語情報
	 * @param marker 初期化開始時刻
	 */
	public MainFrame(
			Settings settings, LanguageManager localizer, long marker)
	{
		// The placeholder title stays until refreshTitle or updateTitle replaces it.
		super("now loading ...");

		DebugTrace.print("ウィンドウの初期化を行います。");
		
		/* ローカライザをセットする。 */
		this.localizer = localizer;

		/* 設定をセットする。 */
		this.settings = settings;

		/* 設定からウィンドウの位置を復元する。 */
		this.settings.applyBounds(this);

		/* ユーザー側ではウィンドウを消さない。 */
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		/* ウィンドウのアイコンを作成する。 */
		ArrayList<Image> icons = new ArrayList<Image>();
		icons.add(BmpDecoder.loadImage("ov2/icon/x32icon.png"));
		icons.add(BmpDecoder.loadImage("ov2/icon/x16icon.png"));
		this.setIconImages(icons);

		/* ウィンドウを閉じれるようにする。 */
		this.addWindowListener(new WindowCloseHandler(this));
		
		/* マウスの修飾なしのホイールを受け取れるようにする。 */
		this.addMouseWheelListener(new PlainWheelListener(this));
		
		/* ウィンドウの態勢を設定する。 */
		this.setAlwaysOnTop(settings.isAlwaysOnTop());
	
		/* ウィンドウの色を黒色にする。 */
		this.setBackground(Color.BLACK);
		
		/* ウィンドウを表示する。 */
		this.setVisible(true);

		/* 処理終了を報告する。 */
		DebugTrace.printElapsed(marker);
		DebugTrace.print("ウィンドウの初期化が終了しました。");

		// The view panel is built on its own thread after the frame is visible, and panelReady
		// signals when it is done.
		PanelInitThread panelTask = new PanelInitThread(this);
		panelTask.start();
		
		DebugTrace.enter();

	}

	public final boolean isPanelReady() {
		return this.panelReady;
	}
	
	/**
	 * ビューアをウィンドウにセットする。
	 * @param viewer ビューア
	 */
	public final void setViewer(ViewerController viewer) {
		
		/* このインスタンスを保存する。*/
		this.viewer = viewer;
		/* ビューアのリフレッシュを受け取り、
		 * ラッチするよう登録する。*/
		this.viewer.setListener((Refreshable)this);
		/* ビューアに大きさを教える。 */
		this.viewer.setFixedSize(this.getSize());
		/* 表示用パネルをビューアにセットする。 */
		this.viewPanel.setController(viewer);
		/* 表示用パネルをビューアにアタッチする。*/
		this.viewer.attach(this.viewPanel);
		/* 全体のレイアウトを更新する。 */
		this.viewer.layoutView(true);

		/* キーハンドラを作成する。 */
		KeyHandler keyHandler = new KeyHandler(this);

		/* ウィンドウがフォーカスを受け取れるようにする。 */
		this.setFocusable(true);

		/* ウィンドウのキーハンドラを登録する。 */
		this.addKeyListener(keyHandler);
		// The frame owns the focus, so a window gaining focus does not sort its components to find one.
		this.requestFocusInWindow();
		
		// The cache setting is applied on a separate thread, so setViewer returns without waiting
		// for it.
		ViewLoadThread viewerTask = new ViewLoadThread(this, viewer);
		viewerTask.start();
		
	}

	/**
	 * ツールバーコントローラをウィンドウにセットする。
	 * @param menuBar ツールバーコントローラ
	 */
	public final void setMenuBar(ToolbarController menuBar) {
		
		/* ツールバーコントローラを保存する。 */
		this.menuBar = menuBar;
		/* ツールバーコントローラに自分をセットする。 */
		this.menuBar.setViewer(this);
		// ツールバーコントローラからコンテントパネルを作成する。
		this.contentPanel = menuBar.getMenuBar();
		/* コンテントパネルのマウスイベントを受け取る。 */
		this.contentPanel.addMouseListener(this);
		/* コンテントパネルをウィンドウと表示用パネルに取り付ける。 */
		this.contentPanel.install(this, this.viewPanel);
		/* コンテントパネルにおけるマウスホイールの伝搬を登録する。 */
		this.addWheelForwarding(this.contentPanel);
		
		StartupThread startupTask = new StartupThread(this);
		startupTask.start();
		
		/* ペインの縮尺と向きを変更する。 */
		this.contentPanel.setScale(this.settings.getIconSize());
		this.contentPanel.setAlignment(this.settings.getIconAlign());
		// The panel starts expanded, which matches the gradient state that the middle-button
		// toggle keeps in step with it.
		this.contentPanel.setExpanded(true);
		// タイトルを更新する。
		this.refreshTitle();
		
	}

	/**
	 * イベントループを終了する。
	 */
	public final void close() {
		
		/* 自分を可視不可能にする。 */
		setVisible(false);
		
		/* ウィンドウの位置を記録する。 */
		this.settings.saveBounds(this);

		/* ソート順と表示モードを記録する。*/
		if (this.viewer != null) {
			// Interpolation is stored as 0 for smoothing and 1 otherwise, the same numbers
			// setDisplayMode accepts.
			this.settings.setFileSortOrder(this.viewer.getOrderMode());
			this.settings.setInterpolationType(
					this.viewer.isSmoothing()? 0 : 1);
		}
		/* ウィンドウの態勢を記録する。 */
		this.settings.setAlwaysOnTop(this.isAlwaysOnTop());
		/* 言語情報を記録する。 */
		this.settings.setLanguage(this.localizer.getCurrentName());
		/* アイコンの大きさを記録する。 */
		if (this.contentPanel != null) {
			this.settings.setIconSize(this.contentPanel.getScale());
			this.settings.setIconAlign(this.contentPanel.getAlignment());
		}
		/* 保存する。 */
		this.settings.save();
		
		// The viewer is disposed only after the settings are saved, because the order and
		// smoothing values above are read from it.
		if (this.viewer != null) {
			this.viewer.dispose();
			this.viewer = null;
		}
		if (this.viewPanel != null) {
			this.viewPanel.clearController();
			this.viewPanel = null;
		}
		
		// Waits for image decoding to go idle before the frame itself is disposed.
		com.cyrenia.ov2.imageload.ImageDecodeTask.waitUntilIdle();

		/* リソースを開放する。 */
		this.dispose();
		System.gc();

		/* GC同期を試みる。 */
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		DebugTrace.exit();

	}

	/**
	 * Delegates to the viewer, so this needs setViewer to have run first.
	 */
	public final File getFile() {
		return this.viewer.currentFile();
	}
	
	private void updateTitle() {
		if (viewer == null) { return; }
		File file = viewer.currentFile();
		if (file != null) {
			String lineFeed = File.separator;
			// String.split takes a regular expression, so a lone backslash separator must be
			// escaped before use.
			if (lineFeed.equals("\\")) { lineFeed = "\\\\"; }
			String[] lines = file.getParent().split(lineFeed);
			// Keeps only the last folder of the path. Example: /data/pics/a.png gives
			// ../pics/a.png.
			String path = (""
				+ ".." + File.separator
				+ lines[lines.length - 1] + File.separator
				+ file.getName()
			);
			int[] state = new int[2];
			// When selectImage returns true, the two numbers it fills are appended as " a/b".
			if (this.viewer.selectImage(state)) {
				path += (""
					+ " " + state[0] + "/" + state[1]
				);
			}
			setTitle(path);
			// Once set, this stops refreshTitle from replacing the file title with the application
			// name.
			titleSet = true;
		}
	}
	
	/**
	 * ファイルを開く。
	 */
	final void openFile() {

		/* 最前面設定を強制的に解除する */
		if (this.settings.isAlwaysOnTop()) {
			// Always-on-top is lifted while the dialog is open, so the dialog is not kept under
			// the frame, and restored afterwards.
			this.setAlwaysOnTop(false);
		}

		if (this.viewer == null) { return; }

		ViewerController vo = this.viewer;

		/* ファイルオープンダイアログを表示する。 */
		FileDialog dialog = new FileDialog(this, "ファイルを開く");

		/* 読み込みモードに設定する。 */
		dialog.setMode(FileDialog.LOAD);
		String defaultDir = ExtensionFilter.getDefaultDirectory();
		dialog.setFile(defaultDir);
		ExtensionFilter filter = new ExtensionFilter(FileDialog.LOAD);
		dialog.setFilenameFilter(filter);

		dialog.setVisible(true);

		// A null file name means the dialog was cancelled, and nothing is opened.
		if (dialog.getFile() != null) {
			String filepath = dialog.getDirectory() + dialog.getFile();
			dialog.dispose();
			File file = new File(filepath);
			vo.openWithDefaults(file);
		}
		
		/* 最前面設定を元に戻す */
		if (this.settings.isAlwaysOnTop()) {
			this.setAlwaysOnTop(true);
		}
		
		updateTitle();
	}

	/**
	 * 表示中のファイルに対する処理を行う。
	 */
	final void saveFile() {
		
		/* 最前面設定を強制的に解除する。 */
		if (this.settings.isAlwaysOnTop()) {
			this.setAlwaysOnTop(false);
		}

		if (this.viewer == null) { return; }
		
		BmpDecoder.saveWithDialog(this.viewer);

		/* 最前面設定を元に戻す。 */
		if (this.settings.isAlwaysOnTop()) {
			this.setAlwaysOnTop(true);
		}
		
		updateTitle();
	}

	/**
	 * ページ送りを行う。
	 */
	final void pasteFromClipboard() {

		// Illumine also calls this in clipboard mode, once the frame holds the viewer.
		if (this.viewer == null) { return; }
		this.viewer.getView().pasteFromClipboard();
		updateTitle();
	}

	/**
	 * ページ戻しを行う。
	 */
	final void copyToClipboard() {

		if (this.viewer == null) { return; }
		this.viewer.getView().copyToClipboard();
		
	}

	/**
	 * 前のファイルへ進める。
	 */
	final void previousFile() {

		if (this.viewer == null) { return; }

		ViewerController vo = this.viewer;

		/* 前のファイルで更新する。 */
		FileListNavigator sorting = vo.getNavigator();
		File oldFile = vo.currentFile();

		// neighbor gives the file one step back in the navigator's order, or null when there is
		// none, in which case the current file stays.
		File file = sorting.neighbor(oldFile, -1);
		if (file != null) {
			vo.forceOpen(file,
				TransitionType.PreviousClose,
				TransitionType.PreviousOpen);
		}

		updateTitle();
	}

	/**
	 * 次のファイルへ進める。
	 */
	final void nextFile() {

		if (this.viewer == null) { return; }

		ViewerController vo = this.viewer;

		/* 次のファイルで更新する。 */
		FileListNavigator sorting = vo.getNavigator();
		File oldFile = vo.currentFile();

		// Same as previousFile, one step forward, with the next-direction transitions.
		File file = sorting.neighbor(oldFile, 1);
		if (file != null) {
			vo.forceOpen(file,
				TransitionType.NextClose,
				TransitionType.NextOpen);
		}

		updateTitle();
	}

	/**
	 * 倍率を乗じる。
	 * @param scale 相対倍率
	 */
	final void zoom(double scale) {

		if (this.viewer == null) { return; }
		this.viewer.zoomAt(scale, null);

	}

	/**
	 * 位置を戻す。
	 */
	final void resetPosition() {

		if (this.viewer == null) { return; }
		this.viewer.centerAt((Point2D)null);

	}

	/**
	 * 自動フィットを有効にする。
	 */
	final void enableAutoFit() {
		if (this.viewer == null) { return; }
		this.viewer.enableAutoFit();
	}
	
	/**
	 * ファイルの更新順序を変更する。
	 * @param key 順序インデックス(sortKeys のインデックス)
	 */
	final void setSortKey(int key) {

		if (this.viewer == null) { return; }
		// key indexes sortKeys: 0 is name, 1 is modified time and 2 is shuffle. Any other value
		// throws ArrayIndexOutOfBoundsException.
		this.viewer.setOrderMode(sortKeys[key]);
		settings.setFileSortOrder(sortKeys[key]);
		updateTitle();
	}

	/**
	 * ソート順に対応するインデックスでファイルの更新順序を変更する。
	 * @param mode ソート順
	 */
	final void sort(SortMode mode) {

		// A mode that is not in sortKeys changes nothing.
		for (int i = 0; i < sortKeys.length; i++) {
			if (mode == sortKeys[i]) {
				this.setSortKey(i);
			}
		}

	}

	/**
	 * 画像の表示モードを変更する。
	 * <p>
	 * 0=縮小拡大フィット
	 * 1=フィットなし
	 * </p>
	 * @param mode 表示モード
	 */
	final void setDisplayMode(int mode) {

		if (this.viewer == null) { return; }
		// Mode 0 turns smooth scaling on and any other value turns it off. The raw number is stored
		// as given.
		this.viewer.setSmoothing(mode == 0);
		this.settings.setInterpolationType(mode);
		
	}

	/**
	 * 最前面の設定を変更する
	 * @param onTop 設定
	 */
	final void setTopmost(boolean onTop) {

		if (this.viewer == null) { return; }
		this.settings.setAlwaysOnTop(onTop);
		this.setAlwaysOnTop(onTop);
		
	}

	/**
	 * キャッシュの利用を切り替える。
	 * @param enabled 利用するか
	 */
	final void setCacheEnabled(boolean enabled) {

		if (this.viewer == null) { return; }
		this.settings.setUseMipMap(enabled);
		this.viewer.setCacheEnabled(enabled);
		
	}

	/**
	 * 表示言語を変更する。
	 * @param key 言語の辞書順インデックス。
	 */
	final void setLanguage(int key) {

		// The title changes only while no file title has been set.
		this.localizer.selectIndex(key);
		this.settings.setLanguage(this.localizer.getCurrentName());
		this.refreshTitle();

	}

	/**
	 * このアプリケーションの情報を表示する。
	 */
	final void openSettings() {

		new AboutDialog(this, this.localizer);

	}

	/**
	 * タイトルバーを更新する。
	 */
	private void refreshTitle() {
		
		if (!this.titleSet) {
			this.setTitle(this.localizer.getText("illumine"));
		}

	}

	/**
	 * マウスホイールのイベントを処理する。
	 * <p>
	 * ctrl を押していたらファイル送りは行わない。
	 * </p>
	 * @param event マウスホイールのイベント
	 */
	public final void handleWheel(MouseWheelEvent event) {

		if (this.viewer == null) { return; }
		
		/* もし ctrl を押しているか、
		 * ドラッグしているときは
		 * ファイル送りは行わない */
		if (this.viewer.isCtrlDown()
			|| this.viewer.getMouseState().coarse.dragging
			|| this.viewer.getMouseState().medium.dragging) {

			// With ctrl held, or while either drag is in progress, the wheel goes to the viewer
			// instead of changing files.
			this.viewer.handleWheel(event);

		} else {

			/* 方向に応じて送る。 */
			if (event.getWheelRotation() > 0) {
				// Positive rotation (wheel toward the user) moves to the next file, negative to
				// the previous one. Zero does nothing.
				this.nextFile();

			} else if (event.getWheelRotation() < 0) {
				this.previousFile();
			}

		}

	}
	
	/**
	 * マウスホイールをこのウィンドウへ転送するようにする。
	 * @param component 転送するコンポーネント
	 */
	void addWheelForwarding(Component component) {

		component.addMouseWheelListener(new CtrlWheelListener(this));

	}

	/**
	 * マウスオーバービューの状態を返す。
	 * @return ビュー上かどうか
	 */
	public final boolean isMouseOverView() {
		
		// getMousePosition returns null when the pointer is not over that component, so this
		// checks the view first and then the toolbar panel.
		if ((this.viewPanel != null)
			&& (this.viewPanel.getMousePosition() != null)) {

			return true;
		}
		if ((this.contentPanel != null)
			&& (this.contentPanel.getMousePosition() != null)) {

			return true;
		}
		return false;
	}

	/**
	 * 更新
	 * <p>
	 * 画面の再描画など。
	 * </p>
	 */
	@Override
	public final void refresh() {
		
		updateTitle();

		/* 表示中の画像の有無を確認する。 */
		if ((this.viewPanel != null) && (this.viewer != null)) {
			if (this.viewer.getView() == null) { return; }
			if (this.viewer.getView().getCurrentLayer() == null) { return; }
			return;
		}

	}

	/**
	 * マウスボタンをクリックしたとき。
	 * @param event 発生したイベント
	 */
	@Override
	public final void mouseClicked(java.awt.event.MouseEvent event) {

		// The middle button toggles the toolbar panel between expanded and collapsed, sets the
		// viewer's gradient to match, and relays out the view.
		if (this.contentPanel == null) { return; }
		if (this.viewer == null) { return; }
		
		/* 中ボタンの場合 */
		if (event.getButton() == MouseEvent.BUTTON2) {

			/* コンテントパネルの展開状態を切り替える。 */
			this.contentPanel.setExpanded(
				!this.contentPanel.isExpanded()
			);

			/* ビューアの表示モードを合わせる。 */
			this.viewer.setGradient(
				this.contentPanel.isExpanded()
			);
			this.viewer.layoutView(false);

		}

	}

	/**
	 * マウスボタンを押したとき。
	 * @param event 発生したイベント
	 */
	@Override
	public final void mousePressed(java.awt.event.MouseEvent event) { }

	/**
	 * マウスボタンを離したとき。
	 * @param event 発生したイベント
	 */
	@Override
	public final void mouseReleased(java.awt.event.MouseEvent event) { }

	/**
	 * マウスがコンポーネントのエリアに入ったとき。
	 * @param event 発生したイベント
	 */
	@Override
	public final void mouseEntered(java.awt.event.MouseEvent event) { }

	/**
	 * マウスがコンポーネントから離れたとき。
	 * @param event 発生したイベント。
	 */
	@Override
	public final void mouseExited(java.awt.event.MouseEvent event) { }

	/** ビュー。 */
	ViewerPanel viewPanel;

	/** ツールバーコントローラ。 */
	private ToolbarController menuBar;

	/** ツールバー。 */
	private RibbonPanel contentPanel;

	/** オブジェクトコントローラ。 */
	ViewerController viewer;

	/** 設定情報。 */
	Settings settings;

	/** 多言語情報。 */
	private LanguageManager localizer;
	
	/**
	 * Written by PanelInitThread and read from Illumine's polling thread, hence volatile.
	 */
	volatile boolean panelReady = false;

	/** タイトルバーを更新したかのフラグ。 */
	private boolean titleSet = false;

	/** ソート順のインデックスとの対応表。 */
	static SortMode[] sortKeys = new SortMode[] {
			SortMode.NAME,
			SortMode.MODIFIED,
			SortMode.SHUFFLE
	};

}
