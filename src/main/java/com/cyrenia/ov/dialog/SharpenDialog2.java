/*
 * Shows a modal dialog for a sharpen filter with strength, diameter, threshold and a
 * brightness-only option, and previews or applies it on the owner's canvas. Scrollbar and checkbox
 * events copy values into fields. Preview calls previewSharpen only when the values differ from
 * the last previewed set, kept in originalStrength and its sibling fields. OK either applies a
 * fresh sharpen or commits the current preview, then updates the owner's undo state. Cancel and
 * the window's close request go through close(), which discards the preview.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import java.awt.Button;
import java.awt.Checkbox;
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

// シャープネスフィルタダイアログ
public final class SharpenDialog2 extends Dialog implements ActionListener,
                                                            AdjustmentListener,
                                                            ItemListener {
    // プロパティの現在値
    // 強度
    private int strength = 1;
    // 検査径
    private int radius = 3;
    // しきい値
    private int threshold = 0;
    // 明度のみをアンシャープ
    private boolean brightnessOnly = false;

    // プロパティの(必要に応じて)元に戻すための値
    // 強度 -1:退避なし
    private int originalStrength = -1;
    // 検査径
    private int originalRadius = -1;
    // しきい値
    private int originalThreshold = -1;
    // 明度のみをアンシャープ
    private boolean originalBrightnessOnly = false;

    // 親のフレームへの参照
    private ViewerFrame owner;
    // レイアウト
    private GridBagLayout layout = new GridBagLayout();
    
    // 強度
    private Label strengthLabel = new Label("強度");
    /**
     * strength, radius and threshold are declared above these labels, so the initializers here
     * already read 1, 3 and 0.
     */
    private Label strengthValueLabel = new Label(String.valueOf(this.strength));
    private Scrollbar strengthBar = new Scrollbar(Scrollbar.HORIZONTAL);
    
    // アンシャープ検査径
    private Label radiusLabel = new Label("直径");
    private Label radiusValueLabel = new Label(String.valueOf(this.radius));
    private Scrollbar radiusBar = new Scrollbar(Scrollbar.HORIZONTAL);

    // しきい値
    private Label thresholdLabel = new Label("閾値");
    private Label thresholdValueLabel = new Label(String.valueOf(this.threshold));
    private Scrollbar thresholdBar = new Scrollbar(Scrollbar.HORIZONTAL);
    
    // 明度のみをアンシャープ
    private Checkbox brightnessOnlyCheckbox =
        new Checkbox("明度のみをアンシャープ", this.brightnessOnly);
    
    // ボタン
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    private Button previewButton = new Button("プレビュー");

    // レイアウト配置のための自由度の高いメソッドで配置する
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
        constraints.anchor        = anchor;
        constraints.fill          = fill;
        constraints.gridx         = x;
        constraints.gridy         = y;
        constraints.gridwidth     = width;
        constraints.gridheight    = 1;
        constraints.insets        = new Insets(topMargin, 2, bottomMargin, 2);
        this.layout.setConstraints(c, constraints);
        this.add(c);
    }
    
    /**
     * コンストラクタ
     * 
     * @param owner 親のフレーム
     */
    public SharpenDialog2(ViewerFrame owner, String title) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(
                new SharpenDialogWindowListener(
                        this
                ));
        // 表示位置を決定
        Point p = owner.getLocation();
        Dimension size = owner.getSize();
        // Centers the 260 by 290 window on the owner: an owner at (0, 0) sized 800 by 600 puts it
        // at (270, 155).
        this.setSize(260, 290);
        // Owner の中央に表示する
        this.setLocation(
                p.x +(size.width - 260) / 2,
                p.y +(size.height - 290) / 2);
        // リサイズを禁止
        this.setResizable(false);
        // モーダルにする
        this.setModal(true);
        // レイアウトマネージャを取り付け
        this.setLayout(this.layout);
        // 強度
        this.strengthValueLabel.setSize(30, 10);
        this.strengthValueLabel.setAlignment(Label.RIGHT);
        // Strength runs from 1 to 15, since the maximum less the visible amount is 15.
        this.strengthBar.setMaximum(16);
        this.strengthBar.setMinimum(1);
        this.strengthBar.setValue(1);
        this.strengthBar.setVisibleAmount(1);
        this.strengthBar.setUnitIncrement(1);
        // 検査長
        this.radiusValueLabel.setSize(30, 10);
        this.radiusValueLabel.setAlignment(Label.RIGHT);
        // The bar gives 1 to 7, and adjustmentValueChanged turns a bar value v into 2v+1, so the
        // diameter is always odd, from 3 to 15. The start value 1 matches the field's initial 3.
        this.radiusBar.setMaximum(8);
        this.radiusBar.setMinimum(1);
        this.radiusBar.setValue(1);
        this.radiusBar.setVisibleAmount(1);
        this.radiusBar.setUnitIncrement(1);
        // 閾値
        this.thresholdValueLabel.setSize(30, 10);
        this.thresholdValueLabel.setAlignment(Label.RIGHT);
        // Threshold runs from 0 to 64.
        this.thresholdBar.setMaximum(65);
        this.thresholdBar.setMinimum(0);
        this.thresholdBar.setValue(0);
        this.thresholdBar.setVisibleAmount(1);
        this.thresholdBar.setUnitIncrement(1);
        // GUI をレイアウト
        this.addToLayout(this.strengthLabel,      0, 0, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.strengthBar,        0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.strengthValueLabel, 1, 0, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.radiusLabel,        0, 2, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.radiusBar,          0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.radiusValueLabel,   1, 2, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.thresholdLabel,     0, 4, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.thresholdBar,       0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.thresholdValueLabel,1, 4, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        // The checkbox spans three columns, anchored east, with a 10-pixel gap below it.
        this.addToLayout(this.brightnessOnlyCheckbox,
                         0, 6, 3, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       0, 10);

        this.addToLayout(this.previewButton,       0, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.cancelButton,        1, 7, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.okButton,            4, 7, 2, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 2);
        // アクションリスナを登録
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.previewButton.addActionListener(this);
        // スクロールバーのリスナ登録(変更時に各オブジェクトのプロパティに設定する)
        this.strengthBar.addAdjustmentListener(this);
        this.radiusBar.addAdjustmentListener(this);
        this.thresholdBar.addAdjustmentListener(this);
        // The checkbox reports through itemStateChanged and the bars through
        // adjustmentValueChanged.
        this.brightnessOnlyCheckbox.addItemListener(this);
        // 表示する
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
    
    @Override
    public final void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        // originalStrength starts at -1 and strength is at least 1, so the first Preview always
        // runs. Later presses send a request only if some value has changed, including the
        // checkbox state.
        if (source == this.previewButton) {
            // プレビュー
            if (this.strength != this.originalStrength
              | this.radius   != this.originalRadius
              | this.threshold != this.originalThreshold
              | this.brightnessOnly != this.originalBrightnessOnly) {
                // サンプリング値が一つでも変わったら、プレビュー
                this.originalStrength = this.strength;
                this.originalRadius = this.radius;
                this.originalThreshold = this.threshold;
                this.originalBrightnessOnly = this.brightnessOnly;
                this.owner.getCanvas().previewSharpen(
                      this.strength,
                      this.radius,
                      this.threshold,
                      this.brightnessOnly
                      );
                this.owner.refreshCanvas();
            }
        }
        if (source == this.cancelButton) {
            // キャンセル
            this.close();
        }
        // If OK comes before any Preview, the -1 start values differ and the sharpen is applied
        // directly. If the values match the last preview, that preview is committed rather than
        // recomputed. Either way the undo state is refreshed and the dialog is disposed without
        // calling close().
        if (source == this.okButton) {
            // OK ボタン
            if (this.strength != this.originalStrength
              | this.radius != this.originalRadius
              | this.threshold != this.originalThreshold
              | this.brightnessOnly != this.originalBrightnessOnly) {
                // 変更されていれば、更新
                this.owner.getCanvas().clearPreview();
                this.owner.getCanvas().applySharpen(
                        this.strength,
                        this.radius,
                        this.threshold,
                        this.brightnessOnly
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
    
    @Override
    public final void itemStateChanged(ItemEvent evt) {
        Object source = evt.getSource();
        // Only the field changes here; the checkbox has no value label to update.
        if (source == this.brightnessOnlyCheckbox) {
            this.brightnessOnly = this.brightnessOnlyCheckbox.getState();
        }
    }
    
    public final void adjustmentValueChanged(AdjustmentEvent evt) {
        Object source = evt.getSource();
        if (source == this.strengthBar) {
            this.strength = this.strengthBar.getValue();
            this.strengthValueLabel.setText(String.valueOf(this.strength));
        }
        if (source == this.radiusBar) {
            // Shifting left by one doubles the value before adding one, so bar value 4 gives a
            // diameter of 9.
            this.radius =
                (this.radiusBar.getValue() << 1)
                +1;
            this.radiusValueLabel.setText(String.valueOf(this.radius));
        }
        if (source == this.thresholdBar) {
            this.threshold = this.thresholdBar.getValue();
            this.thresholdValueLabel.setText(String.valueOf(this.threshold));
        }
    }
}
