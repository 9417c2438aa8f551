/*
 * Modal AWT dialog for choosing a font name, style, size, antialias mode, and word and line
 * spacing, with a live sample drawn by FontPreview. The constructor copies the passed settings
 * into fields and fills the choices from the installed fonts and the fixed name lists. It then
 * sets the slider ranges and positions and blocks in setVisible(true) until the dialog is
 * disposed. Each choice or slider event writes one field and calls updateDisplay, which pushes
 * every setting and the sample text into the preview and repaints it. After the constructor
 * returns, the caller checks isConfirmed and reads the getters.
 */
package com.cyrenia.ov.dialogs;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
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
 * フォント設定ダイアログ
 */
public final class FontDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener
{
    /**
     * レイアウト
     */
    private GridBagLayout layout = new GridBagLayout();

    /**
     * 部品群
     */
    private Button     okButton         = new Button("OK");
    private Button     cancelButton     = new Button("キャンセル");
    private Label      fontNameLabel    = new Label("フォント名");
    private Label      styleLabel       = new Label("スタイル");
    private Label      sizeLabel        = new Label("大きさ");
    private Label      antialiasLabel   = new Label("アンチエイリアス");
    private Label      wordSpacingLabel = new Label("単語間隔");
    private Label      lineSpacingLabel = new Label("行間");
    /**
     * Value labels showing the size and the two spacing percentages, rewritten by updateDisplay.
     */
    private Label      sizeValue        = new Label();
    private Label      wordSpacingValue = new Label();
    private Label      lineSpacingValue = new Label();
    
    /**
     * データ
     */
    private String fontName = "";
    /**
     * styleIndex and antialiasIndex are positions in styleNames and antialiasNames, and they reach
     * the preview as plain ints. The constructor replaces all of these defaults before anything is
     * shown.
     */
    private int    styleIndex = 0;
    private int    fontSize   = 24;
    private int    antialiasIndex = 1;
    private int    wordSpacing  = 0;
    private int    lineSpacing  = 0;
    
    /**
     * 確認されたか
     */
    private boolean confirmed = false;

    /**
     * 部品群
     */
    private Choice     fontChoice     = new Choice();
    private Choice     styleChoice    = new Choice();
    private Scrollbar  sizeBar        = new Scrollbar(Scrollbar.HORIZONTAL);
    private Choice     antialiasChoice = new Choice();
    private Scrollbar  wordSpacingBar = new Scrollbar(Scrollbar.HORIZONTAL);
    private Scrollbar  lineSpacingBar = new Scrollbar(Scrollbar.HORIZONTAL);    
    /**
     * Fed only through updateDisplay, which hands it every current setting together with the
     * sample text.
     */
    private FontPreview preview       = new FontPreview();

    /**
     * フォント群
     */
    private Font[] fonts;
    
    /**
     * スタイル文字列群
     */
    private String[] styleNames = {
        "標準", "斜体", "太字", "太字 斜体"
    };
    
    /**
     * アンチエイリアス文字列群
     */
    private String[] antialiasNames = {
        "なし", "標準", "ClearType(HRGB)", "ClearType(HBGR)", "ClearType(VRGB)", "ClearType(VBGR)"
    };
    
    /**
     * サンプルテキスト
     */
    private String sampleText = "";
    
    /**
     * 部品をレイアウトに追加する
     * @param component 部品（Component）
     * @param x x座標（int）
     * @param y y座標（int）
     * @param w 幅（int）
     * @param h 高さ（int）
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
        gc.gridheight = h;
        // The height argument is honored here, which lets the preview span twelve rows; side
        // insets are fixed at 2.
        gc.insets = new Insets(it,2,ib,2);
        layout.setConstraints(component, gc);
        this.add(component);
    }

    /**
     * 構築
     * @param parent 親フレーム（Frame）
     * @param fontName フォント名（String）
     * @param fontStyle スタイル番号（int）
     * @param fontSize 大きさ（int）
     * @param antialias アンチエイリアス番号（int）
     * @param wordSpacing 単語間隔（%）
     * @param lineSpacing 行間（%）
     * @param sample サンプルテキスト（String）
     */
    public FontDialog(Frame parent,
                      String fontName, int fontStyle, int fontSize, int antialias, int wordSpacing, int lineSpacing,
                      String sample)
    {
        super(parent, "Font");

        // クローザを加える
        this.addWindowListener(new FontDialogCloser(this));
        
        // 位置を決めてサイズも設定する
        Point p = parent.getLocation();
        Dimension d = parent.getSize();
        int w = 560;
        int h = 460;

        this.setSize(w,h);
        // Centers the 560 by 460 dialog on the parent. For example, a parent at (0,0) sized
        // 1000x800 places it at (220,170).
        this.setLocation(p.x+(d.width-w)/2, p.y+(d.height-h)/2);
        this.setResizable(false);

        // 背後をブロックする
        this.setModal(true);
    
        // レイアウトをセットして内容を設定する
        this.setLayout(layout);

        // The caller's settings are stored first, so the choices, sliders and preview below start
        // from them.
        sampleText = sample;
        this.fontName = fontName;
        this.styleIndex = fontStyle;
        this.fontSize = fontSize;
        this.antialiasIndex = antialias;
        this.wordSpacing = wordSpacing;
        this.lineSpacing = lineSpacing;
        
        // Choice entries are added in array order, so a choice index maps straight back to
        // fonts[index] in itemStateChanged.
        fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        int selected = -1;
        for(int i=0; i<fonts.length; i++) {
            fontChoice.add(fonts[i].getFontName());
            // This is an exact name match; if several fonts share the name, the last one found is
            // selected.
            if(fonts[i].getFontName().equals(fontName)) {
                selected = i;
            }
        }
        // With no match, the field falls back to the first font's name. That is also the item an
        // AWT Choice shows after its first add, so the field and the display agree.
        if(selected==-1) {
            this.fontName = fonts[0].getFontName(); 
        } else {
            fontChoice.select(selected);
        }
        
        for(int i=0; i<styleNames.length; i++) {
            styleChoice.add(styleNames[i]);
        }
        // The style index must be 0..3 to address one of the four styleNames entries.
        styleChoice.select(styleIndex);
        
        sizeValue.setSize(30, 10);
        sizeValue.setAlignment(Label.RIGHT);
        // The size bar reaches 1..500, since the reachable maximum is 501 minus the visible amount
        // of 1.
        sizeBar.setMaximum(500+1);
        sizeBar.setMinimum(1);
        sizeBar.setVisibleAmount(1);
        sizeBar.setUnitIncrement(1);
        
        wordSpacingValue.setSize(30, 10);
        wordSpacingValue.setAlignment(Label.RIGHT);
        // By the same rule, the word spacing bar reaches -200..200 percent.
        wordSpacingBar.setMaximum(200+1);
        wordSpacingBar.setMinimum(-200);
        wordSpacingBar.setVisibleAmount(1);
        wordSpacingBar.setUnitIncrement(1);

        lineSpacingValue.setSize(30, 10);
        lineSpacingValue.setAlignment(Label.RIGHT);
        // The line spacing bar also reaches -200..200 percent.
        lineSpacingBar.setMaximum(200+1);
        lineSpacingBar.setMinimum(-200);
        lineSpacingBar.setVisibleAmount(1);
        lineSpacingBar.setUnitIncrement(1);

        for(int i=0; i<antialiasNames.length; i++) {
        	antialiasChoice.add(antialiasNames[i]);
        }
        // The antialias index must be 0..5 to address one of the six antialiasNames entries.
        antialiasChoice.select(antialiasIndex);
        
        // In the left block, each setting takes a caption row and a control row spanning columns 0
        // to 5, with the value labels at column 5 on the caption rows.
        this.addToLayout(fontNameLabel ,       0,  0, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(fontChoice    ,       0,  1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);        
        this.addToLayout(styleLabel    ,       0,  2, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(styleChoice   ,       0,  3, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);        
        this.addToLayout(sizeLabel     ,       0,  4, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(sizeBar,              0,  5, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);        
        this.addToLayout(sizeValue,            5,  4, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);
        
        this.addToLayout(antialiasLabel,       0,  6, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(antialiasChoice,      0,  7, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);
        
        this.addToLayout(wordSpacingLabel,     0,  8, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(wordSpacingBar,       0,  9, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);        
        this.addToLayout(wordSpacingValue,     5,  8, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);
        
        this.addToLayout(lineSpacingLabel,     0, 10, 1, 1, GridBagConstraints.WEST  , GridBagConstraints.BOTH,        2,  0);
        this.addToLayout(lineSpacingBar,       0, 11, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  0, 20);        
        this.addToLayout(lineSpacingValue,     5, 10, 1, 1, GridBagConstraints.EAST  , GridBagConstraints.BOTH,        2,  0);

        preview.setSize(256,256);        
        // The preview sits at column 7 and spans six columns and twelve rows, so it runs beside
        // every setting row from 0 to 11.
        this.addToLayout(preview,              7,  0, 6, 12,GridBagConstraints.CENTER,GridBagConstraints.BOTH, 0, 20);
        
        // Both buttons share row 13 below the preview: Cancel at column 8, and OK spanning columns
        // 11 and 12.
        this.addToLayout(cancelButton  ,       8, 13, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
        this.addToLayout(okButton      ,      11, 13, 2, 1, GridBagConstraints.EAST,   GridBagConstraints.BOTH, 2, 2);

        fontChoice.addItemListener(this);        
        styleChoice.addItemListener(this);
        sizeBar.addAdjustmentListener(this);
        antialiasChoice.addItemListener(this);
        wordSpacingBar.addAdjustmentListener(this);
        lineSpacingBar.addAdjustmentListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        // Sliders are positioned after the listeners are attached. The explicit updateDisplay that
        // follows makes the labels and preview show the initial settings without waiting for any
        // event.
        sizeBar.setValue(fontSize);
        wordSpacingBar.setValue(wordSpacing);
        lineSpacingBar.setValue(lineSpacing);
        
        updateDisplay();
        
        // Blocks until dispose, because the dialog is modal.
        this.setVisible(true);
    }

    /**
     * 確定されたか
     * @return boolean
     */
    public final boolean isConfirmed()
    {
        // The getters return the current fields whether or not OK was pressed, so callers check
        // this first.
        return confirmed;
    }
    
    /**
     * フォント名を取得する
     * @return String
     */
    public final String getFontName()
    {
    	// This is either the caller's name, when an installed font matched it, or the first
    	// installed font's name.
    	return fontName;
    }
    
    /**
     * フォントスタイルを取得する
     * @return int
     */
    public final int getFontStyle()
    {
    	return styleIndex;
    }
    
    /**
     * フォントサイズを取得する
     * @return int
     */
    public final int getFontSize()
    {
    	return fontSize;
    }

    /**
     * アンチエイリアスを取得する
     * @return int
     */
    public final int getAntialias()
    {
    	return antialiasIndex;
    }    
    
    /**
     * 単語間隔を取得する
     * @return int
     */
    public final int getWordSpacing()
    {
    	return wordSpacing;
    }
    
    /**
     * 行間を取得する
     * @return int
     */
    public final int getLineSpacing()
    {
        return lineSpacing;
    }
    
    /**
     * プレビューなどの表示を更新する
     */
    private void updateDisplay()
    {
        // Spacing labels carry a percent sign, so 50 shows as "50%".
        sizeValue.setText(String.valueOf(fontSize));
        wordSpacingValue.setText(String.valueOf(wordSpacing)+"%");
        lineSpacingValue.setText(String.valueOf(lineSpacing)+"%");
        preview.setSettings(fontName, styleIndex, fontSize, antialiasIndex, wordSpacing, lineSpacing);
        preview.setSampleText(sampleText);
        preview.repaint();
    }
    
    /**
     * アクションが実行された
     * @param ae アクションイベント
     */
    public final void actionPerformed(ActionEvent ae)
    {
        Object owner = ae.getSource();
        
        // Cancel disposes and leaves confirmed false, as the close-box handler does.
        if(owner==cancelButton) this.dispose();
        if(owner==okButton    ) {
        	// Set before dispose, so the flag is in place when the blocked constructor returns.
        	confirmed=true;
        	this.dispose();
        }
    }

    /**
     * スクロールバーが動いた
     * @param ae アジャストイベント
     */
    public final void adjustmentValueChanged(AdjustmentEvent ae)
    {
        Object owner = ae.getSource();
        
        // Only the field matching the source bar changes; updateDisplay then redraws using all
        // current values.
        if(owner==sizeBar) fontSize = sizeBar.getValue();
        if(owner==wordSpacingBar) wordSpacing = wordSpacingBar.getValue();
        if(owner==lineSpacingBar) lineSpacing = lineSpacingBar.getValue();
        
        updateDisplay();
    }

    /**
     * 項目が選択された
     * @param ie 項目イベント
     */
    public final void itemStateChanged(ItemEvent ie)
    {
        Object owner  = ie.getSource();
        
        // The index lookup relies on fontChoice having been filled in the same order as fonts.
        if(owner==fontChoice)  fontName = fonts[fontChoice.getSelectedIndex()].getFontName(); 
        if(owner==styleChoice) styleIndex = styleChoice.getSelectedIndex();

        if(owner==antialiasChoice) antialiasIndex = antialiasChoice.getSelectedIndex();
        
        updateDisplay();
    }    
}
