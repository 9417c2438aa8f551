/*
 * Modal AWT dialog that picks a blur diameter and strength with two sliders, previews the result
 * on the parent's canvas, and then commits or discards it. Slider events update diameter and
 * strength. Preview passes them to previewBoxBlur and records them as the last previewed pair. OK
 * either applies changed values with applyBoxBlur or, when nothing changed since the last preview,
 * promotes that preview with applyPreview, and then refreshes the undo state. Cancel, and closing
 * the window through BrushSettingsDialogCloser, both clear the preview and the scaled cache before
 * disposing. The constructor shows the dialog last, and because it is modal the call blocks until
 * one of these paths disposes it.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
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

public final class BrushSettingsDialog extends Dialog
	implements ActionListener, AdjustmentListener
{
	// ---------- 変数 -----------

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	// ----------

	private int diameter = 3;
	/**
	 * The diameter starts at 3, which matches slider value 1 through (1 << 1) + 1. The strength
	 * starts at 50, which matches the strength slider's start.
	 */
	private int strength = 50;

	private Label diameterTitle = new Label("\u53e3\u5f84");
	private Label diameterValue = new Label(String.valueOf(diameter));
	private Scrollbar diameterSlider = new Scrollbar(Scrollbar.HORIZONTAL);

	// ----------

	private int originalDiameter = 0xffffff;
	/**
	 * These hold the last values sent to preview. The starting value lies outside both slider
	 * ranges, so the first Preview or OK always sees a change, and OK without a prior Preview
	 * applies directly instead of promoting a preview that was never made.
	 */
	private int originalStrength = 0xffffff;

	private Label strengthTitle = new Label("\u5f37\u5ea6");
	private Label strengthValue = new Label(String.valueOf(strength) + "%");
	private Scrollbar strengthSlider = new Scrollbar(Scrollbar.HORIZONTAL);

	// ----------

	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
	private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

	// ---------- 定数 ----------

	private static final int dialogWidth = 260;
	private static final int dialogHeight = 200;

	// ---------- コンストラクタ ----------

	public BrushSettingsDialog(ViewerFrame parentFrame, String title)
	{
		super(parentFrame, title);
		parent = parentFrame;
		addWindowListener(new BrushSettingsDialogCloser(this));

		// ----------

		Point dialogLocation = parent.getLocation();
		Dimension parentSize = parent.getSize();
		setSize(dialogWidth, dialogHeight);
		// Centres the dialog on the parent. For example, a parent at (100, 50) sized 800x600 puts
		// the dialog at x = 100 + (800 - 260) / 2 = 370 and y = 50 + (600 - 200) / 2 = 250.
		setLocation(dialogLocation.x + (parentSize.width - dialogWidth) / 2,
					dialogLocation.y + (parentSize.height - dialogHeight) / 2);
		setResizable(false);
		// Because the dialog is modal, setVisible(true) at the end of the constructor blocks, so
		// every control and listener must be set up before that call.
		setModal(true);
		setLayout(layout);

		// ---------- コントロール ----------

		diameterValue.setSize(30, 10);
		diameterValue.setAlignment(Label.RIGHT);

		diameterSlider.setMaximum(10);
		diameterSlider.setMinimum(1);
		// Slider value 1 maps to the initial diameter 3 in adjustmentValueChanged, so the label
		// and the field agree before any event arrives.
		diameterSlider.setValue(1);
		diameterSlider.setVisibleAmount(1);
		diameterSlider.setUnitIncrement(1);

		// ----------

		strengthValue.setSize(30, 10);
		strengthValue.setAlignment(Label.RIGHT);

		// With maximum 101 and visible amount 1, the reachable values are 0 to 100, which matches
		// the percent label.
		strengthSlider.setMaximum(101);
		strengthSlider.setMinimum(0);
		strengthSlider.setValue(50);
		strengthSlider.setVisibleAmount(1);
		strengthSlider.setUnitIncrement(1);

		// ----------

		addToGrid(diameterTitle,							 0,	0,	1,	1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		// The title sits in column 0 and the value label in columns 1 to 5 of the same row. The
		// slider spans all 6 columns on the row below, with a 20 px gap under it.
		addToGrid(diameterSlider,							 0, 1,	6,	1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(diameterValue,							 1,	0,	5,	1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);
		addToGrid(strengthTitle,							 0,	2,	1,	1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2,	 0);
		addToGrid(strengthSlider,							 0, 3,	6,	1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(strengthValue,							 1,	2,	5,	1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);

		// All three buttons share one row. OK spans columns 4 and 5 and is anchored east.
		addToGrid(previewButton,							 0,	5,	1,	1,  GridBagConstraints.CENTER,  GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(cancelButton,								 1,	5,	1,	1,  GridBagConstraints.CENTER,	GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(okButton,									 4,	5,	2,	1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);

		diameterSlider.addAdjustmentListener(this);
		strengthSlider.addAdjustmentListener(this);

		// ----------

		setVisible(true);
	}

	// ----------

	private void addToGrid(Component component,
						   int posx, int posy,
						   int width, int height,
						   int anchor, int fill,
						   int topMargin, int bottomMargin)
	{
		// Each call builds fresh constraints. Every component here is one cell tall and gets 2 px
		// side insets, with top and bottom gaps chosen by the caller.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.gridx = posx;
		constraints.gridy = posy;
		constraints.gridwidth = width;
		constraints.gridheight = 1;
		constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
		layout.setConstraints(component, constraints);
		add(component);
	}

	// ---------- クローズ ----------

	final void cancel()
	{
		// Drops the preview and the scaled cache, then repaints, so the canvas shows the
		// unmodified image before the dialog goes away.
		parent.getCanvas().clearPreview();
		parent.getCanvas().clearScaledCache();
		parent.refreshCanvas();
		dispose();
	}

	// ---------- アクション検出 ----------

	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		if (source == previewButton)
		{
			// Re-previews only when a value differs from the pair last previewed, so repeated
			// Preview presses cost nothing.
			if (diameter != originalDiameter |
				strength != originalStrength)
			{
				// The pair is recorded before previewing so that OK can tell whether the visible
				// preview still matches the sliders.
				originalDiameter = diameter;
				originalStrength = strength;
				parent.getCanvas().previewBoxBlur(diameter, strength);
				parent.refreshCanvas();
			}
		}
		if (source == cancelButton)
		{
			cancel();
		}
		if (source == okButton)
		{
			// If the sliders moved after the last preview, or no preview was made, the stale
			// preview is cleared and the blur is computed anew.
			if (diameter != originalDiameter |
				strength != originalStrength)
			{
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyBoxBlur(diameter, strength);
			}
			else
			{
				// When the preview already matches, it is committed first and only then cleared;
				// clearing first would lose the result.
				parent.getCanvas().applyPreview();
				parent.getCanvas().clearPreview();
			}
			// Runs after either path so the undo state reflects the newly applied change.
			parent.updateUndoState();
			dispose();
		}
	}

	// ----------

	public final void adjustmentValueChanged(AdjustmentEvent event)
	{
		Object source = event.getSource();
		if (source == diameterSlider)
		{
			// 口径は常に奇数 (3, 5, ... 21)
			int value = (diameterSlider.getValue() << 1) + 1;
			// For example, slider value 4 gives (4 << 1) + 1 = 9, which becomes both the stored
			// diameter and the label text.
			diameter = value;
			diameterValue.setText(String.valueOf(value));
		}
		if (source == strengthSlider)
		{
			int value = strengthSlider.getValue();
			strength = value;
			strengthValue.setText(String.valueOf(value) + "%");
		}
	}
}
