/*
 * Modal AWT dialog that edits one packed ARGB int through four sliders for alpha, red, green and
 * blue, and shows the current color in a swatch. The constructor unpacks the initial color into
 * the four component fields and builds the grid. It then blocks in setVisible(true), because the
 * dialog is modal, so the caller reads isConfirmed and getColor only after the dialog has been
 * disposed. Each slider event writes the fields, can tie red, green and blue together, and calls
 * updateDisplay to refresh the labels and the swatch. OK sets confirmed before disposing, while
 * Cancel and the window-close handler dispose without it.
 */
package com.cyrenia.ov.dialogs;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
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

/**
 * 色選択ダイアログ
 */
public final class ColorDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener
{
    /**
     * レイアウト
     */
    private GridBagLayout layout = new GridBagLayout();

    /**
     * 成分
     */
    private int red   = 0;
    private int green = 0;
    private int blue  = 0;
    private int alpha = 0;

    /**
     * リンクするかどうか
     */
    private boolean linked = false;

    /**
     * 部品群
     */
    private Label      redLabel      = new Label("赤色成分");
    private Label      redValue      = new Label();
    private Scrollbar  redBar        = new Scrollbar(Scrollbar.HORIZONTAL);   
    private Label      greenLabel    = new Label("緑色成分");
    private Label      greenValue    = new Label();
    private Scrollbar  greenBar      = new Scrollbar(Scrollbar.HORIZONTAL);
    private Label      blueLabel     = new Label("青色成分");
    private Label      blueValue     = new Label();
    private Scrollbar  blueBar       = new Scrollbar(Scrollbar.HORIZONTAL);
    private Label      alphaLabel    = new Label("不透明度");
    private Label      alphaValue    = new Label();
    private Scrollbar  alphaBar      = new Scrollbar(Scrollbar.HORIZONTAL);    
    /**
     * The checkbox starts in the same state as linked, which is false, so linking is off until the
     * user ticks it.
     */
    private Checkbox   linkCheckbox  = new Checkbox("連動させる", linked);
    private Button     okButton      = new Button("OK");
    private Button     cancelButton  = new Button("キャンセル");
    private Button     previewButton = new Button("プレビュー");    
    
    /**
     * Painted from the four component fields each time updateDisplay runs.
     */
    private ColorSwatch swatch = new ColorSwatch();
    
    /**
     * Set only by the OK button. It stays false for Cancel and for the window close box, which is
     * how the caller tells a confirmed choice from an abandoned one.
     */
    private boolean confirmed = false;

    /**
     * 部品をレイアウトに追加する
     * @param component 部品（Component）
     * @param x x座標（int）
     * @param y y座標（int）
     * @param w 幅（int）
     * @param h 高さ（未使用、常に1）
     * @param anc アンカー（int）
     * @param fil 拡張（int）
     * @param it  上インセット（int）
     * @param ib  下インセット（int）
     */
    private void addToLayout(Component component, int x, int y, int w, int h, int anc, int fil, int it, int ib)
    {
        // 制約を作成して設定して追加する
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = anc;
        gc.fill   = fil;
        gc.gridx  = x;
        gc.gridy  = y;
        gc.gridwidth  = w;
        gc.gridheight = 1;
        // Left and right insets are fixed at 2 pixels, and only the top and bottom insets come
        // from the caller.
        gc.insets = new Insets(it,2,ib,2);
        layout.setConstraints(component, gc);
        this.add(component);
    }

    /**
     * 構築
     * @param parent 親フレーム（Frame）
     * @param initColor 初期値（int）
     */
    public ColorDialog(Frame parent, int initColor)
    {
        super(parent, "Color");
        
        // クローザを加える
        this.addWindowListener(new ColorDialogCloser(this));
        
        // 位置を決めてサイズも設定する
        Point p = parent.getLocation();
        Dimension d = parent.getSize();
        int w = 260;
        int h = 370;

        this.setSize(w,h);
        // Centers the fixed 260 by 370 dialog on the parent. For example, a parent at (100,100)
        // sized 800x600 puts the dialog at (370,215).
        this.setLocation(p.x+(d.width-w)/2, p.y+(d.height-h)/2);
        this.setResizable(false);

        // 背後をブロックする
        this.setModal(true);
    
        // レイアウトをセットして内容を設定する
        this.setLayout(layout);

        // The unsigned shift keeps alpha in 0..255 even when the top bit is set, and the masks
        // isolate each lower byte. For example, 0x80FF4020 gives alpha 128, red 255, green 64 and
        // blue 32.
        alpha = initColor>>>24;
        red   = (initColor>>16)&0xff;
        green = (initColor>> 8)&0xff;
        blue  = (initColor    )&0xff;        

        redValue.setSize(30, 10);
        redValue.setAlignment(Label.RIGHT);
        // A maximum of 256 with a visible amount of 1 lets the bar reach 0..255, because a
        // scrollbar's value stops at maximum minus visible amount.
        redBar.setMaximum(256);
        redBar.setMinimum(0);
        // Starts at 0; the real component is applied to the bar only after the listeners are
        // attached and the labels are filled.
        redBar.setValue(0);
        redBar.setVisibleAmount(1);
        redBar.setUnitIncrement(1);        
        
        greenValue.setSize(30, 10);
        greenValue.setAlignment(Label.RIGHT);
        greenBar.setMaximum(256);
        greenBar.setMinimum(0);
        greenBar.setValue(0);
        greenBar.setVisibleAmount(1);
        greenBar.setUnitIncrement(1);       

        blueValue.setSize(30, 10);
        blueValue.setAlignment(Label.RIGHT);
        blueBar.setMaximum(256);
        blueBar.setMinimum(0);
        blueBar.setValue(0);
        blueBar.setVisibleAmount(1);
        blueBar.setUnitIncrement(1);       
                
        alphaValue.setSize(30, 10);
        alphaValue.setAlignment(Label.RIGHT);
        alphaBar.setMaximum(256);
        alphaBar.setMinimum(0);
        alphaBar.setValue(0);
        alphaBar.setVisibleAmount(1);
        alphaBar.setUnitIncrement(1);       

        // Each component takes two rows. The caption sits at column 0 and the numeric label at
        // column 5 on the even row, and the slider spans columns 0 to 5 on the odd row below, with
        // a 20-pixel bottom gap before the next group.
        this.addToLayout(redLabel,      0, 0, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(redBar  ,      0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);
        this.addToLayout(redValue,      5, 0, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);

        this.addToLayout(greenLabel,    0, 2, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(greenBar  ,    0, 3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);
        this.addToLayout(greenValue,    5, 2, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);

        this.addToLayout(blueLabel,     0, 4, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(blueBar  ,     0, 5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);
        this.addToLayout(blueValue,     5, 4, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);

        this.addToLayout(alphaLabel,    0, 6, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(alphaBar  ,    0, 7, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);
        this.addToLayout(alphaValue,    5, 6, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);
        
        this.addToLayout(linkCheckbox,  0, 8, 3, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        0, 10);

        swatch.setSize(64,24);
        // Row 9 holds the swatch in column 0, Cancel in column 1 and OK spanning columns 4 and 5.
        this.addToLayout(swatch       , 0, 9, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,   2,  2);

        this.addToLayout(cancelButton   ,  1, 9, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2,  2);
        this.addToLayout(okButton       ,  4, 9, 2, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH, 2,  2);

        // イベントリスナを加える
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        previewButton.addActionListener(this);
        alphaBar.addAdjustmentListener(this);
        redBar.addAdjustmentListener(this);
        greenBar.addAdjustmentListener(this);
        blueBar.addAdjustmentListener(this);
        linkCheckbox.addItemListener(this);
        
        // Fills the value labels and the swatch from the unpacked fields. Linked is still false
        // here, so the bars are not touched.
        updateDisplay();
        
        // Positions the bars to show the initial color. Because linking is off, each bar can only
        // write back its own field, even if these calls lead to adjustment events.
        alphaBar.setValue(alpha);
        redBar.setValue(red);
        greenBar.setValue(green);
        blueBar.setValue(blue);
        
        // Because the dialog is modal, this call blocks until dispose runs, so the constructor
        // returns only after OK, Cancel or the close box.
        this.setVisible(true);
    }

    /**
     * 確定されたか
     * @return boolean
     */
    public final boolean isConfirmed()
    {
        // Read this after the constructor returns and before using getColor, since getColor
        // reports the edited values even after Cancel.
        return confirmed;
    }

    /**
     * 色を取得する
     * @return int
     */
    public final int getColor()
    {
        // Repacks the fields into ARGB, masking each shifted value to its own byte. For example,
        // 128, 255, 64 and 32 become 0x80FF4020 again.
        return((alpha<<24)&0xff000000)
            | ((red<<16)&0x00ff0000)
            | ((green<<8)&0x0000ff00)
            | (blue&0x000000ff);
    }    

    /**
     * 表示を更新する
     */
    private void updateDisplay()
    {
        // Refreshes the four numeric labels and pushes the components into the swatch before
        // repainting it.
        alphaValue.setText(String.valueOf(alpha));
        redValue.setText(String.valueOf(red));
        greenValue.setText(String.valueOf(green));
        blueValue.setText(String.valueOf(blue));
        swatch.setComponents(alpha,red, green, blue);
        swatch.repaint();
        
        // While linked, adjustmentValueChanged has already made the red, green and blue fields
        // equal, so this moves all three bars to match the one the user dragged.
        if(linked) {
            redBar.setValue(red);
            greenBar.setValue(green);
            blueBar.setValue(blue);
        }
    }
    
    /**
     * アクションが実行された
     * @param ae アクションイベント
     */
    public final void actionPerformed(ActionEvent ae)
    {
        Object owner = ae.getSource();
        
        // Cancel disposes without setting confirmed.
        if(owner==cancelButton) this.dispose();
        if(owner==okButton    ) {
        	// Set before dispose, so the flag is already true when the blocked setVisible call
        	// returns to the caller.
        	confirmed=true;
        	this.dispose();
        }
    }

    /**
     * 項目が変更された
     * @param ie 項目イベント
     */
    public final void itemStateChanged(ItemEvent ie)
    {
        Object owner  = ie.getSource();
        
        // 連動チェックボックス
        if(owner==linkCheckbox) {
            // Only records the flag. Existing components are not equalized until the next red,
            // green or blue slider moves.
            linked = linkCheckbox.getState();   
        }
    }

    /**
     * スクロールバーが変更された
     * @param ae アジャストイベント
     */
    public final void adjustmentValueChanged(AdjustmentEvent ae)
    {
        Object owner = ae.getSource();
        
        // 赤スライダ
        if(owner==redBar) {
            // With linking on, the dragged channel's value is copied to the other two. For
            // example, moving red to 100 sets green and blue to 100.
            red = redBar.getValue();
            if(linked) { 
                green = red;
                blue = red;
            }
        }
        
        // 緑スライダ
        if(owner==greenBar) {
            green = greenBar.getValue();
            if(linked) { 
                red = green;
                blue = green;
            }
        }
        
        // 青スライダ
        if(owner==blueBar) {
            blue = blueBar.getValue();
            if(linked) { 
                red = blue;
                green = blue;
            }
        }
        
        // 不透明度スライダ
        if(owner==alphaBar) {
            // Alpha is never linked, so it changes on its own whatever the link state.
            alpha = alphaBar.getValue();
        }

        // Runs after every adjustment, so the labels, the swatch and, when linked, the other bars
        // follow the new fields.
        updateDisplay();
    }
}
