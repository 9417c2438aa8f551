/*
 * Shows a modal dialog for editing three grid colors and a grid cell size, starting from values
 * the caller passes in. Each "..." button opens a ColorDialog on the matching color and keeps its
 * result only if that dialog was confirmed, while the size scrollbar writes straight into
 * gridSize. After each change, updateDisplay repaints the three swatches as opaque colors and
 * updates the size label. The constructor ends with setVisible(true) on a modal dialog, so it
 * returns only once the dialog is disposed; the caller then reads isConfirmed and the getters.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.ColorDialog;
import com.cyrenia.ov.dialogs.ColorSwatch;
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

// グリッド表示色の設定
public final class GridColorDialog extends Dialog implements ActionListener,
                                                             AdjustmentListener {
    // 親のフレームへの参照
    private ViewerFrame owner;
    // レイアウト
    private GridBagLayout layout = new GridBagLayout();
    // 基本色
    private int baseColor = 0;
    // チェック
    private int checkColor = 0;
    // 枠組み色
    private int borderColor = 0;
    // 格子サイズ
    private int gridSize = 0;

    // ラベル
    private Label baseColorLabel = new Label("基準色");
    private Label checkColorLabel = new Label("チェック");
    private Label borderColorLabel = new Label("ボーダー");

    // 表示パネル
    private ColorSwatch baseColorPanel = new ColorSwatch();
    /**
     * Each swatch fills the row below its label across all six columns.
     */
    private ColorSwatch checkColorPanel = new ColorSwatch();
    private ColorSwatch borderColorPanel = new ColorSwatch();

    // ボタン
    private Button baseColorButton = new Button ("...");
    private Button checkColorButton = new Button ("...");
    private Button borderColorButton = new Button ("...");

    // 格子サイズ
    private Label gridSizeLabel = new Label("格子の大きさ");
    private Label gridSizeValueLabel = new Label();
    private Scrollbar gridSizeBar = new Scrollbar(Scrollbar.HORIZONTAL);
    // ボタン
    private Button okButton = new Button("OK");
    private Button cancelButton = new Button("キャンセル");
    // 以下の値が true であれば、OK を押して終了したことを意味する
    private boolean confirmed = false;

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
        // Places c at column x, row y, across width columns and one row high, with the given
        // anchor, fill and top and bottom insets and 2 pixels at each side.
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
     * @param title ダイアログのタイトル
     * @param baseColor 基準色
     * @param checkColor チェック
     * @param borderColor 枠組み色
     * @param gridSize 格子の大きさ
     */
    public GridColorDialog(ViewerFrame owner,
                           String title,
                           int baseColor,
                           int checkColor,
                           int borderColor,
                           int gridSize) {
        super(owner, title);
        this.owner = owner;
        this.addWindowListener(new OwnerWindowListener(this));
        // 表示位置を決定
        Point p = owner.getLocation();
        Dimension size = owner.getSize();
        // Centers the 260 by 320 window on the owner: an owner at (0, 0) sized 800 by 600 puts it
        // at (270, 140).
        this.setSize(260, 320);
        // Owner の中央に表示する
        this.setLocation(p.x +(size.width - 260) / 2,
                         p.y +(size.height - 320) / 2);
        // リサイズを禁止
        this.setResizable(false);
        // モーダルにする
        this.setModal(true);
        // レイアウトマネージャを取り付け
        this.setLayout(this.layout);
        // コンポーネントの初期設定
        this.baseColor = baseColor;
        this.checkColor = checkColor;
        this.borderColor = borderColor;
        this.gridSize = gridSize;
        // 格子サイズ
        this.gridSizeValueLabel.setSize(30, 10);
        this.gridSizeValueLabel.setAlignment(Label.RIGHT);
        // With a visible amount of 1, the bar stops at the maximum less one, so sizes run from 2
        // to 500. A gridSize outside that range is clamped in the bar, but the field and label
        // keep the passed value until the bar moves.
        this.gridSizeBar.setMaximum(501);
        this.gridSizeBar.setMinimum(2);
        this.gridSizeBar.setValue(this.gridSize);
        this.gridSizeBar.setVisibleAmount(1);
        this.gridSizeBar.setUnitIncrement(1);
        // パネルサイズ
        this.baseColorPanel.setSize(64, 16);
        this.checkColorPanel.setSize(64, 16);
        this.borderColorPanel.setSize(64, 16);
        // GUI をレイアウト
        this.addToLayout(this.baseColorLabel,     0, 0, 5, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.baseColorPanel,     0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.baseColorButton,    5, 0, 1, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.checkColorLabel,    0, 2, 5, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.checkColorPanel,    0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.checkColorButton,   5, 2, 1, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.borderColorLabel,   0, 4, 5, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.borderColorPanel,   0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.borderColorButton,  5, 4, 1, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.gridSizeLabel,      0, 6, 1, 1, GridBagConstraints.WEST,   GridBagConstraints.BOTH,       2, 0);
        this.addToLayout(this.gridSizeBar,        0, 7, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
        this.addToLayout(this.gridSizeValueLabel, 1, 6, 5, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 0);
        // Cancel sits in column 1 and OK spans columns 4 and 5 at the right.
        this.addToLayout(this.cancelButton,       1, 8, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,       2, 2);
        this.addToLayout(this.okButton,           4, 8, 2, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH,       2, 2);
        // アクションリスナを登録
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);
        this.baseColorButton.addActionListener(this);
        this.checkColorButton.addActionListener(this);
        this.borderColorButton.addActionListener(this);
        // スクロールバーのリスナ登録(変更時に各オブジェクトのプロパティに設定する)
        this.gridSizeBar.addAdjustmentListener(this);
        // オブジェクトの値を各コンポーネントに反映させる
        this.gridSizeBar.setValue(this.gridSize);
        // 表示を更新
        this.updateDisplay();
        // 表示する
        this.setVisible(true);
    }
    
    // パネルの表示を更新
    private void updateDisplay() {
        // Swatches always show opaque colors because alpha is forced to 0xFF: a stored 0x00336699
        // displays as 0xFF336699. The fields themselves keep whatever alpha they had.
        this.baseColorPanel.setColor(0xFF000000 | this.baseColor);
        this.checkColorPanel.setColor(0xFF000000 | this.checkColor);
        this.borderColorPanel.setColor(0xFF000000 | this.borderColor);
        this.gridSizeValueLabel.setText(String.valueOf(this.gridSize));
    }
    
    /**
     * True only after OK. Cancel and closeDialog leave it false.
     */
    public final boolean isConfirmed() {
        return this.confirmed;
    }
    
    /**
     * 基準色を取得
     * 
     * @return 基準色
     */
    public final int getBaseColor() {
        // This and the other getters return the edited values even after a cancel, so check
        // isConfirmed first.
        return this.baseColor;
    }
    
    /**
     * チェックを取得
     * 
     * @return チェック
     */
    public final int getCheckColor() {
        return this.checkColor;
    }
    
    /**
     * 枠組み色を取得
     * 
     * @return 枠組み色
     */
    public final int getBorderColor() {
        return this.borderColor;
    }
    
    /**
     * 格子の大きさを取得
     * 
     * @return 格子の大きさ
     */
    public final int getGridSize() {
        return this.gridSize;
    }
    
    /**
     * Closing the window does what Cancel does: confirmed stays false.
     */
    final void closeDialog() {
        this.dispose();
    }
    
    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Cancel only disposes the dialog; the edited fields stay readable, but confirmed stays
        // false.
        if (source == this.cancelButton) {
            // キャンセル
            this.dispose();
        }
        if (source == this.okButton) {
            // OK
            this.confirmed = true;
            this.dispose();
        }
        // Each color button seeds a ColorDialog with the opaque form of the current color. Its
        // color replaces the field only when that dialog reports confirmed; otherwise the old
        // value stays.
        if (source == this.baseColorButton) {
            // 基準色
            ColorDialog colorDialog =
                new ColorDialog(this.owner, 0xFF000000 | this.baseColor);
            if (colorDialog.isConfirmed()) {
                this.baseColor = colorDialog.getColor();
            }
        }
        if (source == this.checkColorButton) {
            // チェック
            ColorDialog colorDialog =
                new ColorDialog(this.owner, 0xFF000000 | this.checkColor);
            if (colorDialog.isConfirmed()) {
                this.checkColor = colorDialog.getColor();
            }
        }
        if (source == this.borderColorButton) {
            // 枠組み色
            ColorDialog colorDialog =
                new ColorDialog(this.owner, 0xFF000000 | this.borderColor);
            if (colorDialog.isConfirmed()) {
                this.borderColor = colorDialog.getColor();
            }
        }
        // Runs after every action, including OK and Cancel, so a newly picked color shows in its
        // swatch at once.
        this.updateDisplay();
    }
    
    @Override
    public final void adjustmentValueChanged(AdjustmentEvent event) {
        Object source = event.getSource();
        if (source == this.gridSizeBar) {
            // Bar values run from 2 to 500, so gridSize stays in that range once the bar has
            // moved.
            this.gridSize = this.gridSizeBar.getValue();
            this.updateDisplay();
        }
    }
}
