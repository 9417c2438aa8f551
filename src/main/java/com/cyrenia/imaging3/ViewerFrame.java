/*
 * Builds and runs the main window of an AWT image viewer and editor: the constructor fills a
 * ViewerSettings object with defaults, overrides them from ov.ini in the working directory, places
 * an ImageCanvas inside a scroll pane and builds the menus from that state. Menu selections arrive
 * through actionPerformed and go to handleCommand, which matches the label text and then edits the
 * canvas directly, opens a dialog given this frame, or changes the zoom kept in
 * settings.zoomPercent. Checkbox items go through itemStateChanged instead. After an edit,
 * updateUndoState and refreshCanvas bring menu state and layout in line with the canvas.
 * closeViewer copies canvas state back into settings and writes every setting to the same ov.ini,
 * so settings carry over between runs.
 */
package com.cyrenia.imaging3;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.ov.dialog.AboutDialog;
import com.cyrenia.ov.dialog.BrightnessTargetDialog;
import com.cyrenia.ov.dialog.BrushDialog;
import com.cyrenia.ov.dialog.BrushDialog2;
import com.cyrenia.ov.dialog.BrushScaleDialog;
import com.cyrenia.ov.dialog.BrushSettingsDialog;
import com.cyrenia.ov.dialog.BrushSettingsDialog2;
import com.cyrenia.ov.dialog.CanvasSizeDialog;
import com.cyrenia.ov.dialog.CoefficientDialog;
import com.cyrenia.ov.dialog.ColorAdjustDialog;
import com.cyrenia.ov.dialog.ColorBalanceDialog;
import com.cyrenia.ov.dialog.ColorDialog;
import com.cyrenia.ov.dialog.ColorLevelDialog;
import com.cyrenia.ov.dialog.ColorRatioDialog;
import com.cyrenia.ov.dialog.ColorScaleDialog;
import com.cyrenia.ov.dialog.ContourDialog;
import com.cyrenia.ov.dialog.ContourSettingsDialog;
import com.cyrenia.ov.dialog.ConvertDialog;
import com.cyrenia.ov.dialog.ConvertDialog2;
import com.cyrenia.ov.dialog.CurveDialog;
import com.cyrenia.ov.dialog.DensityLineColorDialog;
import com.cyrenia.ov.dialog.DitherDialog;
import com.cyrenia.ov.dialog.EdgeDialog;
import com.cyrenia.ov.dialog.EdgePreserveDialog;
import com.cyrenia.ov.dialog.ExposureDialog;
import com.cyrenia.ov.dialog.GammaDialog;
import com.cyrenia.ov.dialog.GaussianBlurDialog;
import com.cyrenia.ov.dialog.GradationDialog;
import com.cyrenia.ov.dialog.GridColorDialog;
import com.cyrenia.ov.dialog.GroundInvertDialog;
import com.cyrenia.ov.dialog.HueSaturationDialog;
import com.cyrenia.ov.dialog.ImageInfoDialog;
import com.cyrenia.ov.dialog.ImageResizeDialog;
import com.cyrenia.ov.dialog.LightSettingsDialog;
import com.cyrenia.ov.dialog.LineParamDialog;
import com.cyrenia.ov.dialog.OutlineColorDialog;
import com.cyrenia.ov.dialog.PaddingDialog;
import com.cyrenia.ov.dialog.PaletteSettingsDialog;
import com.cyrenia.ov.dialog.ProgressDialog;
import com.cyrenia.ov.dialog.RotateDialog;
import com.cyrenia.ov.dialog.SaturationBrightnessDialog;
import com.cyrenia.ov.dialog.ScrollDialog;
import com.cyrenia.ov.dialog.SettingsDialog;
import com.cyrenia.ov.dialog.SharpenDialog;
import com.cyrenia.ov.dialog.SharpenDialog2;
import com.cyrenia.ov.dialog.TargetSelectDialog;
import com.cyrenia.ov.dialog.TextSettingsDialog;
import com.cyrenia.ov.dialog.ThresholdDialog;
import com.cyrenia.ov.dialog.ThresholdDialog2;
import com.cyrenia.ov.dialog.ToneNeighborDialog;
import com.cyrenia.ov.dialog.TransparentColorDialog;
import com.cyrenia.ov.dialog.TrimDialog;
import com.cyrenia.ov.dialog.WaveSettingsDialog;
import com.cyrenia.ov.dialogs.ConfirmDialog;
import com.cyrenia.ov.dialogs.ImageLoader;
import com.cyrenia.ov.dialogs.MessageDialog;
import com.cyrenia.ov.dialogs.PagePrinter;
import com.cyrenia.ov.dialogs.PropertyStore;
import com.cyrenia.ov.dialogs.RepaintingBorderLayout;
import com.cyrenia.utility.DebugTrace;

import java.awt.CheckboxMenuItem;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.TooManyListenersException;

public final class ViewerFrame extends Frame implements DropTargetListener, ActionListener, ComponentListener, ItemListener
{
	/**
	 * Single store of window geometry, zoom, background and text options: filled from defaults and
	 * ov.ini in the constructor, updated by the menu handlers and written back by closeViewer. Its
	 * integer flags are tested against 1 for on and set to 0 for off.
	 */
	ViewerSettings settings = new ViewerSettings();
	
	/**
	 * Image holder and drawing surface that most commands act on; closeViewer resets it and sets
	 * it to null, so nothing may use it once the viewer has closed.
	 */
	ImageCanvas canvas;
	/**
	 * Scrolls the panel that holds the canvas; its viewport size is what updateCanvasSize hands
	 * the canvas, and its own size is what closeViewer saves as the window size.
	 */
	ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
	
	// メニューアイテム
	private MenuItem openItem = new MenuItem("開く...", new MenuShortcut(KeyEvent.VK_O));
	/**
	 * The labels of these items are also the action commands that handleCommand compares against,
	 * so changing a label's text here means changing the matching string there too.
	 */
	private MenuItem saveAsItem = new MenuItem("名前を付けて保存...", new MenuShortcut(KeyEvent.VK_S));
	private MenuItem printItem = new MenuItem("印刷", new MenuShortcut(KeyEvent.VK_P));

	private MenuItem undoItem = new MenuItem("元に戻す", new MenuShortcut(KeyEvent.VK_Z));
	private MenuItem redoItem = new MenuItem("やり直し", new MenuShortcut(KeyEvent.VK_Y));

	private MenuItem nextPageItem = new MenuItem("次のイメージ", new MenuShortcut(KeyEvent.VK_N));
	private MenuItem prevPageItem = new MenuItem("前のイメージ", new MenuShortcut(KeyEvent.VK_E));
	private MenuItem propertiesItem = new MenuItem("プロパティ－", new MenuShortcut(KeyEvent.VK_ENTER));

	private MenuItem pasteItem = new MenuItem("クリップボードから開く", new MenuShortcut(KeyEvent.VK_V));
	private MenuItem copyItem = new MenuItem("クリップボードへ転送", new MenuShortcut(KeyEvent.VK_C));

	/**
	 * Checked when the canvas zoom mode is 1; updateFitWindow turns this state into the mode.
	 */
	CheckboxMenuItem fitWindowItem = new CheckboxMenuItem("ウィンドウに合わせる");

	private CheckboxMenuItem smoothingItem = new CheckboxMenuItem("スムージング");
	private CheckboxMenuItem alwaysOnTopItem = new CheckboxMenuItem("常に最上面に表示");
	private CheckboxMenuItem menuBarItem = new CheckboxMenuItem("メニューバー");
	private CheckboxMenuItem keepZoomItem = new CheckboxMenuItem("拡大率を維持する");
	private CheckboxMenuItem borderlineItem = new CheckboxMenuItem("境界線");
	private CheckboxMenuItem askClearItem = new CheckboxMenuItem("切替時の変更確認");
	
	/**
	 * One checkbox per palette entry, in palette order, created in buildMenus; updatePalette
	 * indexes it with the same index as palettes, so it must exist before updatePalette runs.
	 */
	private CheckboxMenuItem[] backgroundItems;
	
	private DropTarget dropTarget;
	private Menu fileMenu, editMenu, colorMenu, filterMenu;
	private Menu viewMenu, helpMenu;
	private MenuBar menuBar;
	/**
	 * Created only by showPopupMenu when the menu bar is turned off; it holds the same Menu
	 * objects the menu bar would.
	 */
	PopupMenu popupMenu;

	boolean busy = false;
	
	int viewX = 0;
	int viewY = 0;
	
	private PagePrinter printer = new PagePrinter();

	/**
	 * Five background themes. Entry 0 is the user-editable one: its name and colors come from
	 * settings and are changed by the background settings dialog. Entries 1 to 4 keep the values
	 * set in the constructor.
	 */
	private ThemeColors[] palettes = null;

	boolean modified = false;

/**
 * Order matters here: palettes must exist before settings are copied into entry 0, the canvas must
 * exist before buildMenus reads its zoom mode, interpolation and border state, and buildMenus must
 * run before updatePalette because that method reads backgroundItems.
 */
public ViewerFrame()
{
	super("オレンジビューア");

	// 仮想背景色
	palettes = new ThemeColors[5];
	// The values given to entry 0 are replaced further down by the background fields of settings,
	// so its real defaults are the ones set on settings below, not these literals.
	palettes[0] = new ThemeColors("オリジナル", 0xffffff, 0xffe3c8, 0, 5, 1);
	palettes[1] = new ThemeColors("チェック(明)", 0xffffff, 0xdcdcdc, 0, 10, 1);
	palettes[2] = new ThemeColors("チェック(暗)", 0x000000, 0x282828, 0xffffff, 10, 1);
	palettes[3] = new ThemeColors("白", 0xffffff, 0x000000);
	palettes[4] = new ThemeColors("黒", 0x000000, 0xffffff);

	// デフォルト設定値
	GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
	// Centres the default window in the usable screen area, which excludes taskbars; for bounds of
	// 1920 by 1040 and a 400 by 300 window, x is (1920 - 400) / 2 = 760 and y is (1040 - 300) / 2
	// = 370.
	Rectangle bounds = env.getMaximumWindowBounds();

	settings.windowWidth = 400;  // 幅
	
	settings.windowHeight = 300;   // 高さ
	
	// screen position
	settings.windowX = (bounds.width - settings.windowWidth) / 2;
	settings.windowY = (bounds.height - settings.windowHeight) / 2;

	settings.backgroundIndex = 0;
	settings.zoomMode = 1;
	settings.smoothing = 1;
	settings.showBorder = 1;
	settings.menuBar = 1;
	settings.alwaysOnTop = 0;
	settings.askBeforeDiscard = 1;
	settings.fontName = "";
	settings.fontStyle = 0;

	settings.fontSize = 24;
	
	settings.antialias = 1;
	settings.letterSpacing = 0;
	settings.lineHeight = 0;
	settings.textColor = 0xff000000;

	settings.keepZoom = 0;
	
	settings.zoomPercent = 100;
	
	// system background color
	settings.backgroundName = "オリジナル";
	// Default background for palette entry 0; these five fields and backgroundName are copied into
	// that entry once ov.ini has been read.
	settings.backgroundBaseColor = 0xffffff;
	settings.backgroundSecondColor = 0xffefdf;
	settings.backgroundBorderColor = 0;
	settings.latticeSize = 12;
	settings.backgroundType = 1;

	// override by ini file
	PropertyStore store = new PropertyStore(System.getProperty("user.dir") + "/ov.ini");
	// Each key that is absent leaves the default above in place. Values go through
	// Integer.parseInt, so a malformed number throws NumberFormatException out of the constructor.
	// Colors saved as negative ints, such as 0xff000000 written by String.valueOf as -16777216,
	// read back unchanged because parseInt accepts a leading minus.
	String str;
	if ((str = store.readProperty("viewer.screen.width")) != null) {
		settings.windowWidth = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.screen.height")) != null) {
		settings.windowHeight = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.screen.x")) != null) {
		settings.windowX = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.screen.y")) != null) {
		settings.windowY = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background")) != null) {
		settings.backgroundIndex = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.resize")) != null) {
		settings.zoomMode = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.resize.smoothing")) != null) {
		settings.smoothing = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.zoom.save")) != null) {
		settings.keepZoom = Integer.parseInt(str);
	}
	// The stored zoom percentage is only read when keeping zoom was on at the last close;
	// otherwise zoomPercent stays at 100.
	if (settings.keepZoom == 1) {
		if ((str = store.readProperty("viewer.canvas.zoom.size")) != null) {
			settings.zoomPercent = Integer.parseInt(str);
		}
	}	
	if ((str = store.readProperty("viewer.canvas.borderline")) != null) {
		settings.showBorder = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.askclear")) != null) {
		settings.askBeforeDiscard = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.screen.menubar")) != null) {
		settings.menuBar = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.screen.alwaysontop")) != null) {
		settings.alwaysOnTop = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.fontname")) != null) {
		settings.fontName = str;
	}
	if ((str = store.readProperty("viewer.drawtext.fontstyle")) != null) {
		settings.fontStyle = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.fontsize")) != null) {
		settings.fontSize = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.antialias")) != null) {
		settings.antialias = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.letterspacing")) != null) {
		settings.letterSpacing = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.lineheight")) != null) {
		settings.lineHeight = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.drawtext.color")) != null) {
		settings.textColor = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background.name")) != null) {
		settings.backgroundName = str;
	}
	if ((str = store.readProperty("viewer.canvas.background.basecolor")) != null) {
		settings.backgroundBaseColor = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background.secondcolor")) != null) {
		settings.backgroundSecondColor = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background.bordercolor")) != null) {
		settings.backgroundBorderColor = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background.latticesize")) != null) {
		settings.latticeSize = Integer.parseInt(str);
	}
	if ((str = store.readProperty("viewer.canvas.background.type")) != null) {
		settings.backgroundType = Integer.parseInt(str);
	}
	
	// Copies the loaded background into palette entry 0 so the user's own background is restored
	// between runs.
	palettes[0].setName(settings.backgroundName);
	palettes[0].setBackground(settings.backgroundBaseColor);
	palettes[0].setAccent(settings.backgroundSecondColor);
	palettes[0].setText(settings.backgroundBorderColor);
	palettes[0].setSize(settings.latticeSize);
	palettes[0].setKind(settings.backgroundType);
	
	setLayout(new FlowLayout());
	setLocation(settings.windowX, settings.windowY);
	// The frame itself is the drop listener, so a dropped file reaches drop below. A newly made
	// DropTarget has no listener yet, so adding this first one does not raise
	// TooManyListenersException.
	setDropTarget(dropTarget = new DropTarget());

	try {
		dropTarget.addDropTargetListener(this);
	} catch (TooManyListenersException e) {
		// do nothing
	}

	// settings.backgroundIndex indexes palettes directly below and in updatePalette, so it
	// must lie in 0 to 4.
	canvas = new ImageCanvas(this, settings.windowWidth, settings.windowHeight, scrollPane);
	// Registers this frame with ProgressDialog as its owner, before any command can run.
	ProgressDialog.setOwner(this);
	
	setLayout(new RepaintingBorderLayout());
	// The canvas sits in a panel and the panel is the scroll pane's only child; the scroll pane
	// gets the saved window size, not the frame.
	Panel panel = new Panel(new RepaintingBorderLayout());	
	panel.add(canvas);
	
	scrollPane.setSize(settings.windowWidth, settings.windowHeight);
	scrollPane.add(panel);
	// The scroll pane's own wheel scrolling is switched off; wheel input is handled by the
	// MouseWheelHandler registered on the frame below.
	scrollPane.setWheelScrollingEnabled(false);
	this.add(scrollPane);
	

	// マウスハンドラー
	MouseHandler mouseHandler = new MouseHandler(this);
	canvas.addMouseListener(mouseHandler);

	// 設定更新
	canvas.setZoomMode(settings.zoomMode);
	// These push the loaded settings into the canvas, and buildMenus later reads them back from
	// the canvas to set the checkbox states. A backgroundIndex outside 0 to 4 throws
	// ArrayIndexOutOfBoundsException on the next line.
	canvas.setInterpolation(settings.smoothing);
	canvas.setSettings(palettes[settings.backgroundIndex]);
	canvas.setShowBorder((settings.showBorder == 1) ? true : false);

	buildMenus();
	
	// ウィンドウ関連
	addWindowListener(new WindowCloseHandler(this));
	// The same key handler is attached to the frame and to the canvas so shortcuts work whichever
	// of the two has keyboard focus.
	KeyHandler keyHandler = new KeyHandler(this);
	addKeyListener(keyHandler);
	canvas.addKeyListener(keyHandler);
	addMouseWheelListener(new MouseWheelHandler(this));
	addFocusListener(new FocusHandler(this));
	addComponentListener(this);

	// 仮想背景色Update
	updatePalette();

	// Lays out the frame around its contents before it is shown.
	pack();

	// Icon loading runs last so a missing or unreadable icon cannot leave the window half built: a
	// null image just returns, and any exception is printed to standard error.
	try	{
		ImageLoader il = new ImageLoader();
		Image icon = il.loadImage("com/cyrenia/ov/icon.png");
		if (icon == null) {
			return;
		}
		setIconImage(icon);
	}
	catch (Exception e)	{
		System.err.println(e.getMessage());
	}

}

/**
 * Turns the percentage into a factor, so 250 becomes 2.5, then forces a new layout: invalidate
 * marks the canvas stale so that validate on the frame recomputes sizes and the scrollable area
 * follows the new zoom.
 */
public final void refreshCanvas()
{
	canvas.setZoom((double)settings.zoomPercent / 100.0d);
	canvas.invalidate();
	validate();
}

/**
 * Hands the canvas the scroll pane's visible viewport size, which excludes the scrollbars, before
 * refreshing, so fit-to-window zoom has the current area to fit into. Runs on every resize and
 * after an image loads.
 */
public final void updateCanvasSize()
{
	canvas.setViewWidth(scrollPane.getViewportSize().width);
	canvas.setViewHeight(scrollPane.getViewportSize().height);
	refreshCanvas();
}

/**
 * Must be called after every change to the canvas image or its history, so that the undo and redo
 * items match what the canvas can still step through.
 */
public final void updateUndoState()
{
	undoItem.setEnabled(canvas.hasPrevious());
	redoItem.setEnabled(canvas.hasRedo()); 
}

/**
 * Checked means zoom mode 1 and unchecked means 0; closeViewer later reads the mode back from the
 * canvas, not from this item.
 */
private void updateFitWindow()
{
	if (fitWindowItem.getState()) {
		canvas.setZoomMode(1);
	}
	else {
		canvas.setZoomMode(0);
	}
}

private void updateBorderline()
{
	canvas.setShowBorder(borderlineItem.getState());
}

/**
 * Turns on or off everything that needs a loaded image; buildMenus starts it off, and it is turned
 * on once an open, paste or drop succeeds.
 */
private void setEditEnabled(boolean state)
{
	saveAsItem.setEnabled(state);
	copyItem.setEnabled(state);
	printItem.setEnabled(state);
	editMenu.setEnabled(state);
	colorMenu.setEnabled(state);
	filterMenu.setEnabled(state);
	nextPageItem.setEnabled(state);
	prevPageItem.setEnabled(state);
	propertiesItem.setEnabled(state);
}

/**
 * Both branches drop the canvas's cache of scaled images so the next paint rescales with the new
 * interpolation instead of reusing images scaled the old way.
 */
private void updateSmoothing()
{
	if (smoothingItem.getState()) {
		canvas.setInterpolation(1);
		canvas.clearScaledCache();
		canvas.repaint();
	}
	else {
		canvas.setInterpolation(0);
		canvas.clearScaledCache();
		canvas.repaint();
	}
}

/**
 * Checks exactly the item whose index equals backgroundIndex and unchecks all others, then gives
 * the frame, canvas and scroll pane that theme's background color so the space around the image
 * matches it.
 */
private void updatePalette()
{
	for (int i = 0; i < palettes.length; i++) {
		backgroundItems[i].setState((settings.backgroundIndex == i) ? true : false);
	}
	setBackground(palettes[settings.backgroundIndex].getBackground());
	canvas.setBackground(palettes[settings.backgroundIndex].getBackground());
	scrollPane.setBackground(palettes[settings.backgroundIndex].getBackground());
}

/**
 * Enables paste only when BmpDecoder reports an image on the system clipboard; the state is
 * checked at the moment of the call and does not follow later clipboard changes by itself.
 */
final void updatePasteState()
{
	pasteItem.setEnabled(BmpDecoder.hasClipboardImage());
}

/**
 * Creates all menus once; showMenuBar and showPopupMenu later put these same Menu objects into a
 * bar or a popup. Each menu registers this frame as action listener so that plain items end in
 * handleCommand, while the checkbox items get item listeners and end in itemStateChanged.
 */
private void buildMenus()
{
	// メニュー
	fileMenu = new Menu("ファイル");
	editMenu = new Menu("編集");
	colorMenu = new Menu("色");
	filterMenu = new Menu("フィルタ");
	viewMenu = new Menu("表示");
	helpMenu = new Menu("ヘルプ");

	fileMenu.add(openItem);
	fileMenu.add(saveAsItem);
	fileMenu.addSeparator();
	fileMenu.add(pasteItem);
	fileMenu.add(copyItem);
	fileMenu.addSeparator();
	fileMenu.add(propertiesItem);
	fileMenu.addSeparator();
	// Items added by label alone use that same string as their action command, so the text must
	// match the test in handleCommand exactly.
	fileMenu.add("ページ設定");
	fileMenu.add(printItem);
	fileMenu.addSeparator();
	fileMenu.add(nextPageItem);
	fileMenu.add(prevPageItem);
	fileMenu.addSeparator();
	fileMenu.add("終了");
	fileMenu.addActionListener(this);

	Menu rotateMenu = new Menu("回転");
	rotateMenu.add("右に90度回転");
	rotateMenu.add("左に90度回転");
	rotateMenu.add("上下回転");
	rotateMenu.addSeparator();
	rotateMenu.add("角度指定...");
	rotateMenu.addActionListener(this);

	Menu flipMenu = new Menu("反転");
	flipMenu.add("左右反転");
	flipMenu.add("上下反転");
	flipMenu.addActionListener(this);

	editMenu.add(undoItem);
	editMenu.add(redoItem);
	editMenu.addSeparator();
	editMenu.add("リサイズ...");
	editMenu.add("クリッピング...");
	editMenu.add("トリミング...");
	editMenu.add("余白挿入...");
	editMenu.add("スクロール...");
	editMenu.addSeparator();
	editMenu.add(rotateMenu);
	editMenu.add(flipMenu);
	editMenu.addSeparator();
	editMenu.add("テキスト...");
	editMenu.addActionListener(this);

	Menu tableMenu = new Menu("テーブル");
	tableMenu.add("コントラスト...");
	tableMenu.add("ガンマ補正...");
	tableMenu.add("露光量...");
	tableMenu.add("ホワイトバランス...");
	tableMenu.addSeparator();
	tableMenu.add("レベル補正...");
	tableMenu.add("トーンカーブ...");
	tableMenu.addSeparator();
	tableMenu.add("色の反転...");
	tableMenu.addActionListener(this);

	Menu hsbMenu = new Menu("HSB");
	hsbMenu.add("色相彩度明度...");
	hsbMenu.add("SBコントラスト...");
	hsbMenu.addSeparator();
	hsbMenu.add("色の置き換え...");
	hsbMenu.addActionListener(this);

	Menu rgbMenu = new Menu("RGB");
	rgbMenu.add("倍率...");
	rgbMenu.add("比率...");
	rgbMenu.addSeparator();
	rgbMenu.add("グレースケール");
	rgbMenu.addActionListener(this);

	Menu autoAdjustMenu = new Menu("自動調整");
	autoAdjustMenu.add("ダイナミックレンジ");
	autoAdjustMenu.add("ヒストグラムの平坦化");
	autoAdjustMenu.add("ヒストグラムの最大化");
	autoAdjustMenu.addSeparator();
	autoAdjustMenu.add("彩度の平坦化");
	autoAdjustMenu.add("輝度の平坦化");
	autoAdjustMenu.add("輝度の最大化");
	autoAdjustMenu.addSeparator();
	autoAdjustMenu.add("オートホワイトバランス");
	autoAdjustMenu.addActionListener(this);

	Menu reduceMenu = new Menu("減色");
	reduceMenu.add("二値化...");
	reduceMenu.add("階調化...");
	reduceMenu.add("ポスタリゼーション...");
	reduceMenu.add("メディアンカット...");
	reduceMenu.addActionListener(this);

	Menu alphaMenu = new Menu("アルファチャンネル");
	alphaMenu.add("背景の塗り潰し...");
	alphaMenu.add("指定色の透明化...");
	alphaMenu.addSeparator();
	alphaMenu.add("ファイルから読み込む...");
	alphaMenu.add("ファイルへ保存する...");
	alphaMenu.addActionListener(this);

	colorMenu.add(tableMenu);
	colorMenu.add(hsbMenu);
	colorMenu.add(rgbMenu);
	colorMenu.addSeparator();
	colorMenu.add(autoAdjustMenu);
	colorMenu.addSeparator();
	colorMenu.add(reduceMenu);
	colorMenu.addSeparator();
	colorMenu.add(alphaMenu);
	colorMenu.addActionListener(this);

	Menu pixelMoveMenu = new Menu("ピクセル移動");
	pixelMoveMenu.add("拡散...");
	pixelMoveMenu.add("ラインガラス...");
	pixelMoveMenu.addActionListener(this);

	Menu macroMenu = new Menu("マクロ");
	macroMenu.add("大正写真");
	macroMenu.add("色やけ");
	macroMenu.add("イラスト");
	macroMenu.add("パステル");
	macroMenu.add("アート");
	macroMenu.addActionListener(this);

	Menu effectMenu = new Menu("表現/ツール");
	effectMenu.add("ガウシアンブラー...");
	effectMenu.add("ボケ...");
	effectMenu.addSeparator();
	effectMenu.add("グロー...");
	effectMenu.add("ドロップシャドウ...");
	effectMenu.addSeparator();
	effectMenu.add("輪郭抽出...");
	effectMenu.addActionListener(this);

	Menu edgeEnhanceMenu = new Menu("エッジ強調");
	edgeEnhanceMenu.add("シャープ...");
	edgeEnhanceMenu.add("アンシャープ...");
	edgeEnhanceMenu.addSeparator();
	edgeEnhanceMenu.add("クワハラ...");
	edgeEnhanceMenu.add("エッジ保持...");
	edgeEnhanceMenu.addSeparator();
	edgeEnhanceMenu.add("ワープシャープ...");
	edgeEnhanceMenu.addActionListener(this);

	Menu noiseMenu = new Menu("ノイズ低減");
	noiseMenu.add("局所平均値...");
	noiseMenu.add("大域平均値...");
	noiseMenu.addSeparator();
	noiseMenu.add("最頻値...");
	noiseMenu.add("中央値...");
	noiseMenu.add("バイラテラル...");
	noiseMenu.addSeparator();
	noiseMenu.add("輪郭以外をぼかす...");
	noiseMenu.addActionListener(this);

	Menu binaryMenu = new Menu("二値画用");
	binaryMenu.add("細線化...");
	binaryMenu.add("輪郭追跡...");
	binaryMenu.addActionListener(this);

	Menu lightMenu = new Menu("イラスト用");
	lightMenu.add("縮小...");
	lightMenu.add("膨張...");
	lightMenu.add("等濃度線...");
	lightMenu.add("アンチジャギ...");
	lightMenu.addActionListener(this);

	filterMenu.add(effectMenu);
	filterMenu.addSeparator();
	filterMenu.add(edgeEnhanceMenu);
	filterMenu.add(noiseMenu);
	filterMenu.addSeparator();
	filterMenu.add(pixelMoveMenu);
	filterMenu.add(macroMenu);
	filterMenu.addSeparator();
	filterMenu.add(binaryMenu);
	filterMenu.add(lightMenu);
	filterMenu.addActionListener(this);

	Menu windowMenu = new Menu("ウィンドウ");
	windowMenu.add(alwaysOnTopItem);
	windowMenu.add(menuBarItem);
	windowMenu.addActionListener(this);

	Menu backgroundMenu = new Menu("背景");
	// Background checkboxes are labelled with the palette names, and itemStateChanged finds the
	// chosen palette by comparing those names with equals.
	backgroundItems = new CheckboxMenuItem[palettes.length];
	for (int i = 0; i < palettes.length; i++) {
		backgroundItems[i] = new CheckboxMenuItem(palettes[i].getName());
		backgroundMenu.add(backgroundItems[i]);
		backgroundItems[i].addItemListener(this);
	}
	backgroundMenu.addSeparator();
	backgroundMenu.add("背景設定...");
	backgroundMenu.addActionListener(this);

	Menu canvasMenu = new Menu("キャンバス");
	canvasMenu.add(fitWindowItem);
	canvasMenu.add(smoothingItem);
	canvasMenu.add(borderlineItem);
	canvasMenu.add(keepZoomItem);
	canvasMenu.add(askClearItem);
	canvasMenu.addActionListener(this);

	viewMenu.add("拡大");
	viewMenu.add("縮小");
	viewMenu.add("原寸大");
	viewMenu.addSeparator();
	viewMenu.add(windowMenu);
	viewMenu.add(canvasMenu);
	viewMenu.add(backgroundMenu);
	viewMenu.addActionListener(this);

	fitWindowItem.addItemListener(this);
	smoothingItem.addItemListener(this);
	borderlineItem.addItemListener(this);
	keepZoomItem.addItemListener(this);
	menuBarItem.addItemListener(this);
	alwaysOnTopItem.addItemListener(this);
	askClearItem.addItemListener(this);

	helpMenu.add("バージョン情報");
	helpMenu.addActionListener(this);
	
	setEditEnabled(false);
	
	// Checkbox states are set from the canvas and settings first, because the update calls that
	// follow read these states and push them back into the canvas; in the reverse order the
	// unchecked defaults would overwrite the canvas, for example setting zoom mode 0.
	fitWindowItem.setState((canvas.getZoomMode() == 1) ? true : false);
	smoothingItem.setState((canvas.getInterpolation() == 1) ? true : false);
	keepZoomItem.setState((settings.keepZoom == 1) ? true : false);
	borderlineItem.setState(canvas.isShowBorder());
	menuBarItem.setState((settings.menuBar == 1) ? true : false);
	alwaysOnTopItem.setState((settings.alwaysOnTop == 1) ? true : false);
	askClearItem.setState((settings.askBeforeDiscard == 1) ? true : false);

	updatePalette();

	updateFitWindow();
	updateSmoothing();
	updateBorderline();
	updateUndoState();
	updatePasteState();

	// Only one of the two menu forms is built here, chosen from the saved menuBar flag.
	if (settings.menuBar == 1) {
		showMenuBar();
	}
	else {
		showPopupMenu();
	}
	if (settings.alwaysOnTop == 1) {
		setAlwaysOnTop(true);
	}
}

/**
 * Builds a new menu bar around the shared menus each time it is shown; the help menu goes in
 * through setHelpMenu so the platform can place it apart. settings.mode records which form is
 * active, 1 for the bar.
 */
private void showMenuBar()
{
	menuBar = new MenuBar();
	menuBar.add(fileMenu);
	menuBar.add(viewMenu);
	menuBar.add(editMenu);
	menuBar.add(colorMenu);
	menuBar.add(filterMenu);
	menuBar.setHelpMenu(helpMenu);
	setMenuBar(menuBar);
	settings.mode = 1;
}

/**
 * Puts the shared menus, help included, into a new popup added to the frame; settings.mode becomes
 * 0 to record the popup form.
 */
private void showPopupMenu()
{
	popupMenu = new PopupMenu("Context Menu");
	popupMenu.add(fileMenu);
	popupMenu.add(viewMenu);
	popupMenu.add(editMenu);
	popupMenu.add(colorMenu);
	popupMenu.add(filterMenu);
	popupMenu.add(helpMenu);
	add(popupMenu);
	settings.mode = 0;
}

/**
 * The fixed checkbox labels are compared with ==, which matches because getLabel returns the same
 * string given to each item's constructor and equal string literals in one class are the same
 * interned object. Background items are found with equals against the palette names instead.
 * Clicking the background item that is already checked unchecks it, but the loop still finds its
 * name and updatePalette checks it again, so it stays selected.
 */
public final void itemStateChanged(ItemEvent ie)
{
	CheckboxMenuItem item = (CheckboxMenuItem)ie.getSource();
	String str = item.getLabel();

	if (str == "ウィンドウに合わせる") {
		updateFitWindow();
		updateCanvasSize();
	}
	if (str == "スムージング") {
		updateSmoothing();
		refreshCanvas();
	}
	if (str == "境界線") {
		updateBorderline();
		refreshCanvas();
	}
	// Switching form removes the old container before building the new one, and the flag follows
	// the checkbox so the choice is written to ov.ini at close.
	if (str == "メニューバー") {
		if (menuBarItem.getState()) {
			remove(popupMenu);
			settings.menuBar = 1;
			showMenuBar();
		}
		else {
			remove(menuBar);
			settings.menuBar = 0;
			showPopupMenu();
		}
	}
	if (str == "常に最上面に表示") {
		if (alwaysOnTopItem.getState()) {
			setAlwaysOnTop(true);
			settings.alwaysOnTop = 1;
		}
		else {
			setAlwaysOnTop(false);
			settings.alwaysOnTop = 0;
		}
	}
	if (str == "切替時の変更確認") {
		settings.askBeforeDiscard = (askClearItem.getState()) ? 1 : 0;
	}
	for (int i = 0; i < palettes.length; i++) {
		if (str.equals(palettes[i].getName())) {
			settings.backgroundIndex = i;
			canvas.setSettings(palettes[settings.backgroundIndex]);
			updatePalette();
			refreshCanvas();
		}
	}

}

/**
 * The window is hidden before asking, and shown again if the user cancels, in which case nothing
 * is saved. Geometry is stored only when the frame is not fully maximized, so a maximized session
 * keeps the last normal size. Width and height come from the scroll pane, matching the
 * constructor, which gives the saved size to the scroll pane.
 */
public final void closeViewer() 
{
	setVisible(false);
	if (!confirmDiscard()) {
		setVisible(true);
		return;
	}
	
	if ((getExtendedState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) {
		settings.windowWidth = scrollPane.getWidth();
		settings.windowHeight = scrollPane.getHeight();
		Point location = getLocation();
		settings.windowX = location.x;
		settings.windowY = location.y;
	}
	// Zoom mode, interpolation and border state live in the canvas, so they are copied into
	// settings before writing; the other flags were already kept in settings by the menu handlers.
	settings.showBorder = (canvas.isShowBorder()) ? 1 : 0;
	settings.zoomMode = canvas.getZoomMode();
	settings.smoothing = canvas.getInterpolation();
	settings.keepZoom = (keepZoomItem.getState()) ? 1 : 0;
	
	// 設定保存
	ViewerSettings o = settings;
	// Writes every field back to the same ov.ini the constructor reads, with String.valueOf so
	// that parseInt can read the numbers back.
	PropertyStore store = new PropertyStore(System.getProperty("user.dir") + "/ov.ini");
	store.writeProperty("viewer.screen.width", String.valueOf(o.windowWidth));
	store.writeProperty("viewer.screen.height", String.valueOf(o.windowHeight));
	store.writeProperty("viewer.screen.x", String.valueOf(o.windowX));
	store.writeProperty("viewer.screen.y", String.valueOf(o.windowY));
	store.writeProperty("viewer.canvas.background", String.valueOf(o.backgroundIndex));
	store.writeProperty("viewer.canvas.resize", String.valueOf(o.zoomMode));
	store.writeProperty("viewer.canvas.resize.smoothing", String.valueOf(o.smoothing));
	store.writeProperty("viewer.canvas.borderline", String.valueOf(o.showBorder));
	store.writeProperty("viewer.canvas.zoom.save", String.valueOf(o.keepZoom));
	store.writeProperty("viewer.canvas.zoom.size", String.valueOf(o.zoomPercent));
	store.writeProperty("viewer.canvas.askclear", String.valueOf(o.askBeforeDiscard));
	store.writeProperty("viewer.screen.menubar", String.valueOf(o.menuBar));
	store.writeProperty("viewer.screen.alwaysontop", String.valueOf(o.alwaysOnTop));
	store.writeProperty("viewer.drawtext.fontname", o.fontName);
	store.writeProperty("viewer.drawtext.fontstyle", String.valueOf(o.fontStyle));
	store.writeProperty("viewer.drawtext.fontsize", String.valueOf(o.fontSize));
	store.writeProperty("viewer.drawtext.antialias", String.valueOf(o.antialias));
	store.writeProperty("viewer.drawtext.letterspacing", String.valueOf(o.letterSpacing));
	store.writeProperty("viewer.drawtext.lineheight", String.valueOf(o.lineHeight));
	store.writeProperty("viewer.drawtext.color", String.valueOf(o.textColor));
	store.writeProperty("viewer.canvas.background.name", o.backgroundName);
	store.writeProperty("viewer.canvas.background.basecolor", String.valueOf(o.backgroundBaseColor));
	store.writeProperty("viewer.canvas.background.secondcolor", String.valueOf(o.backgroundSecondColor));
	store.writeProperty("viewer.canvas.background.bordercolor", String.valueOf(o.backgroundBorderColor));
	store.writeProperty("viewer.canvas.background.latticesize", String.valueOf(o.latticeSize));
	store.writeProperty("viewer.canvas.background.type", String.valueOf(o.backgroundType));
	
	// The frame is disposed and the canvas reset and dropped only after saving, so canvas must not
	// be used once this has run.
	dispose();
	canvas.reset();
	canvas = null;
	System.gc();

	DebugTrace.exit();
}

/**
 * Acts only when the canvas reports the image is beyond its maximum size: it takes the
 * fit-to-window zoom as a percentage, drops the part below a hundred and adds 100. A fit zoom of
 * 0.37 gives 37, then 0 + 100 = 100; a fit zoom of 2.5 gives 250, then 200 + 100 = 300. Otherwise
 * zoomPercent keeps its value.
 */
public final void syncZoomSize()
{
	if (canvas.exceedsMaxSize()) {
		settings.zoomPercent = (int)(canvas.getFitZoom() * 100.0d);
		settings.zoomPercent = ((settings.zoomPercent / 100) * 100) + 100;
	}
}

/**
 * Returns true at once when asking is turned off or the canvas has no edits; otherwise the answer
 * is read from the dialog's confirmed field as soon as its constructor returns, and false tells
 * the caller to keep the current image.
 */
private boolean confirmDiscard()
{
	if ((settings.askBeforeDiscard == 1) && (canvas.getEditCount() != 0)) {
		ConfirmDialog dialog = new ConfirmDialog(this, "オレンジビューア", "画像が編集されていますがよろしいですか。");
		if (!dialog.confirmed) {
			// キャンセルされた
			return false;
		}
	}
	return true;
}

/**
 * Commands are compared to the menu labels with ==, relying on the same interned literals that
 * label the items, in a chain of separate if blocks of which at most one matches. Dialog commands
 * only construct the dialog with this frame; commands applied directly call the canvas and then
 * updateUndoState. The title is refreshed at the end for every command.
 */
public final void handleCommand(String command)
{
	// Always-on-top is turned off while a command and any dialog it opens run. It is restored from
	// settings.alwaysOnTop at the end of this method.
	setAlwaysOnTop(false);
	
	// Opening, stepping to the next or previous image and pasting share the discard check and
	// result handling: 0 means an image is now loaded, 2 shows a read error, and any other value
	// changes nothing.
	if ((command == "開く...") || (command == "次のイメージ") ||
	    (command == "前のイメージ") || (command == "クリップボードから開く")) {
		if (confirmDiscard()) {
			int ret = 0;
			if (command == "開く...") {
				ret = canvas.openImage();
			}
			else if (command == "次のイメージ") {
				ret = canvas.openNextImage();
			}
			else if (command == "クリップボードから開く") {
				ret = canvas.saveClipboardImage();
			}
			else {
				ret = canvas.openPreviousImage();
			}
			if (ret == 0) {
				setEditEnabled(true);
				// With keep zoom checked the current zoom carries over, though syncZoomSize may
				// replace it for an oversized image; unchecked resets it to 100 percent before the
				// canvas is fitted to the viewport.
				if (keepZoomItem.getState()) {
					syncZoomSize();
				}
				else {
					settings.zoomPercent = 100;
				}
				updateUndoState();
				updateCanvasSize();
			}
			else if (ret == 2) {
				MessageDialog dlg = new MessageDialog(this,
					"オレンジビューア", "読み込みができませんでした。");
			}
		}
	}
	// A result of 2 reports a failed save; any other value shows nothing.
	if (command == "名前を付けて保存...") {
		if (canvas.saveImage() == 2) {
			MessageDialog dlg = new MessageDialog(this,
				"オレンジビューア", "保存できませんでした。");
		}
	}
	// After a successful copy the clipboard holds the image, so paste is enabled without asking
	// BmpDecoder.
	if (command == "クリップボードへ転送") {
		if (canvas.copyToClipboard() == 2) {
			MessageDialog dlg = new MessageDialog(this,
				"オレンジビューア", "転送できませんでした。");
		}
		else {
			pasteItem.setEnabled(true);
		}
	}
	if (command == "プロパティ－") {
		ImageInfoDialog dlg = new ImageInfoDialog(this, "Property");
	}
	if (command == "ページ設定") {
		printer.showPageSetup();
	}
	if (command == "印刷") {
		printer.printImage(canvas.getImage(),
			BmpDecoder.getFileName(canvas.getFilePath()));
	}
	if (command == "終了") {
		closeViewer();
	}

	if (command == "元に戻す") {
		if (canvas.undo()) {
			updateUndoState();
			refreshCanvas();
		}
	} 
	if (command == "やり直し") {
		if (canvas.redo()) {
			updateUndoState();
			refreshCanvas();
		}
	}
	// Steps up by doubling below 100 percent and by adding 100 from there: 25, 50, 100, 200, 300.
	// Nothing happens once the canvas reports its maximum size is exceeded.
	if (command == "拡大") {
		if (!canvas.exceedsMaxSize()) {
			if (settings.zoomPercent < 100) {
				settings.zoomPercent = settings.zoomPercent << 1;
			}
			else {
				settings.zoomPercent += 100;
			}
			refreshCanvas();
		}
	}
	// Steps down as the mirror of zooming in, with 25 percent as the floor: 300 becomes 200, then
	// 100, then halving gives 50 and 25.
	if (command == "縮小") {
		if (settings.zoomPercent != 25) {
			if ((settings.zoomPercent > 25) & (settings.zoomPercent <= 100)) {
				settings.zoomPercent = settings.zoomPercent / 2;
			}
			else {
				settings.zoomPercent -= 100;
			}
			refreshCanvas();
		}
	}
	if (command == "原寸大") {
		settings.zoomPercent = 100;
		refreshCanvas();
	}
	if (command == "コントラスト...") {
		ConvertDialog2 dlg = new ConvertDialog2(this, "Contrast");
	}
	if (command == "ガンマ補正...") {
		GammaDialog dlg = new GammaDialog(this, "Gamma");
	}
	if (command == "露光量...") {
		ExposureDialog dlg = new ExposureDialog(this, "Exposure");
	}
	if (command == "ホワイトバランス...") {
		ColorBalanceDialog dlg = new ColorBalanceDialog(this, "White Balance");
	}
	if (command == "レベル補正...") {
		ConvertDialog dlg = new ConvertDialog(this, "Level");
	}
	if (command == "トーンカーブ...") {
		CurveDialog dlg = new CurveDialog(this, "Tone Curve");
	}
	if (command == "色の反転...") {
		TargetSelectDialog dlg = new TargetSelectDialog(this, "Invert");
	}
	// Automatic adjustments change the image at once without a dialog, so only the undo state
	// needs updating.
	if (command == "ダイナミックレンジ") {
		canvas.applyDynamicRange();
		updateUndoState();
	}
	if (command == "ヒストグラムの平坦化") {
		canvas.applyEqualizeRgb();
		updateUndoState();
	}
	if (command == "ヒストグラムの最大化") {
		canvas.applyStretchRgb();
		updateUndoState();
	}
	if (command == "彩度の平坦化") {
		canvas.applyEqualizeSaturation();
		updateUndoState();
	}
	if (command == "輝度の平坦化") {
		canvas.applyEqualizeLightness();
		updateUndoState();
	}
	if (command == "輝度の最大化") {
		canvas.applyStretchLightness();
		updateUndoState();
	}
	if (command == "オートホワイトバランス") {
		canvas.applyAutoWhiteBalance();
		updateUndoState();
	}
	if (command == "色相彩度明度...") {
		HueSaturationDialog dlg = new HueSaturationDialog(this, "HSB Add");
	}
	if (command == "SBコントラスト...") {
		SaturationBrightnessDialog dlg = new SaturationBrightnessDialog(this, "SB Contrast");
	}
	if (command == "色の置き換え...") {
		ColorAdjustDialog dlg = new ColorAdjustDialog(this, "Replace Color");
	}
	if (command == "局所平均値...") {
		CoefficientDialog dlg = new CoefficientDialog(this, "局所平均値フィルタ");
	}
	if (command == "大域平均値...") {
		BrushSettingsDialog dlg = new BrushSettingsDialog(this, "大域平均値フィルタ");
	}
	if (command == "ガウシアンブラー...") {
		GaussianBlurDialog dlg = new GaussianBlurDialog(this, "Gaussian Blur");
	}
	if (command == "ボケ...") {
		BrushScaleDialog dlg = new BrushScaleDialog(this, "Bokeh (Focus Blur)");
	}
	if (command == "シャープ...") {
		SharpenDialog dlg = new SharpenDialog(this, "Sharpen");
	}
	if (command == "アンシャープ...") {
		SharpenDialog2 dlg = new SharpenDialog2(this, "Unsharp Mask");
	}
	if (command == "ワープシャープ...") {
		ContourSettingsDialog dlg = new ContourSettingsDialog(this, "Warpsharp");
	}
	if (command == "中央値...") {
		BrushSettingsDialog2 dlg = new BrushSettingsDialog2(this, "Median Filter");
	}
	if (command == "エッジ保持...") {
		EdgePreserveDialog dlg = new EdgePreserveDialog(this, "Selective Local Color Averaging");
	}
	if (command == "クワハラ...") {
		BrushDialog dlg = new BrushDialog(this, "Kuwahara Filter");
	}
	if (command == "バイラテラル...") {
		BrushDialog2 dlg = new BrushDialog2(this, "Bilateral Filter");
	}
	if (command == "倍率...") {
		ColorRatioDialog dlg = new ColorRatioDialog(this, "Magnification");
	}
	if (command == "比率...") {
		ColorScaleDialog dlg = new ColorScaleDialog(this, "Proportion");
	}
	if (command == "バージョン情報") {
		AboutDialog dlg = new AboutDialog(this, "バージョン情報");
	}
	if (command == "グレースケール") {
		canvas.applyGrayscale();
		updateUndoState();
	}
	if (command == "二値化...") {
		ThresholdDialog2 dlg = new ThresholdDialog2(this, "Binary");
	}
	if (command == "階調化...") {
		GradationDialog dlg = new GradationDialog(this, "Gray");
	}
	if (command == "ポスタリゼーション...") {
		ColorLevelDialog dlg = new ColorLevelDialog(this, "Posterize");
	}
	if (command == "メディアンカット...") {
		DitherDialog dlg = new DitherDialog(this, "Median Cut");
	}
	if (command == "背景の塗り潰し...") {
		ColorDialog dlg = new ColorDialog(this, "Back-ground Color");
	}
	if (command == "指定色の透明化...") {
		TransparentColorDialog dlg = new TransparentColorDialog(this, "Transparency Color");
	}
	if (command == "ファイルから読み込む...") {
		int ret = canvas.loadAlphaChannel();
		// Uses the same result codes as opening: 0 refreshes the undo state, 2 shows a read error.
		if (ret == 0) {
			updateUndoState();
		}
		else if (ret == 2) {
			MessageDialog dlg = new MessageDialog(this,
				"オレンジビューア", "読み込みができませんでした。");
		}
	}
	if (command == "ファイルへ保存する...") {
		if (canvas.saveAlphaChannel() == 2) {
			MessageDialog dlg = new MessageDialog(this,
				"オレンジビューア", "保存できませんでした。");
		}
	}
	if (command == "最頻値...") {
		PaletteSettingsDialog dlg = new PaletteSettingsDialog(this, "Mode Filter");
	}
	if (command == "細線化...") {
		GroundInvertDialog dlg = new GroundInvertDialog(this, "Thinning");
	}
	if (command == "輪郭追跡...") {
		OutlineColorDialog dlg = new OutlineColorDialog(this, "Outline Pursuit");
	}
	if (command == "縮小...") {
		ToneNeighborDialog dlg = new ToneNeighborDialog(this, "Reduction");
	}
	if (command == "膨張...") {
		BrightnessTargetDialog dlg = new BrightnessTargetDialog(this, "Expansion");
	}
	if (command == "リサイズ...") {
		ImageResizeDialog dlg = new ImageResizeDialog(this, "Resize");
	}
	if (command == "トリミング...") {
		TrimDialog dlg = new TrimDialog(this, "Trimming");
	}
	if (command == "クリッピング...") {
		CanvasSizeDialog dlg = new CanvasSizeDialog(this, "Cropping");
	}
	if (command == "余白挿入...") {
		PaddingDialog dlg = new PaddingDialog(this, "Insert Blank");
	}
	if (command == "スクロール...") {
		ScrollDialog dlg = new ScrollDialog(this, "Scroll");
	}
	if (command == "等濃度線...") {
		DensityLineColorDialog dlg = new DensityLineColorDialog(this, "Density Line");
	}
	if (command == "輪郭抽出...") {
		ContourDialog dlg = new ContourDialog(this, "Outline");
	}
	if (command == "輪郭以外をぼかす...") {
		EdgeDialog dlg = new EdgeDialog(this, "Outline Blur");
	}
	// Quarter turns swap width and height, so the rotation commands refresh the layout as well as
	// the undo state; the flips further down keep the size and only update the undo state.
	if (command == "右に90度回転") {
		canvas.applyQuarterTurnRight();
		updateUndoState();
		refreshCanvas();
	}
	if (command == "左に90度回転") {
		canvas.applyQuarterTurnLeft();
		updateUndoState();
		refreshCanvas();
	}
	if (command == "上下回転") {
		canvas.applyRotate180();
		updateUndoState();
		refreshCanvas();
	}
	// The layout is refreshed once the dialog's constructor returns, since an image rotated by an
	// arbitrary angle can have a different size.
	if (command == "角度指定...") {
		RotateDialog dlg = new RotateDialog(this, "Rotate");
		refreshCanvas();
	}
	if (command == "左右反転") {
		canvas.applyFlipHorizontal();
		updateUndoState();
	}
	if (command == "上下反転") {
		canvas.applyFlipVertical();
		updateUndoState();
	}
	if (command == "大正写真") {
		canvas.applyTaishoPhotoEffect();
		updateUndoState();
	}
	if (command == "色やけ") {
		canvas.applyFadedPhotoEffect();
		updateUndoState();
	}
	if (command == "イラスト") {
		canvas.applyIllustrationEffect();
		updateUndoState();
	}
	if (command == "パステル") {
		canvas.applyPastelEffect();
		updateUndoState();
	}
	if (command == "アート") {
		canvas.applyArtEffect();
		updateUndoState();
	}
	if (command == "拡散...") {
		WaveSettingsDialog dlg = new WaveSettingsDialog(this, "Diffusion");
	}
	if (command == "ラインガラス...") {
		LineParamDialog dlg = new LineParamDialog(this, "Line Glass");
	}
	if (command == "グロー...") {
		ThresholdDialog dlg = new ThresholdDialog(this, "Glow");
	}
	if (command == "ドロップシャドウ...") {
		LightSettingsDialog dlg = new LightSettingsDialog(this, "Drop Shadow");
	}
	if (command == "アンチジャギ...") {
		SettingsDialog dlg = new SettingsDialog(this, "Anti-aliasing");
	}
	// The dialog starts from the saved text options, and its values are copied back without any
	// confirmation check, so the last choices are remembered and written to ov.ini at close;
	// letterSpacing takes the dialog's word spacing and lineHeight its line spacing.
	if (command == "テキスト...") {
		TextSettingsDialog dlg = new TextSettingsDialog(this, "Write Text",
			settings.fontName, settings.fontStyle, settings.fontSize, settings.antialias, settings.letterSpacing, settings.lineHeight, settings.textColor);
		settings.fontName = dlg.getFontName();
		settings.fontStyle = dlg.getFontStyle();
		settings.fontSize = dlg.getFontSize();
		settings.antialias = dlg.getAntialias();
		settings.letterSpacing = dlg.getWordSpacing();
		settings.lineHeight = dlg.getLineSpacing();
		settings.textColor = dlg.getColor();
	}
	// Only a confirmed dialog changes anything. The type is 0 when base and second colors are
	// equal and 1 otherwise, so choosing 0xffffff for both gives type 0. The values go into
	// palette entry 0 at once, but the screen is refreshed only while that entry is selected;
	// otherwise they appear when it is chosen.
	if (command == "背景設定...") {
		GridColorDialog dlg = new GridColorDialog(this, "背景の設定",
			settings.backgroundBaseColor, settings.backgroundSecondColor, settings.backgroundBorderColor, settings.latticeSize);
		if (dlg.isConfirmed()) {
			settings.backgroundBaseColor = dlg.getBaseColor();
			settings.backgroundSecondColor = dlg.getCheckColor();
			settings.backgroundBorderColor = dlg.getBorderColor();
			settings.latticeSize = dlg.getGridSize(); 
			settings.backgroundType = (settings.backgroundBaseColor == settings.backgroundSecondColor) ? 0 : 1; 
			palettes[0].setBackground(settings.backgroundBaseColor);
			palettes[0].setAccent(settings.backgroundSecondColor);
			palettes[0].setText(settings.backgroundBorderColor);
			palettes[0].setSize(settings.latticeSize);
			palettes[0].setKind(settings.backgroundType);
			if (settings.backgroundIndex == 0) {
				updatePalette();
				refreshCanvas();
			}
		}
	}
	setAlwaysOnTop((settings.alwaysOnTop == 1) ? true : false);
	updateTitle();
}

/**
 * Every menu item's action ends here; the command is the item's label, since none of the items
 * built here set a separate action command.
 */
public final void actionPerformed(ActionEvent ae)
{
	handleCommand(ae.getActionCommand());
}

/**
 * With a loaded file the title shows the file name, an asterisk when the canvas has edits, a dash
 * and the program name, plus the zoom when it is not exactly 1.0; an edited photo.png at zoom 2.5
 * gives "photo.png *  - オレンジビューア(250%)" with two spaces before the dash, and unedited at 100
 * percent gives "photo.png - オレンジビューア". Without a file only the program name is shown.
 */
private void updateTitle()
{
	String str = "オレンジビューア";
	if (canvas.getFilePath() != "") {
		str = BmpDecoder.getFileName(canvas.getFilePath()) +
		(canvas.getEditCount() != 0 ? " * " : "") + " -" + " " + str;
		if (canvas.getZoom() != 1.0d) {
			str += "(" + (int)Math.round(canvas.getZoom() * 100.0d) + "%)";
		}
	}
	setTitle(str);
}

/**
 * Used for dropped files: it loads directly, with no discard confirmation and without resetting
 * zoomPercent, and judges success by whether the canvas now holds an image rather than by a return
 * code.
 */
public final void openFile(String path)
{
	canvas.loadImage(path);
	if (canvas.hasImage()) {
		setEditEnabled(true);
		updateUndoState();
		updateCanvasSize();
		updateTitle();
	}
}

/**
 * Returns null once closeViewer has run.
 */
public final ImageCanvas getCanvas()
{
	return canvas;
}

/** DropTargetListener interface **/

public final void dragEnter(DropTargetDragEvent dtde)
{
}

public final void dragExit(DropTargetEvent dte)
{
}

public final void dragOver(DropTargetDragEvent dtde)
{
}

/**
 * Only drops that offer a file list are accepted, and only the first file is opened. done becomes
 * true once the list has been read, even when that entry is a directory that is not opened. An
 * empty list makes get(0) throw; the exception is swallowed and the finally block reports the drop
 * as failed. The early return for a value that is not a List also passes through finally with done
 * still false.
 */
public final void drop(DropTargetDropEvent dtde)
{
	Transferable t = dtde.getTransferable();
	if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		dtde.acceptDrop(DnDConstants.ACTION_COPY);
		boolean done = false;
		try {
			Object o = dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			if (!(o instanceof List)) {
				return;
			}
			List l = (List) o;
			File f = (File) l.get(0);
			done = true;
			if (f.isFile()) {
				openFile(f.getAbsolutePath());
			}
		}
		catch (Exception e) { }
		finally {
			dtde.dropComplete(done);
		}
	}
}

public final void dropActionChanged(DropTargetDragEvent dtde)
{
}

/** ComponentListener interface **/

public final void componentResized(ComponentEvent e)
{
	// キャンバスサイズを更新する
	updateCanvasSize();
}

public final void componentMoved(ComponentEvent e)
{
}

public final void componentShown(ComponentEvent e)
{
}

public final void componentHidden(ComponentEvent e)
{
}
	
}
