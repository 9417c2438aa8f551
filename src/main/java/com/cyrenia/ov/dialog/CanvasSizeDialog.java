/*
 * Shows a modal dialog for picking a crop rectangle inside the main frame's canvas image, then
 * previews it or applies it to the canvas. The rectangle is held in four shared fields: width,
 * height, centerX and centerY. The scrollbar handler writes these fields and, when an aspect mode
 * is selected, couples width and height. clampCenter then keeps the center far enough from the
 * image edges that the rectangle fits, and updateLabels copies the fields into the text labels.
 * The button handler turns the fields into a top-left origin and passes it to previewTrim or trim.
 * The constructor must set all four fields before it calls clampCenter and updateLabels, because
 * both read them.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import com.cyrenia.imaging3.ViewerFrame;

/**
 * 画像キャンバスリサイズダイアログです。
 * アスペクト比、幅、高さ、中心座標を指定してキャンバスをリサイズし、
 * プレビューすることができます。
 *
 */
public final class CanvasSizeDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener {
    // メインフレーム
    private ViewerFrame mainFrame;
    // GridBagLayoutクラスのオブジェクト
    private GridBagLayout layout = new GridBagLayout();
    // アスペクト比操作クラス
    private AspectRatios resizer = null;
    // アスペクト比モード
    private int scaleMode = 1;
    // 幅、高さ
    private int width = 0, height = 0;
    // 中心座標X、中心座標Y
    private int centerX = 0, centerY = 0;
    // 直前にプレビューした幅、高さ、中心座標X、中心座標Y
    private int lastWidth = -1, lastHeight = -1, lastCenterX = -1, lastCenterY = -1;

    // アスペクト比コントロールラベル
    private Label aspectLabel = new Label("アスペクト比");
    // 幅ラベル
    private Label widthLabel = new Label("横幅");
    // 高さラベル
    private Label heightLabel = new Label("縦幅");
    // 中心座標Xラベル
    private Label centerXLabel = new Label("中心座標 x");
    // 中心座標Yラベル
    private Label centerYLabel = new Label("中心座標 y");
    // ピクセル表示の幅ラベル
    private Label widthValueLabel = new Label("");
    // ピクセル表示の高さラベル
    private Label heightValueLabel = new Label("");
    // パーセント表示の幅ラベル
    private Label widthPercentLabel = new Label("");
    // パーセント表示の高さラベル
    private Label heightPercentLabel = new Label("");
    // ピクセル表示の中心座標Xラベル
    private Label centerXValueLabel = new Label("");
    // ピクセル表示の中心座標Yラベル
    private Label centerYValueLabel = new Label("");
    // アスペクト比チョイス（アスペクト比指定ドロップダウンリスト）
    private Choice scaleChoice = new Choice();
    // 幅スクロールバー
    private Scrollbar widthScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    // 高さスクロールバー
    private Scrollbar heightScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    // 中心座標Xスクロールバー
    private Scrollbar centerXScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    // 中心座標Yスクロールバー
    private Scrollbar centerYScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
    
    // OKボタン
    private Button okButton = new Button("OK");
    // キャンセルボタン
    private Button cancelButton = new Button("キャンセル");
    // プレビューボタン
    private Button previewButton = new Button("プレビュー");

    /**
     * コンポーネントを配置
     * @param component コンポーネント
     * @param x x
     * @param y y
     * @param width 幅
     * @param height 高さ（未使用、常に1）
     * @param anchor アンカー
     * @param fill フィル
     * @param one 上インセット
     * @param two 下インセット
     */
    private void addComponent(Component component, int x, int y, int width, int height, int anchor, int fill, int one, int two) {
        // GridBagConstraintsのオブジェクト
        GridBagConstraints constraints = new GridBagConstraints();
        // アンカー設定 
        constraints.anchor = anchor;
        // フィル設定
        constraints.fill = fill;
        // x設定
        constraints.gridx = x;
        // y設定
        constraints.gridy = y;
        // 幅設定
        constraints.gridwidth = width;
        // 高さ設定
        constraints.gridheight = 1;
        // インセット設定
        constraints.insets = new Insets(one, 2, two, 2);
        // 配置設定
        layout.setConstraints(component, constraints);
        // 配置
        add(component);
    }
    
    /**
     * Rewrites all value labels from the current fields. Percentages are taken against the canvas
     * image size with at most one decimal, in the default locale's number format. For example, a
     * width of 301 in an 800 px image gives 37.625, shown as "37.6%". The division is done in
     * double, so a zero image size gives an infinite or NaN ratio rather than an exception.
     */
    private void updateLabels() {
        // NumberFormatクラスのオブジェクト
        NumberFormat format; format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        // A minimum of zero fraction digits drops the decimal for whole ratios, so a full-size
        // width shows "100%" rather than "100.0%".
        format.setMinimumFractionDigits(0);

        // 画像キャンバスの幅、高さを取得
        int imageWidth = mainFrame.getCanvas().getImageWidth();
        int imageHeight = mainFrame.getCanvas().getImageHeight();
            
        // パーセント表示の幅、高さラベル
        widthPercentLabel.setText(format.format((double)width / imageWidth * 100.0) + "%");
        heightPercentLabel.setText(format.format((double)height / imageHeight * 100.0) + "%");
        // ピクセル表示の幅、高さラベル  
        widthValueLabel.setText(String.valueOf(width) + "px");
        heightValueLabel.setText(String.valueOf(height) + "px");
        centerXValueLabel.setText(String.valueOf(centerX) + "px");
        centerYValueLabel.setText(String.valueOf(centerY) + "px");
    }

    /**
     * Keeps the rectangle inside the image by holding centerX in round(width/2) to
     * floor(imageWidth - width/2), and centerY likewise. For an 800 px image and width 301, that
     * range is 151 to 499. It then rebuilds both center scrollbars to the same range. It must be
     * called whenever width or height changes.
     */
    private void clampCenter() {
        // 画像キャンバスの幅、高さを取得
        int imageWidth = mainFrame.getCanvas().getImageWidth();
        int imageHeight = mainFrame.getCanvas().getImageHeight();

        // 中心座標X、中心座標Y上下限値に従って中心座標X、中心座標Yをセット
        double halfWidth = (double)width / 2.0;
        double halfHeight = (double)height / 2.0;
        double maxHalfWidth = (double)imageWidth - halfWidth;
        double maxHalfHeight = (double)imageHeight - halfHeight;

        // The lower bound is applied before the upper one, so the upper bound wins when they
        // cross. For example, image width 801 with width 801 gives a lower bound of 401 and an
        // upper bound of 400, and centerX ends at 400.
        if (centerX < Math.round(halfWidth)) centerX = (int)Math.round(halfWidth);
        if (centerX > Math.floor(maxHalfWidth)) centerX = (int)Math.floor(maxHalfWidth);
        if (centerY < Math.round(halfHeight)) centerY = (int)Math.round(halfHeight);
        if (centerY > Math.floor(maxHalfHeight)) centerY = (int)Math.floor(maxHalfHeight);
            
        // スクロールバーの値を設定
        // The maximum is one past the upper bound because, with a visible amount of 1, an AWT
        // scrollbar's highest selectable value is maximum minus 1.
        centerXScrollbar.setValues(centerX, 1, (int)Math.min(Math.round(halfWidth), centerX), (int)Math.floor(maxHalfWidth) + 1);
        // Taking the smaller of the lower bound and the clamped value keeps the scrollbar minimum
        // at or below its value when the bounds cross. In the 801 case, the minimum becomes 400
        // and the maximum 401.
        centerYScrollbar.setValues(centerY, 1, (int)Math.min(Math.round(halfHeight), centerY), (int)Math.floor(maxHalfHeight) + 1);
    }

    /**
     * コンストラクタ
     *
     */
    public CanvasSizeDialog(ViewerFrame frame, String title) {

        super(frame, title);

        // メインのフレーム
        mainFrame = frame;

        // WindowListenerを追加
        addWindowListener(new CanvasSizeCloseListener(this));
        
        // フレームの位置、サイズを取得
        Point point = frame.getLocation();
        Dimension dimension = frame.getSize();
        
        // ダイアログをフレームの中央に配置
        setSize(260, 410);
        // Centers the fixed 260x410 dialog over the frame. A frame at (100, 50) sized 800x610 puts
        // the dialog at (370, 150).
        setLocation(point.x + (dimension.width - 260) / 2, point.y + (dimension.height - 410) / 2);
        setResizable(false);
        // Because the dialog is modal, the setVisible(true) at the end of the constructor does not
        // return until the dialog is disposed. All listeners must therefore be registered before
        // that call.
        setModal(true);
        setLayout(layout);

        // 画像キャンバスの幅、高さを画像幅、画像高さを取得
        int imageWidth = frame.getCanvas().getImageWidth();
        int imageHeight = frame.getCanvas().getImageHeight();
        // AspectRatiosクラスのオブジェクトを取得。
        resizer = new AspectRatios(imageWidth, imageHeight, 1);
        // アスペクト比ドロップダウンリストのモード設定
        resizer.populateChoice(scaleChoice);
        // アスペクト比ドロップダウンリストの選択値を設定。
        scaleChoice.select(scaleMode);
            
        // サイズ設定
        widthValueLabel.setSize(30, 10);
        heightValueLabel.setSize(30, 10);
        widthPercentLabel.setSize(60, 10);
        heightPercentLabel.setSize(60, 10);
        centerXValueLabel.setSize(30, 10);
        centerYValueLabel.setSize(30, 10);
        // 右寄せ
        widthValueLabel.setAlignment(Label.RIGHT);
        heightValueLabel.setAlignment(Label.RIGHT);
        widthPercentLabel.setAlignment(Label.RIGHT);
        heightPercentLabel.setAlignment(Label.RIGHT);
        centerXValueLabel.setAlignment(Label.RIGHT);
        centerYValueLabel.setAlignment(Label.RIGHT);

        // 画像キャンバスの幅、高さ、中心座標を設定
        width = frame.getCanvas().getImageWidth();
        height = frame.getCanvas().getImageHeight();
        // The shift halves the size and rounds down, so an 801 px wide image starts with centerX
        // 400.
        centerX = frame.getCanvas().getImageWidth() >> 1;
        centerY = frame.getCanvas().getImageHeight() >> 1;

        // スクロールバーの最大値、選択値、最小値を設定する
        widthScrollbar.setMaximum(width + 1);
        heightScrollbar.setMaximum(height + 1);
        // setValues takes value, visible amount, minimum and maximum, in that order.
        widthScrollbar.setValues(width, 1, 1, width + 1);
        heightScrollbar.setValues(height, 1, 1, height + 1);
        widthScrollbar.setMinimum(1);
        heightScrollbar.setMinimum(1);
        widthScrollbar.setVisibleAmount(1);
        heightScrollbar.setVisibleAmount(1);
        // Only the visible amount is set here for the center scrollbars; their ranges come from
        // clampCenter.
        centerXScrollbar.setVisibleAmount(1);
        centerYScrollbar.setVisibleAmount(1);

        // スクロールバーの増減量を設定
        widthScrollbar.setUnitIncrement(1);
        heightScrollbar.setUnitIncrement(1);
        centerXScrollbar.setUnitIncrement(1);
        centerYScrollbar.setUnitIncrement(1);
    
        // 中心座標X、中心座標Y最大値、最小値、選択値を設定。
        clampCenter();

        // ラベル更新
        updateLabels();

        // コンポーネント追加 
        // アスペクト比コントロールラベルを配置
        addComponent(aspectLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // アスペクト比ドロップダウンリストを配置
        addComponent(scaleChoice, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // 幅ラベルを配置
        addComponent(widthLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // パーセント表示の幅ラベルを配置
        addComponent(widthPercentLabel, 3, 2, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
        // 幅スクロールバーを配置
        addComponent(widthScrollbar, 0, 3, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // ピクセル表示の幅ラベルを配置
        addComponent(widthValueLabel, 5, 3, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 20);
        // 高さラベルを配置
        addComponent(heightLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // パーセント表示の高さラベルを配置
        addComponent(heightPercentLabel, 3, 4, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);
        // 高さスクロールバーを配置
        addComponent(heightScrollbar, 0, 5, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // ピクセル表示の高さラベルを配置
        addComponent(heightValueLabel, 5, 5, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 20);
        // 中心座標Xラベルを配置
        addComponent(centerXLabel, 0, 6, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // 中心座標Xスクロールバーを配置
        addComponent(centerXScrollbar, 0, 7, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // ピクセル表示の中心座標Xラベルを配置
        addComponent(centerXValueLabel, 5, 7, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 20);
        // 中心座標Yラベルを配置
        addComponent(centerYLabel, 0, 8, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // 中心座標Yスクロールバーを配置
        addComponent(centerYScrollbar, 0, 9, 3, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // ピクセル表示の中心座標Yラベルを配置
        addComponent(centerYValueLabel, 5, 9, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 0, 20);
        // プレビューボタンを配置
        addComponent(previewButton, 0, 11, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        // キャンセルボタンを配置
        addComponent(cancelButton, 1, 11, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        // OKボタンを配置
        addComponent(okButton, 4, 11, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        // OK、キャンセル、プレビューボタンにイベントリスナーを追加
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        // アスペクト比ドロップダウンリストにアイテムリスナーを追加
        scaleChoice.addItemListener(this);
    
        // 幅、高さ、中心座標X、中心座標Yスクロールバーイベントリスナーを追加
        widthScrollbar.addAdjustmentListener(this);
        heightScrollbar.addAdjustmentListener(this);
        centerXScrollbar.addAdjustmentListener(this);
        // These listeners are attached last, after every scrollbar already holds its starting
        // value.
        centerYScrollbar.addAdjustmentListener(this);

        // ダイアログを表示
        setVisible(true);
    }

    /**
     * リサイズダイアログを閉じる。
     *
     */
    final void closeDialog() {
        // プレビューを取り消し
        mainFrame.getCanvas().clearPreview();
        // 選択範囲を解除
        mainFrame.getCanvas().clearScaledCache();
        // 画像キャンバスを更新
        mainFrame.refreshCanvas();
        // リサイズダイアログを閉じる
        dispose();
    } // closeDialog()


    /**
     * ボタンのイベントを処理
     */
    @Override
    public final void actionPerformed(ActionEvent event) {
        // Each button is matched by identity, and each is handled in its own if block.
        Object object = event.getSource();
        if (object == previewButton) {
            // The non-short-circuit | evaluates all four comparisons, and the preview runs when
            // any one differs. The starting values of -1 never match, because sizes are at least 1
            // and clamped centers are never negative, so the first press always previews.
            if ((centerY != lastCenterY) |
                (width != lastWidth) |
                (height != lastHeight) |
                (centerX != lastCenterX)) {
                // The values are recorded before the preview, so pressing preview again without
                // moving a scrollbar does nothing.
                lastWidth = width;
                lastHeight = height;
                lastCenterX = centerX;
                lastCenterY = centerY;

                // 選択範囲を作成
                mainFrame.getCanvas().previewTrim((int)Math.round(centerX - (double)width / 2.0),
                                                       (int)Math.round(centerY - (double)height / 2.0),
                                                       width, height);
                // 画像キャンバスを更新
                mainFrame.refreshCanvas();
            }
        }

        // Cancel shares closeDialog with the window close listener, which drops the preview and
        // its cached scaling before disposing.
        if (object == cancelButton) {
            closeDialog();
        }

        // OK always discards the preview and trims, even when the same rectangle was just
        // previewed. The top-left corner is round(center - size/2), so centerX 400 and width 301
        // give 249.5, rounded to 250, which is the same origin that preview computes.
        if (object == okButton) {
            // プレビューを取り消し
            mainFrame.getCanvas().clearPreview();
            // リサイズを実行
            mainFrame.getCanvas().trim((int)Math.round(centerX - (double)width / 2.0),
                                                 (int)Math.round(centerY - (double)height / 2.0),
                                                 width, height);
            // UNDO/REDOボタンを更新
            mainFrame.updateUndoState();
            mainFrame.refreshCanvas();
            // ダイアログを閉じる
            dispose();
        }
    } // actionPerformed()

    /**
     * ドロップダウンリストのアイテムイベントを処理。
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        Object object = event.getSource();
        // Index 0 turns off width and height coupling; any other index is passed to AspectRatios
        // as its mode. Changing the mode does not resize anything at once; the new mode takes
        // effect at the next width or height scrollbar move.
        if (object == scaleChoice) {
            // アスペクト比ドロップダウンリストの選択値をアスペクト比モードに取得
            scaleMode = scaleChoice.getSelectedIndex();
        }
    } // itemStateChanged()

    /**
     * スクロールバーのイベントを処理
     */
    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        // A single event comes from exactly one scrollbar. Each branch below then falls through to
        // the shared label refresh at the end.
        Object object = event.getSource();

        if (object == widthScrollbar) {
            // 選択値を幅にセット
            width = widthScrollbar.getValue();

            // アスペクト比調整
            if (scaleMode != 0) {
                // A Dimension is passed for adjustHeight to update in place. Both fields are read
                // back afterwards, because the mode may change either one.
                Dimension newSize = new Dimension(width, height);
                resizer.adjustHeight(scaleMode, newSize);
                width = newSize.width;
                height = newSize.height;
                // Scrollbar.setValue fires no AdjustmentEvent, so syncing the height scrollbar
                // does not re-enter this handler.
                heightScrollbar.setValue(height);
            }

            // ラベルを変更する
            updateLabels();
            // 中心座標を更新
            clampCenter();
        }

        // This mirrors the width branch, with width derived from height. Its labels are refreshed
        // by the shared call at the end.
        if (object == heightScrollbar) {
            // 選択値を高さにセット
            height = heightScrollbar.getValue();
            
            // アスペクト比調整
            if (scaleMode != 0) {
                Dimension newSize = new Dimension(width, height);
                resizer.adjustWidth(scaleMode, newSize);
                width = newSize.width;
                height = newSize.height;
                // As in the width branch, setting the value does not fire an event back into this
                // handler.
                widthScrollbar.setValue(width);
            }
            // 中心座標値を更新
            clampCenter();
        }

        // No extra check is needed here, because clampCenter has already limited this scrollbar to
        // the allowed center range.
        if (object == centerXScrollbar) {
            // 選択値を中心座標Xにセット
            centerX = centerXScrollbar.getValue();
        }

        // The label refresh after these branches runs after clampCenter, so the labels show any
        // center value it moved.
        if (object == centerYScrollbar) {
            // 選択値を中心座標Yにセット
            centerY = centerYScrollbar.getValue();
        }

        // ラベルを変更する。
        updateLabels();
    } // adjustmentValueChanged()
} // class
