/*
 * Shows a modal dialog for picking the red, green and blue parts of the density line color on the
 * main frame's canvas, then previews or applies that color. Scrollbar events only write the three
 * color fields and their value labels, and the canvas is untouched until a button is pressed.
 * Preview sends the color to the canvas only when it differs from the last previewed one. OK
 * either keeps the previewed result or sets the color directly. Cancel and the window close
 * listener share closeDialog, which drops the preview.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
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
import com.cyrenia.imaging3.ViewerFrame;

/**
 * The constructor shows the dialog last and, since the dialog is modal, returns only after it is
 * disposed.
 */
public final class DensityLineColorDialog extends Dialog implements ActionListener, AdjustmentListener {
    // メインフレーム
    private ViewerFrame mainFrame;

    // GridBagLayoutクラスのオブジェクト
    private GridBagLayout layout = new GridBagLayout();

    // RGB値
    private int red = 0;
    private int green = 0;
    private int blue = 0;
    // 直前にプレビューしたRGB値
    private int savedRed = -1;
    /**
     * -1 never equals a scrollbar value in 0..255, so the first preview always runs. For the same
     * reason, OK pressed with no preview takes the direct-set path.
     */
    private int savedGreen = -1;
    private int savedBlue = -1;

    // 色成分ラベル、値ラベル、スクロールバー
    private Label redLabel = new Label("等濃度線の赤色成分");
    /**
     * Field initializers run in textual order, so red is already 0 here and the label starts as
     * "0".
     */
    private Label redValueLabel = new Label(String.valueOf(red));
    /**
     * The constructor gives each color scrollbar a maximum of 256 with a visible amount of 1, so
     * the selectable values are 0 to 255.
     */
    private Scrollbar redScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label greenLabel = new Label("等濃度線の緑色成分");
    private Label greenValueLabel = new Label(String.valueOf(green));
    private Scrollbar greenScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    private Label blueLabel = new Label("等濃度線の青色成分");
    private Label blueValueLabel = new Label(String.valueOf(blue));
    private Scrollbar blueScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

    // OK、キャンセル、プレビューボタン。
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * コンポーネントを配置する。
     * @param      component      コンポーネント
     * @param      x            x
     * @param      y            y
     * @param      width        幅
     * @param      height        高さ（未使用、常に1）
     * @param      anchor        置き位置
     * @param      fill        埋め方
     * @param      one        上インセット
     * @param      two        下インセット
     */
    private void addComponent(Component component, int x, int y, int width, int height, int anchor, int fill, int one, int two) {

        // GridBagConstraintsのオブジェクト
        GridBagConstraints constraints = new GridBagConstraints();
        // 置き位置を設定
        constraints.anchor = anchor;
        // 埋め方を設定
        constraints.fill = fill;
        // x座標を設定
        constraints.gridx = x;
        // y座標を設定
        constraints.gridy = y;
        // 幅を設定
        constraints.gridwidth = width;
        // 高さを設定
        constraints.gridheight = 1;

        // インセットを設定
        constraints.insets = new Insets(one, 2, two, 2);
        // 配置を設定
        layout.setConstraints(component, constraints);
        // 配置
        add(component);
    } // addComponent

    /**
     * コンストラクタ
     *
     */
    public DensityLineColorDialog(ViewerFrame frame, String title) {
        super(frame, title);

        // メインフレーム
        mainFrame = frame;

        // WindowListenerを追加
        addWindowListener(new DensityLineCloseListener(this));

        Point point = frame.getLocation();
        Dimension dimension = frame.getSize();
        // ダイアログをフレームの中央に配置
        setSize(260, 260);
        // Centers the fixed 260x260 dialog over the frame. A frame at (100, 50) sized 800x600 puts
        // the dialog at (370, 220).
        setLocation(point.x + (dimension.width - 260) / 2, point.y + (dimension.height - 260) / 2);
        setResizable(false);
        // Modal, so the setVisible(true) at the end of the constructor blocks until dispose. The
        // listeners are therefore attached before it.
        setModal(true);
        setLayout(layout);

        // サイズを設定
        redValueLabel.setSize(30, 10);
        // 右寄せ
        redValueLabel.setAlignment(Label.RIGHT);
        // 最大値
        redScrollbar.setMaximum(256);
        // 最小値
        redScrollbar.setMinimum(0);
        // 選択値
        redScrollbar.setValue(0);
        // つまみの大きさ
        redScrollbar.setVisibleAmount(1);
        // 上下ボタン押下時の増減量を設定
        redScrollbar.setUnitIncrement(1);

        // サイズを設定
        greenValueLabel.setSize(30, 10);
        // 右寄せ
        greenValueLabel.setAlignment(Label.RIGHT);
        // 最大値
        greenScrollbar.setMaximum(256);
        // 最小値
        greenScrollbar.setMinimum(0);
        // 選択値
        greenScrollbar.setValue(0);
        // つまみの大きさ
        greenScrollbar.setVisibleAmount(1);
        // 上下ボタン押下時の増減量を設定
        greenScrollbar.setUnitIncrement(1);

        // サイズを設定
        blueValueLabel.setSize(30, 10);
        // 右寄せ
        blueValueLabel.setAlignment(Label.RIGHT);
        // 最大値
        blueScrollbar.setMaximum(256);
        // 最小値
        blueScrollbar.setMinimum(0);
        // 選択値
        blueScrollbar.setValue(0);
        // つまみの大きさ
        blueScrollbar.setVisibleAmount(1);
        // 上下ボタン押下時の増減量を設定
        blueScrollbar.setUnitIncrement(1);

        // 色成分スクロールバーを配置
        addComponent(redLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        // Each scrollbar sits on the row below its caption and spans six columns. The value label
        // shares the caption's row from column 1, spanning five columns, and is pushed to the east
        // edge.
        addComponent(redScrollbar, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        addComponent(redValueLabel, 1, 0, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        addComponent(greenLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addComponent(greenScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        addComponent(greenValueLabel, 1, 2, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        addComponent(blueLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
        addComponent(blueScrollbar, 0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        addComponent(blueValueLabel, 1, 4, 5, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 0);

        // プレビュー、キャンセル、OKボタンを配置。
        addComponent(previewButton, 0, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        addComponent(cancelButton, 1, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        // OK spans two columns from column 4 and is anchored east, which places it apart from
        // preview and cancel.
        addComponent(okButton, 4, 7, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

        // イベントリスナーを設定
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);

        // スクロールバーにイベントリスナーを設定
        redScrollbar.addAdjustmentListener(this);
        greenScrollbar.addAdjustmentListener(this);
        blueScrollbar.addAdjustmentListener(this);

        // ダイアログを表示。
        setVisible(true);
    } // 等濃度線のカラーダイアログコンストラクタ

    /**
     * ダイアログを閉じる。
     *
     */
    final void closeDialog() {
        // プレビューを取り消し
        mainFrame.getCanvas().clearPreview();
        // 選択状態を取り消し
        mainFrame.getCanvas().clearScaledCache();
        // 画像キャンバスを更新
        mainFrame.refreshCanvas();
        // ダイアログを閉じる
        dispose();
    } // closeDialog()

    /**
     * ボタンのイベントを処理
     */
    @Override
    public final void actionPerformed(ActionEvent event) {

        // Buttons are matched by identity. On OK, a color that differs from the saved one is set
        // directly after the preview is cleared. With no preview at all, red 0 differs from
        // savedRed -1, so this path is taken. If the color matches the last preview, that preview
        // is applied and then cleared instead.
        Object object = event.getSource();

        // プレビューボタンが押された時
        if (object == previewButton) {

            // 色に変更があった
            if ((red != savedRed) | (green != savedGreen) | (blue != savedBlue)) {
                // 色を保存
                savedRed = red;
                // The saved values change only here, so OK always compares against the most
                // recently previewed color, not the starting one.
                savedGreen = green;
                savedBlue = blue;
                // プレビュー
                mainFrame.getCanvas().previewDensityLineColor(red, green, blue);
                // キャンバスを更新
                mainFrame.refreshCanvas();
            }
        } // if()

        // キャンセルボタンが押された時
        if (object == cancelButton) {
            // ダイアログを終了
            closeDialog();
        } // if()

        // OKボタンが押された時
        if (object == okButton) {

            // プレビュー後に色の変更があった時
            if ((red != savedRed) | (green != savedGreen) | (blue != savedBlue)) {
                // プレビューを取り消し
                mainFrame.getCanvas().clearPreview();
                // 画像に変更を保存
                mainFrame.getCanvas().setDensityLineColor(red, green, blue);
            } else {
                // プレビューと同じであれば、アンドゥバッファを作成しない
                mainFrame.getCanvas().applyPreview();
                // プレビューバッファをクリア
                mainFrame.getCanvas().clearPreview();
            }

            // UNDO/REDOボタンを更新。
            mainFrame.updateUndoState();
            // 等濃度線のカラーダイアログクラスを終了。
            dispose();
        } // if()
    } // actionPerformed()


    /**
     * スクロールバーのイベントを処理
     */
    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {

        // Each scrollbar writes only its own component and label. The canvas sees the new color
        // only through preview or OK.
        Object object = event.getSource();

        // 赤色成分スクロールバーが変化した時
        if (object == redScrollbar) {
            // 赤色成分を設定
            red = redScrollbar.getValue();
            // ラベルを設定
            redValueLabel.setText(String.valueOf(red));
        }

        // 緑色成分スクロールバーが変化した時
        if (object == greenScrollbar) {
            // 緑色成分を設定
            green = greenScrollbar.getValue();
            // ラベルを設定
            greenValueLabel.setText(String.valueOf(green));
        }

        // 青色成分スクロールバーが変化した時
        if (object == blueScrollbar) {
            // 青色成分を設定
            blue = blueScrollbar.getValue();
            // ラベルを設定
            blueValueLabel.setText(String.valueOf(blue));
        }
    } // adjustmentValueChanged()
} // class
