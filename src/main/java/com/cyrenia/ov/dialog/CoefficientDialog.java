/*
 * Modal AWT dialog that chooses a coefficient from 0.01 to 1.00 with one slider, previews it on
 * the parent's canvas, and then commits or discards it. The slider sets coefficient. Preview calls
 * previewCoefficient and records the value. OK applies a changed value with applyCoefficient or
 * promotes the matching preview with applyPreview, and then updates undo state. Cancel and closing
 * the window through CoefficientDialogCloser clear the preview and the scaled cache before
 * disposing, and the modal setVisible at the end of the constructor blocks until then.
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

public final class CoefficientDialog extends Dialog
	implements ActionListener, AdjustmentListener
{
	// ---------- 変数 -----------

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	// ----------

	private double originalCoefficient = -99999999.0;
	/**
	 * The coefficient starts at 0.1, which equals slider value 10 / 100.0. The last-previewed
	 * value starts far outside the slider's 0.01 to 1.00 output, so the first Preview or OK always
	 * counts as a change.
	 */
	private double coefficient = 0.1;

	private Label coefficientTitle = new Label("\u4fc2\u6570");
	private Label coefficientValue = new Label(String.valueOf(coefficient));
	private Scrollbar coefficientSlider = new Scrollbar(Scrollbar.HORIZONTAL);

	// -------

	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
	private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

	// ---------- 定数 ----------

	private static final int dialogWidth = 260;
	private static final int dialogHeight = 140;

	// ---------- コンストラクタ ----------

	public CoefficientDialog(ViewerFrame parentFrame, String title)
	{
		super(parentFrame, title);
		parent = parentFrame;
		addWindowListener(new CoefficientDialogCloser(this));

		// ----------

		Point dialogLocation = parent.getLocation();
		Dimension parentSize = parent.getSize();
		setSize(dialogWidth, dialogHeight);
		// Centres the dialog on the parent the same way as the other dialogs, using this dialog's
		// 140 px height.
		setLocation(dialogLocation.x + (parentSize.width - dialogWidth) / 2,
					dialogLocation.y + (parentSize.height - dialogHeight) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		// ---------- コントロール ----------

		coefficientValue.setSize(30, 10);
		coefficientValue.setAlignment(Label.RIGHT);

		coefficientSlider.setMaximum(101);
		coefficientSlider.setMinimum(1);
		// Reachable values are 1 to 100, because the maximum is 101 with a visible amount of 1.
		// They map to 0.01 through 1.00, and the start value of 10 gives 0.1.
		coefficientSlider.setValue(10);
		coefficientSlider.setVisibleAmount(1);
		coefficientSlider.setUnitIncrement(1);

		// ----------

		addToGrid(coefficientTitle,							 0,	0,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		// The slider spans all 6 columns under the title row, and the value label fills columns 1
		// to 5 beside the title.
		addToGrid(coefficientSlider,						 0, 1,	6,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(coefficientValue,							 1,	0,	5,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);

		addToGrid(previewButton,							 0,	3,	1,	 1,  GridBagConstraints.CENTER,  GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(cancelButton,								 1,	3,	1,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(okButton,									 4,	3,	2,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);

		coefficientSlider.addAdjustmentListener(this);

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
		// Builds fresh constraints each time. Components occupy one row and get 2 px side insets.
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
		// Discards the preview and the scaled cache and repaints before disposing, leaving the
		// image untouched.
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
			// An exact double comparison works here because both values come from the same
			// division of a slider integer.
			if (originalCoefficient != coefficient)
			{
				// Recording the value before previewing lets OK know whether the visible preview
				// is current.
				originalCoefficient = coefficient;
				parent.getCanvas().previewCoefficient(coefficient);
				parent.refreshCanvas();
			}
		}
		if (source == cancelButton)
		{
			cancel();
		}
		if (source == okButton)
		{
			// A changed or never-previewed value is applied fresh after dropping the preview.
			if (originalCoefficient != coefficient)
			{
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyCoefficient(coefficient);
			}
			else
			{
				// An unchanged value reuses the preview, which must be applied before it is
				// cleared.
				parent.getCanvas().applyPreview();
				parent.getCanvas().clearPreview();
			}
			parent.updateUndoState();
			dispose();
		}
	}

	// ----------

	public final void adjustmentValueChanged(AdjustmentEvent event)
	{
		Object source = event.getSource();
		if (source == coefficientSlider)
		{
			// For example, slider value 25 gives 0.25, and the label shows Double's string form
			// "0.25".
			double value = coefficientSlider.getValue() / 100.0;
			coefficient = value;
			coefficientValue.setText(String.valueOf(value));
		}
	}
}
