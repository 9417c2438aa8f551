/*
 * Shows a modal dialog with a drop-down list of conversion names from
 * BmpDecoder.getAdjustmentNames, then previews or applies the chosen conversion, identified by its
 * list index, on the owning ViewerFrame's canvas. itemStateChanged keeps selectedIndex in step
 * with the list. Preview and OK pass that index to the canvas, while Cancel or the window close
 * box discards any preview through closeDialog.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ViewerFrame;

public final class TargetSelectDialog extends Dialog implements ActionListener, ItemListener
{
  private ViewerFrame editor;

  private GridBagLayout layout = new GridBagLayout();
  /**
   * Position in the names list; it starts at 0 to match the list's initial selection.
   */
  private int selectedIndex = 0;
  private Label targetLabel = new Label("変換対象");
  private Choice targetChoice = new Choice();
  private Button
   okButton = new Button("OK"),
   cancelButton = new Button("キャンセル"),
   previewButton = new Button("プレビュー");

  private void addToLayout(Component component, int x, int y, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom)
  {
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = x;
    constraints.gridy = y;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = 1;
    constraints.insets = new Insets(top, 2, bottom, 2);
    layout.setConstraints(component, constraints);
    add(component);
  }

  public TargetSelectDialog(ViewerFrame editor, String title)
  {
    super(editor, title);
    this.editor = editor;
    
    addWindowListener(new TargetSelectWindowListener(this));
    Point windowPoint = editor.getLocation();
    Dimension windowSize = editor.getSize();
    int DialogWidth = 260, DialogHeight = 140;

    setSize(DialogWidth, DialogHeight);
    // Centers the dialog over the editor; an editor at (0, 0) sized 800 by 600 puts it at (270,
    // 230).
    setLocation(windowPoint.x + (windowSize.width - DialogWidth) / 2, windowPoint.y + (windowSize.height - DialogHeight) / 2);
    setResizable(false);
    setModal(true);
    setLayout(layout);

    // The list must hold at least one name, since selecting index 0 of an empty Choice throws
    // IllegalArgumentException; list position i is the conversion index later passed to the
    // canvas.
    String[] choices = BmpDecoder.getAdjustmentNames();
    for (int i = 0; i < choices.length; i++)
      targetChoice.add(choices[i]);
    targetChoice.select(selectedIndex);
    
    addToLayout(targetLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
    addToLayout(targetChoice, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);

    // Rows 2 to 13 hold no components, and GridBagLayout gives empty rows no height, so the
    // buttons sit just below the list.
    addToLayout(previewButton, 0, 14, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(cancelButton, 1, 14, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
    addToLayout(okButton, 4, 14, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    previewButton.addActionListener(this);
    targetChoice.addItemListener(this);

    setVisible(true);
  }

  final void closeDialog()
  {
    // Drops any preview and the scaled cache and redraws; Cancel and the window close box both end
    // here.
    editor.getCanvas().clearPreview();
    editor.getCanvas().clearScaledCache();
    editor.refreshCanvas();
    dispose();
  }

  public final void actionPerformed(ActionEvent actionEvent)
  {
    Object actionObject = actionEvent.getSource();
  
    // Preview has no change check, so each press recomputes the conversion for the current index.
    if (actionObject == previewButton)
    {
      editor.getCanvas().previewConversion(selectedIndex);
      editor.refreshCanvas();
    }

    if (actionObject == cancelButton)
      closeDialog();

    if (actionObject == okButton)
    {
      // OK computes the conversion from the index rather than committing the preview, then clears
      // the preview, updates undo state and disposes.
      editor.getCanvas().applyConversion(selectedIndex);
      editor.getCanvas().clearPreview();
      editor.updateUndoState();
      dispose();
    }
  }

  public final void itemStateChanged(ItemEvent itemEvent)
  {
    Object actionObject = itemEvent.getSource();
    
    // Keeps the index in step with the list so Preview and OK use the latest choice.
    if (actionObject == targetChoice)
      selectedIndex = targetChoice.getSelectedIndex();
  }
}
