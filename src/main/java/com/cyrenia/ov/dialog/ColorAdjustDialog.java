/*
 * Shows a modal dialog that samples a color from a preview of the owner's image and sets a
 * tolerance and hue, saturation and brightness shifts, then previews or applies that color
 * adjustment on the owner's canvas. Scrollbar events copy bar values into fields and refresh the
 * labels. Preview sends the fields to the canvas only when they differ from the last previewed
 * set, which originalTolerance and its sibling fields record. OK either applies a fresh adjustment
 * or commits the existing preview, then updates the owner's undo state. Cancel and the window's
 * close request both go through close(), which discards the preview.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.RepaintingBorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.NumberFormat;

/**
 * 色調整ダイアログ
 * 
 */
public final class ColorAdjustDialog extends Dialog implements ActionListener,
                                                               AdjustmentListener {
    // フラグ
    boolean modified = false;
    
    // 現在のポインタの位置
    int pickX = 0;
    /**
     * Together with pickX, this is the point refreshColor samples on the picker canvas; both
     * fields are package visible.
     */
    int pickY = 0;
    
    // プレビュー
    private ImageViewCanvas picker;
    /**
     * Holds the picker panel with its scrollbars never shown, and is laid out over six columns and
     * six rows below the color code.
     */
    ScrollPane previewPane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);

    // 親のフレームへの参照
    private ViewerFrame owner;
    // レイアウト
    private GridBagLayout layout = new GridBagLayout();

    // 指定色
    private int color = 0;
    /**
     * The -1 here, the -1.0 tolerance and the 0x00FFFFFF hue, saturation and brightness below are
     * start values the bars cannot produce, because tolerance is never negative and hue stays in
     * -180..180. So the first Preview or OK always counts as a change.
     */
    private int originalColor = -1;
    private Label specifiedColorLabel = new Label("指定色");
    private Label colorCodeLabel = new Label();

    // 許容誤差
    private double tolerance = 0.0d;
    private double originalTolerance = -1.0d;
    private Label toleranceLabel = new Label("許容誤差");
    private Label toleranceValueLabel = new Label();
    private Scrollbar toleranceBar = new Scrollbar(Scrollbar.HORIZONTAL);
    
    // 色相
    private int hue = 0;
    private int originalHue = 0x00FFFFFF;
    private Label hueLabel = new Label("色相");
    private Label hueValueLabel = new Label();
    private Scrollbar hueBar = new Scrollbar(Scrollbar.HORIZONTAL);

    // 彩度
    private int saturation = 0;
    private int originalSaturation = 0x00FFFFFF;
    private Label saturationLabel = new Label("彩度");
    private Label saturationValueLabel = new Label();
    private Scrollbar saturationBar = new Scrollbar(Scrollbar.HORIZONTAL);
    
    // 明度
    private int brightness = 0;
    private int originalBrightness = 0x00FFFFFF;
    private Label brightnessLabel = new Label("明度");
    private Label brightnessValueLabel = new Label();
    private Scrollbar brightnessBar = new Scrollbar(Scrollbar.HORIZONTAL);

    // ボタン
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    /**
     * Places c at column x, row y, spanning width by height cells, with the given anchor, fill and
     * top and bottom insets and 2 pixels at each side, then adds it to the dialog.
     */
    private void addToLayout(Component c,
                             int x,
                             int y,
                             int width,
                             int height,
                             int anchor,
                             int fill,
                             int topMargin,
                             int bottomMargin) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = anchor;
        constraints.fill   = fill;
        constraints.gridx  = x;
        constraints.gridy  = y;
        constraints.gridwidth  = width;
        constraints.gridheight = height;
        constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
        this.layout.setConstraints(c, constraints);
        this.add(c);
    }
    
    /**
     * コンストラクタ
     * 
     * @param owner 親のフレーム
     */
    public ColorAdjustDialog(ViewerFrame owner, String title) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(
                new ColorAdjustWindowListener(
                        this
                ));
        // 表示位置を決定
        Point p = owner.getLocation();
        Dimension size = owner.getSize();
        // Centers the 260 by 480 window on the owner: an owner at (100, 50) sized 800 by 600 puts
        // the dialog at (370, 110), and an owner smaller than the dialog puts it left of or above
        // the owner.
        this.setSize(260, 480);
        // Owner の中央に表示する
        this.setLocation(p.x +(size.width - 260) / 2,
                         p.y +(size.height - 480) / 2);
        // リサイズを禁止
        this.setResizable(false);
        // モーダルにする
        this.setModal(true);
        // レイアウトマネージャを取り付け
        this.setLayout(this.layout);
        // ピッカーキャンバス初期化
        this.picker = new ImageViewCanvas(owner.getCanvas().getHistory());
        // The picker shares the history of the owner's canvas and sits in a panel using
        // RepaintingBorderLayout, which is placed in the scroll pane.
        Panel panel = new Panel(new RepaintingBorderLayout());
        panel.add(picker);
        this.previewPane.setSize(184, 128);
        this.previewPane.add(panel);
        // 許容誤差の調整
        this.toleranceValueLabel.setSize(30, 10);
        this.toleranceValueLabel.setAlignment(Label.RIGHT);
        // With a maximum of 2560 and a visible amount of 1, the bar stops at 2559.
        // adjustmentValueChanged divides by ten, so tolerance runs from 0.0 to 255.9 in steps of
        // 0.1.
        this.toleranceBar.setMaximum(2560);
        this.toleranceBar.setMinimum(0);
        this.toleranceBar.setValue(0);
        this.toleranceBar.setVisibleAmount(1);
        this.toleranceBar.setUnitIncrement(1);
        // 色相調整
        this.hueValueLabel.setSize(30, 10);
        this.hueValueLabel.setAlignment(Label.RIGHT);
        // Hue runs from -180 to 180, since the maximum less the visible amount is 180.
        this.hueBar.setMaximum(181);
        this.hueBar.setMinimum(-180);
        this.hueBar.setValue(0);
        this.hueBar.setVisibleAmount(1);
        this.hueBar.setUnitIncrement(1);
        // 彩度調整
        this.saturationValueLabel.setSize(30, 10);
        this.saturationValueLabel.setAlignment(Label.RIGHT);
        // The saturation bar reaches -255..255, since the maximum less the visible amount is 255.
        this.saturationBar.setMaximum(256);
        this.saturationBar.setMinimum(-255);
        this.saturationBar.setValue(0);
        this.saturationBar.setVisibleAmount(1);
        this.saturationBar.setUnitIncrement(1);
        // 明度調整
        this.brightnessValueLabel.setSize(30, 10);
        this.brightnessValueLabel.setAlignment(Label.RIGHT);
        // The brightness bar reaches -255..255, the same range as saturation.
        this.brightnessBar.setMaximum(256);
        this.brightnessBar.setMinimum(-255);
        this.brightnessBar.setValue(0);
        this.brightnessBar.setVisibleAmount(1);
        this.brightnessBar.setUnitIncrement(1);
        // 指定色
        this.colorCodeLabel.setSize(60, 10);
        this.colorCodeLabel.setAlignment(Label.RIGHT);
        // A monospaced font in the owner's style and size keeps the eight hex digits at a fixed
        // width.
        this.colorCodeLabel.setFont(
                new Font("Monospaced",
                         owner.getFont().getStyle(),
                         owner.getFont().getSize()));
        // GUI をレイアウト
        this.addToLayout(this.specifiedColorLabel, 0, 0, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.colorCodeLabel,      1, 0, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.previewPane,         0, 1, 6, 6, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.toleranceLabel,      0, 8, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.toleranceBar,        0, 9, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        // Each value label shares its title's row, starting at column 1 and spanning five columns
        // anchored east, so the number sits at the right above the full-width bar on the next row.
        this.addToLayout(this.toleranceValueLabel, 1, 8, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.hueLabel,            0, 10, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.hueBar,              0, 11, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.hueValueLabel,       1, 10, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.saturationLabel,     0, 12, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.saturationBar,       0, 13, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.saturationValueLabel,1, 12, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.brightnessLabel,     0, 14, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.brightnessBar,       0, 15, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.brightnessValueLabel,1, 14, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        // Preview and Cancel take columns 0 and 1 of the last row, and OK spans columns 4 and 5 at
        // the right.
        this.addToLayout(this.previewButton,       0, 16, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.cancelButton,        1, 16, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.okButton,            4, 16, 2, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 2);
        // アクションリスナを登録
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        // スクロールバーのリスナ登録(変更時に各オブジェクトのプロパティに設定する)
        this.toleranceBar.addAdjustmentListener(this);
        this.hueBar.addAdjustmentListener(this);
        this.saturationBar.addAdjustmentListener(this);
        this.brightnessBar.addAdjustmentListener(this);
        // マウスリスナ
        {
            // The mouse listener is built with this dialog and attached to the picker canvas.
            PanMouseListener pml = new PanMouseListener(this);
            this.picker.addMouseListener(pml);
        }
        // Labels are filled from the initial field values before setVisible(true). On this modal
        // dialog that call returns only once the dialog is disposed.
        this.updateLabels();
        this.setVisible(true);
    }
    
    /**
     * Runs for Cancel and for the window close request. It drops any preview on the owner's
     * canvas, releases the canvas's scaled cache, repaints the owner and disposes the dialog.
     */
    final void close() {
        // 変更された状態をリセット
        this.owner.getCanvas().clearPreview();
        // 退避された状態の解放
        this.owner.getCanvas().clearScaledCache();
        // 描画更新
        this.owner.refreshCanvas();
        // ダイアログを閉じる
        this.dispose();
    }
    
    /**
     * 各種ラベルを更新
     */
    private void updateLabels() {
        // Pads the hex code to eight digits: color 0xFF00 gives "ff00", then "0000ff00", shown as
        // 0x0000ff00. A color with its top bit set already yields eight digits.
        String colorCode = Integer.toHexString(this.color);
        {
            int count = colorCode.length();
            while (count < 8) {
                colorCode = "0" +colorCode;
                ++count;
            }
        }
        // Tolerance shows at most one decimal and none when whole, so 12.0 reads "12" and 12.3
        // reads "12.3", in the default locale's number format.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        nf.setMinimumFractionDigits(0);
        this.colorCodeLabel.setText("0x" +colorCode);
        this.toleranceValueLabel.setText(nf.format(this.tolerance));
        this.hueValueLabel.setText(String.valueOf(this.hue));
        this.saturationValueLabel.setText(String.valueOf(this.saturation));
        this.brightnessValueLabel.setText(String.valueOf(this.brightness));
    }
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        // A new preview is requested only when some value differs from the last previewed set,
        // which is then replaced by the current values. Pressing Preview again without moving a
        // bar or resampling does nothing.
        if (source == this.previewButton) {
            // プレビュー
            if (this.originalTolerance != this.tolerance
              | this.originalColor != this.color
              | this.originalHue != this.hue
              | this.originalSaturation != this.saturation
              | this.originalBrightness != this.brightness) {
                this.originalTolerance = this.tolerance;
                this.originalColor = this.color;
                this.originalHue = this.hue;
                this.originalSaturation = this.saturation;
                this.originalBrightness = this.brightness;
                this.owner.getCanvas().previewColorAdjust(
                        this.color,
                        this.tolerance,
                        this.hue,
                        this.saturation,
                        this.brightness
                        );
                this.owner.refreshCanvas();
            }
        }
        if (source == this.cancelButton) {
            // キャンセル
            this.close();
        }
        // If the values changed since the last preview, or no preview ran, the preview is cleared
        // and the adjustment applied from the current values. Otherwise the preview already shows
        // these values and is committed as is. Either way the undo state is refreshed and the
        // dialog is disposed without calling close().
        if (source == this.okButton) {
            // OK ボタン
            if (this.originalTolerance != this.tolerance
              | this.originalColor != this.color
              | this.originalHue != this.hue
              | this.originalSaturation != this.saturation
              | this.originalBrightness != this.brightness) {
                // 最後に変更されていれば、更新
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applyColorAdjust(
                        this.color,
                        this.tolerance,
                        this.hue,
                        this.saturation,
                        this.brightness
                        );
            } else {
                // 変更されていなければ、現在の Undo を確定して終了
                this.owner.getCanvas().applyPreview();
                this.owner.getCanvas().clearPreview();
            }
            this.owner.updateUndoState();
            this.dispose();
        }
    }
    
    /**
     * 現在の指定ポイントの色を取得
     */
    public final void refreshColor() {
        // Samples the picker at the stored pick point and keeps the result as the color for later
        // previews and for OK.
        this.color = this.picker.sampleAt(
                this.pickX,
                this.pickY
                );
        this.updateLabels();
    }
    
    public final void adjustmentValueChanged(AdjustmentEvent evt) {
        Object source = evt.getSource();
        if (source == this.toleranceBar) {
            // The integer bar value over ten is computed in double, so 123 becomes 12.3.
            this.tolerance = (double) this.toleranceBar.getValue()
                    / 10.0f;
        }
        if (source == this.hueBar) {
            this.hue = this.hueBar.getValue();
        }
        if (source == this.saturationBar) {
            this.saturation = this.saturationBar.getValue();
        }
        if (source == this.brightnessBar) {
            this.brightness = this.brightnessBar.getValue();
        }
        // Labels refresh on every bar event, whichever bar sent it.
        this.updateLabels();
    }
}
