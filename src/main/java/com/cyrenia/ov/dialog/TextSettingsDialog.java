/*
 * A modal dialog collects a text string, two alignment indices, a top-left offset and a box
 * extent, along with font settings and a colour that arrive through the constructor. The font
 * button can replace the six font values through FontDialog, and the colour button can replace the
 * colour through ColorDialog; each only takes effect if that dialog reports confirmation. Moving
 * an offset scrollbar calls clampPosition(), which shrinks the extent and its scrollbar range so
 * that offset plus extent stays within the canvas image. Preview calls previewText with every
 * current value, with no change check. OK clears the preview and always calls applyText. Cancel
 * and closing the window both discard the preview through cancel().
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.ColorDialog;
import com.cyrenia.ov.dialogs.FontDialog;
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
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class TextSettingsDialog extends Dialog implements ActionListener, AdjustmentListener, ItemListener
{
  private ViewerFrame editor;
  private GridBagLayout layout = new GridBagLayout();

  /**
   * These hold Choice indices 0..2, in the order the items are added in the constructor. They
   * start at the first item, which is also what each Choice selects by default.
   */
  private int horizontalAlignIndex = 0;
  private int verticalAlignIndex = 0;

  private int xOffset = 0;
  private int yOffset = 0;
  /**
   * These start at the image width and height. They act as the box extent, bounded by the image
   * size minus the matching offset.
   */
  private int xPosition = 0;
  private int yPosition = 0;

  private String fontName;
  private int fontStyle;
  private int fontSize;
  private int antialias;
  private int wordSpacing;
  private int lineSpacing;

  private int color;

  private Label horizontalAlignLabel = new Label("\u6c34\u5e73\u4f4d\u7f6e");
  private Label verticalAlignLabel = new Label("\u5782\u76f4\u4f4d\u7f6e");
  private Label xOffsetLabel = new Label("\u5de6\u4e0a\u5ea7\u6a19 x");
  private Label yOffsetLabel = new Label("\u5de6\u4e0a\u5ea7\u6a19 y");
  private Label widthLabel = new Label("\u6a2a\u5e45");
  private Label heightLabel = new Label("\u7e26\u5e45");

  private Label xOffsetValueLabel = new Label();
  private Label yOffsetValueLabel = new Label();
  private Label xPositionValueLabel = new Label();
  private Label yPositionValueLabel = new Label();

  private TextArea textArea = new TextArea();

  private Choice horizontalAlignChoice = new Choice();
  private Choice verticalAlignChoice = new Choice();

  private Scrollbar xOffsetScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar yOffsetScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar xPositionScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
  private Scrollbar yPositionScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);

  private Button colorButton = new Button("\u8272");
  private Button fontButton = new Button("\u30d5\u30a9\u30f3\u30c8");
  private Button okButton = new Button("OK");
  private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
  private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

  /**
   * Unlike a single-row helper, this one passes gridheight through, which lets the text area span
   * twelve rows.
   */
  private void addToGrid(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom)
  {
    GridBagConstraints constraints;
    (constraints = new GridBagConstraints()).anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = gridheight;
    constraints.insets = new Insets(top, 2, bottom, 2);
    this.layout.setConstraints(component, constraints);
    add(component);
  }

  private void updateLabels()
  {
    this.xPositionValueLabel.setText(this.xPosition + "px");
    this.yPositionValueLabel.setText(this.yPosition + "px");
    this.xOffsetValueLabel.setText(this.xOffset + "px");
    this.yOffsetValueLabel.setText(this.yOffset + "px");
  }

  // Keeps the text box inside the image once the top-left corner has moved
  private void clampPosition()
  {
    // For example, with a 640-pixel-wide image and xOffset 100, d1 is 540. An xPosition of 640
    // drops to 540, and the scrollbar maximum becomes 541, so the selectable values run from 1 to
    // 540.
    int i = this.editor.getCanvas().getImageWidth();
    int j = this.editor.getCanvas().getImageHeight();
    double d1 = i - this.xOffset;
    double d2 = j - this.yOffset;

    // The extent is only ever reduced here. When an offset decreases, the scrollbar maximum grows
    // again but the extent keeps its current value.
    if (this.xPosition > Math.floor(d1)) {
      this.xPosition = (int)Math.floor(d1);
    }
    if (this.yPosition > Math.floor(d2)) {
      this.yPosition = (int)Math.floor(d2);
    }
    // The value is set before the maximum is lowered. By then the value is already within the new
    // bound, so AWT does not clamp it.
    this.xPositionScrollbar.setValue(this.xPosition);
    this.yPositionScrollbar.setValue(this.yPosition);
    this.xPositionScrollbar.setMaximum((int)Math.floor(d1) + 1);
    this.yPositionScrollbar.setMaximum((int)Math.floor(d2) + 1);
  }

  public TextSettingsDialog(ViewerFrame editor, String title, String fontName, int fontStyle, int fontSize, int antialias, int wordSpacing, int lineSpacing, int color)
  {
    super(editor, title);

    this.editor = editor;

    addWindowListener(new TextWindowListener(this));

    Point location = editor.getLocation();
    Dimension size = editor.getSize();
    setSize(600, 460);
    setLocation(location.x + (size.width - 600) / 2, location.y + (size.height - 460) / 2);
    setResizable(false);
    setModal(true);
    setLayout(this.layout);

    this.fontName = fontName;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
    this.antialias = antialias;
    this.wordSpacing = wordSpacing;
    this.lineSpacing = lineSpacing;
    this.color = color;

    this.horizontalAlignChoice.add("\u5de6\u5bc4\u305b");
    this.horizontalAlignChoice.add("\u4e2d\u592e");
    this.horizontalAlignChoice.add("\u53f3\u5bc4\u305b");
    this.verticalAlignChoice.add("\u4e0a\u5bc4\u305b");
    this.verticalAlignChoice.add("\u4e2d\u592e");
    this.verticalAlignChoice.add("\u4e0b\u5bc4\u305b");

    this.xOffsetValueLabel.setSize(30, 10);
    this.yOffsetValueLabel.setSize(30, 10);
    this.xPositionValueLabel.setSize(30, 10);
    this.yPositionValueLabel.setSize(30, 10);
    this.xOffsetValueLabel.setAlignment(Label.RIGHT);
    this.yOffsetValueLabel.setAlignment(Label.RIGHT);
    this.xPositionValueLabel.setAlignment(Label.RIGHT);
    this.yPositionValueLabel.setAlignment(Label.RIGHT);

    // By default the box covers the whole image from the top-left corner.
    this.xOffset = 0;
    this.yOffset = 0;
    this.xPosition = this.editor.getCanvas().getImageWidth();
    this.yPosition = this.editor.getCanvas().getImageHeight();

    // Offsets keep the default minimum of 0 and can reach the full image dimension. The extent
    // ranges from 1 to the image dimension, because the maximum is the dimension plus 1 and the
    // visible amount is 1.
    this.xPositionScrollbar.setMinimum(1);
    this.yPositionScrollbar.setMinimum(1);
    this.xOffsetScrollbar.setMaximum(this.xPosition + 1);
    this.yOffsetScrollbar.setMaximum(this.yPosition + 1);
    this.xPositionScrollbar.setMaximum(this.xPosition + 1);
    this.yPositionScrollbar.setMaximum(this.yPosition + 1);

    // With the default visible amount of 10, the top ten values could not be reached. A visible
    // amount of 1 makes the maximum minus 1 selectable.
    this.xOffsetScrollbar.setVisibleAmount(1);
    this.yOffsetScrollbar.setVisibleAmount(1);
    this.xPositionScrollbar.setVisibleAmount(1);
    this.yPositionScrollbar.setVisibleAmount(1);

    // The extent thumbs start at the full image size. The offset thumbs keep their default value
    // of 0, which matches xOffset and yOffset.
    this.xPositionScrollbar.setValue(this.xPosition);
    this.yPositionScrollbar.setValue(this.yPosition);

    this.xOffsetScrollbar.setUnitIncrement(1);
    this.yOffsetScrollbar.setUnitIncrement(1);
    this.xPositionScrollbar.setUnitIncrement(1);
    this.yPositionScrollbar.setUnitIncrement(1);

    updateLabels();

    // The settings controls fill columns 0-5 in pairs of rows: a name label anchored west, a value
    // label in column 5 anchored east, and a six-column scrollbar or Choice below. The text area
    // takes columns 7-12 across rows 0-11, and all the buttons share row 12.
    addToGrid(this.horizontalAlignLabel, 0, 0, 1, 1, 17, 1, 2, 0);
    addToGrid(this.horizontalAlignChoice, 0, 1, 6, 1, 10, 2, 0, 20);

    addToGrid(this.verticalAlignLabel, 0, 2, 1, 1, 17, 1, 2, 0);
    addToGrid(this.verticalAlignChoice, 0, 3, 6, 1, 10, 2, 0, 20);

    addToGrid(this.xOffsetLabel, 0, 4, 1, 1, 17, 1, 2, 0);
    addToGrid(this.xOffsetValueLabel, 5, 4, 1, 1, 13, 1, 2, 0);
    addToGrid(this.xOffsetScrollbar, 0, 5, 6, 1, 10, 2, 0, 20);

    addToGrid(this.yOffsetLabel, 0, 6, 1, 1, 17, 1, 2, 0);
    addToGrid(this.yOffsetValueLabel, 5, 6, 1, 1, 13, 1, 2, 0);
    addToGrid(this.yOffsetScrollbar, 0, 7, 6, 1, 10, 2, 0, 20);

    addToGrid(this.widthLabel, 0, 8, 1, 1, 17, 1, 2, 0);
    addToGrid(this.xPositionValueLabel, 5, 8, 1, 1, 13, 1, 2, 0);
    addToGrid(this.xPositionScrollbar, 0, 9, 6, 1, 10, 2, 0, 20);

    addToGrid(this.heightLabel, 0, 10, 1, 1, 17, 1, 2, 0);
    addToGrid(this.yPositionValueLabel, 5, 10, 1, 1, 13, 1, 2, 0);
    addToGrid(this.yPositionScrollbar, 0, 11, 6, 1, 10, 2, 0, 20);

    this.textArea.setSize(64, 64);
    addToGrid(this.textArea, 7, 0, 6, 12, 10, 1, 0, 20);

    addToGrid(this.fontButton, 0, 12, 3, 1, 10, 1, 2, 2);
    addToGrid(this.colorButton, 3, 12, 3, 1, 10, 1, 2, 2);

    addToGrid(this.previewButton, 7, 12, 1, 1, 10, 1, 2, 2);
    addToGrid(this.cancelButton, 8, 12, 1, 1, 10, 1, 2, 2);
    addToGrid(this.okButton, 11, 12, 2, 1, 13, 1, 2, 2);

    this.fontButton.addActionListener(this);
    this.colorButton.addActionListener(this);
    this.okButton.addActionListener(this);
    this.cancelButton.addActionListener(this);
    this.previewButton.addActionListener(this);
    this.horizontalAlignChoice.addItemListener(this);
    this.verticalAlignChoice.addItemListener(this);
    this.xOffsetScrollbar.addAdjustmentListener(this);
    this.yOffsetScrollbar.addAdjustmentListener(this);
    this.xPositionScrollbar.addAdjustmentListener(this);
    this.yPositionScrollbar.addAdjustmentListener(this);

    setVisible(true);
  }

  final void cancel()
  {
    this.editor.getCanvas().clearPreview();
    this.editor.getCanvas().clearScaledCache();
    this.editor.refreshCanvas();
    dispose();
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object source = event.getSource();
    TextSettingsDialog dialog;
    if (source == this.previewButton)
    {
      // Preview has no change check and recomputes the text preview on every click. It passes the
      // alignment indices and the offset and extent exactly as the fields hold them.
      dialog = this; this.editor.getCanvas().previewText(dialog.textArea.getText(), dialog.fontName, dialog.fontStyle, dialog.fontSize, dialog.antialias, dialog.wordSpacing, dialog.lineSpacing, dialog.color, dialog.xOffset, dialog.yOffset, dialog.xPosition, dialog.yPosition, dialog.horizontalAlignIndex, dialog.verticalAlignIndex);

      dialog.editor.refreshCanvas();
    }
    if (source == this.cancelButton) {
      cancel();
    }
    if (source == this.okButton)
    {
      // The preview is cleared before applyText, so the commit draws from the current values
      // rather than from whatever was last previewed.
      dialog = this; this.editor.getCanvas().clearPreview();
      dialog.editor.getCanvas().applyText(dialog.textArea.getText(), dialog.fontName, dialog.fontStyle, dialog.fontSize, dialog.antialias, dialog.wordSpacing, dialog.lineSpacing, dialog.color, dialog.xOffset, dialog.yOffset, dialog.xPosition, dialog.yPosition, dialog.horizontalAlignIndex, dialog.verticalAlignIndex);

      dialog.editor.updateUndoState();
      dialog.dispose();
    }
    if (source == this.fontButton)
    {
      FontDialog fontDialog;
      // FontDialog receives the current settings and the text-area contents. Its six values are
      // copied back only when isConfirmed() is true; otherwise the dialog keeps its earlier font
      // settings.
      if ((fontDialog = new FontDialog(this.editor, this.fontName, this.fontStyle, this.fontSize, this.antialias, this.wordSpacing, this.lineSpacing, this.textArea.getText())).isConfirmed())
      {
        this.fontName = fontDialog.getFontName();
        this.fontStyle = fontDialog.getFontStyle();
        this.fontSize = fontDialog.getFontSize();
        this.antialias = fontDialog.getAntialias();
        this.wordSpacing = fontDialog.getWordSpacing();
        this.lineSpacing = fontDialog.getLineSpacing();
      }
    }
    if (source == this.colorButton)
    {
      ColorDialog colorDialog;
      // The colour changes only when the ColorDialog reports confirmation. Either way nothing is
      // redrawn until the next Preview or OK.
      if ((colorDialog = new ColorDialog(this.editor, this.color)).isConfirmed())
      {
        this.color = colorDialog.getColor();
      }
    }
  }

  @Override
  public final void itemStateChanged(ItemEvent event)
  {
    Object source = event.getSource();
    if (source == this.horizontalAlignChoice) {
      // The Choice index is stored directly, so 0, 1 and 2 follow the order of the items added to
      // each Choice.
      this.horizontalAlignIndex = this.horizontalAlignChoice.getSelectedIndex();
    }
    if (source == this.verticalAlignChoice) {
      this.verticalAlignIndex = this.verticalAlignChoice.getSelectedIndex();
    }
  }

  @Override
  public final void adjustmentValueChanged(AdjustmentEvent event)
  {
    Object source = event.getSource();
    if (source == this.xOffsetScrollbar)
    {
      // An offset change may leave the current extent running past the image edge, so
      // clampPosition() runs before the labels refresh. The next line shows the extent it leaves
      // behind.
      this.xOffset = this.xOffsetScrollbar.getValue();
      clampPosition();
    }
    if (source == this.yOffsetScrollbar)
    {
      this.yOffset = this.yOffsetScrollbar.getValue();
      clampPosition();
    }
    // Extent changes need no clamping, because the scrollbar's maximum was already set by the last
    // clampPosition() or by the constructor.
    if (source == this.xPositionScrollbar) {
      this.xPosition = this.xPositionScrollbar.getValue();
    }
    if (source == this.yPositionScrollbar) {
      this.yPosition = this.yPositionScrollbar.getValue();
    }

    updateLabels();
  }

  /**
   * These getters return the font and colour state: the constructor arguments, or the values last
   * confirmed in FontDialog or ColorDialog.
   */
  public final String getFontName()
  {
    return this.fontName;
  }

  public final int getFontStyle()
  {
    return this.fontStyle;
  }

  public final int getFontSize()
  {
    return this.fontSize;
  }

  public final int getAntialias()
  {
    return this.antialias;
  }

  public final int getWordSpacing()
  {
    return this.wordSpacing;
  }

  public final int getLineSpacing()
  {
    return this.lineSpacing;
  }

  public final int getColor()
  {
    return this.color;
  }
}
