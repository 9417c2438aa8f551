/*
 * Modal AWT dialog for choosing a transparent colour by sampling the image, together with
 * tolerance, opacity and an include-alpha flag, and then previewing or applying the effect on the
 * parent's canvas. An ImageViewCanvas of the canvas history sits in a scroll pane. A
 * TransparentColorMouseListener is attached to it, and updateColor samples that view at lastX and
 * lastY. The sliders set tolerance (tenths) and opacity, and every change refreshes the labels
 * through updateLabels. Preview and OK compare all four values with the last previewed set to
 * choose between recomputing and promoting the preview. Cancel and closing the window through
 * TransparentColorDialogCloser clear the preview, and the modal setVisible at the end of the
 * constructor blocks until dispose.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.RepaintingBorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

public final class TransparentColorDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener
{
	// ---------- 変数 -----------
	
	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();
	
	/**
	 * This view shows the canvas history image; its pixels are sampled for the colour.
	 */
	private ImageViewCanvas transparencyView;

	// ----------
	
	ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);
	
	// ----------
	
	private int originalColorValue = -1;
	/**
	 * The last-previewed colour starts at -1 and the current colour at 0, so the initial hex label
	 * reads 0x00000000 while includeAlpha is true.
	 */
	private int colorValue = 0;
	
	private Label transparencyTitle = new Label("\u900f\u904e\u8272");
	private Label hexLabel = new Label();
	
	boolean dragging = false;
	int lastX = 0;
	/**
	 * dragging, lastX and lastY are package-visible so the view's mouse listener can set the
	 * sample position that updateColor reads.
	 */
	int lastY = 0;
	
	// ----------
	
	private double originalTolerance = -1.0;
	/**
	 * Tolerance comes from the slider divided by 10, and -1.0 can never match it.
	 */
	private double tolerance = 0.0;

	private Label toleranceTitle = new Label("\u8a31\u5bb9\u8aa4\u5dee");
	private Label toleranceValue = new Label();
	private Scrollbar toleranceSlider = new Scrollbar(Scrollbar.HORIZONTAL);

	// ----------
	
	private int originalOpacity = -1;
	/**
	 * Opacity from the slider is never below 0, so the -1 start guarantees that the first Preview
	 * or OK detects a change.
	 */
	private int opacity = 0;

	private Label opacityTitle = new Label("\u4e0d\u900f\u660e\u5ea6");
	private Label opacityValue = new Label();
	private Scrollbar opacitySlider = new Scrollbar(Scrollbar.HORIZONTAL);
	
	// ----------

	private boolean originalIncludeAlpha = false;
	/**
	 * The last-previewed flag starts as the opposite of this one, which also marks the first
	 * preview as needed.
	 */
	private boolean includeAlpha = true;
	
	private Checkbox includeAlphaCheckbox = new Checkbox("\u900f\u904e\u8272\u306b\u30a2\u30eb\u30d5\u30a1\u3092\u542b\u3081\u308b", includeAlpha);
	
	// ----------
	
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
	private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

	// ---------- 定数 ----------
	
	private static final int dialogWidth = 260;
	private static final int dialogHeight = 380;

	// ---------- コンストラクタ ----------

	public TransparentColorDialog(ViewerFrame parentFrame, String title)
	{
		super(parentFrame, title);
		parent = parentFrame;
		addWindowListener(new TransparentColorDialogCloser(this));

		// ----------

		Point dialogLocation = parent.getLocation();
		Dimension parentSize = parent.getSize();
		setSize(dialogWidth, dialogHeight);
		setLocation(dialogLocation.x + (parentSize.width - dialogWidth) / 2,
					dialogLocation.y + (parentSize.height - dialogHeight) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		// ---------- コントロール ----------

		transparencyView = new ImageViewCanvas(parent.getCanvas().getHistory());
		Panel imagePanel = new Panel(new RepaintingBorderLayout());
		imagePanel.add(transparencyView);
		// The pane has a fixed 184x128 size and no scrollbars, so only that part of the image is
		// shown for sampling.
		scrollPane.setSize(184, 128);
		scrollPane.add(imagePanel);

		// ----------
		
		toleranceValue.setSize(30, 10);
		toleranceValue.setAlignment(Label.RIGHT);
		
		toleranceSlider.setMaximum(2560);
		toleranceSlider.setMinimum(0);
		// Reachable values are 0 to 2559 because of the visible amount of 1. Divided by 10, they
		// give tolerances from 0.0 to 255.9.
		toleranceSlider.setValue(0);
		toleranceSlider.setVisibleAmount(1);
		toleranceSlider.setUnitIncrement(1);
		
		// ----------
		
		opacityValue.setSize(30, 10);
		opacityValue.setAlignment(Label.RIGHT);
		
		opacitySlider.setMaximum(256);
		opacitySlider.setMinimum(0);
		// Reachable opacity values are 0 to 255, and the slider starts at the field's initial 0.
		opacitySlider.setValue(opacity);
		opacitySlider.setVisibleAmount(1);
		opacitySlider.setUnitIncrement(1);

		// ----------
		
		hexLabel.setSize(60, 10);
		hexLabel.setAlignment(Label.RIGHT);
		// A monospaced font in the parent's style and size keeps the hex digits aligned.
		hexLabel.setFont(new Font("Monospaced", parent.getFont().getStyle(), parent.getFont().getSize()));
		
		// ----------
		
		addToGrid(transparencyTitle,						 0,	0,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		addToGrid(hexLabel,									 1,	0,	5,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);
		// The image pane spans 6 rows from row 1, so the checkbox is placed at row 8 below it.
		addToGrid(scrollPane,								 0,	1,	6,	 6,  GridBagConstraints.CENTER,  GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(includeAlphaCheckbox,						 0,	8,	5,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 0,	 0);
		addToGrid(toleranceTitle,							 0,	9,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		addToGrid(toleranceSlider,							 0, 10,	6,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(toleranceValue,							 1,	9,	5,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);
		addToGrid(opacityTitle,								 0,	11,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		addToGrid(opacitySlider,							 0, 12,	6,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(opacityValue,								 1,	11,	5,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 0);
		
		addToGrid(previewButton,							 0,	13,	1,	 1,  GridBagConstraints.CENTER,  GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(cancelButton,								 1,	13,	1,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(okButton,									 4,	13,	2,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 2);
		
		// ----------
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		
		toleranceSlider.addAdjustmentListener(this);
		opacitySlider.addAdjustmentListener(this);

		includeAlphaCheckbox.addItemListener(this);
		
		// Clicks on the image view drive colour sampling through this listener.
		TransparentColorMouseListener dragListener = new TransparentColorMouseListener(this);
		transparencyView.addMouseListener(dragListener);
		
		// ----------

		updateLabels();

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
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.gridx = posx;
		constraints.gridy = posy;
		constraints.gridwidth = width;
		constraints.gridheight = height;
		constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
		layout.setConstraints(component, constraints);
		add(component);
	}
	
	// ---------- クローズ ----------

	final void cancel()
	{
		// Removes the preview and the scaled cache and repaints, leaving the image unchanged.
		parent.getCanvas().clearPreview();
		parent.getCanvas().clearScaledCache();
		parent.refreshCanvas();
		dispose();
	}

	// ---------- ラベル更新 ----------
	
	private void updateLabels()
	{
		String hexColor = Integer.toHexString(colorValue);
		
		// Pads with leading zeros to 8 digits with alpha or 6 without. For example, 0xff00 without
		// alpha becomes "00ff00". A colour whose alpha is 0x80 or higher already has 8 digits.
		for (int i = hexColor.length(); i < (includeAlpha ? 8 : 6); i ++)
		{
			hexColor = "0" + hexColor;
		}

		// The locale's number format with at most one fraction digit shows 12.5 as "12.5" and 3.0
		// as "3".
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(1);
		format.setMinimumFractionDigits(0);
		
		hexLabel.setText("0x" + hexColor);
		toleranceValue.setText(format.format(tolerance));
		opacityValue.setText(String.valueOf(opacity));
	}
	
	// ---------- アクション検出 ----------

	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		if (source == previewButton)
		{
			boolean updateRequired = false;

			// Any difference among the four values requires recomputing; for the booleans, XOR is
			// true exactly when they differ.
			updateRequired = updateRequired | originalOpacity != opacity;
			updateRequired = updateRequired | originalTolerance != tolerance;
			updateRequired = updateRequired | originalColorValue != colorValue;
			updateRequired = updateRequired | (originalIncludeAlpha ^ includeAlpha);
			if (updateRequired)
			{
				// All four values are stored before previewing so that OK can tell whether the
				// visible preview is current.
				originalTolerance = tolerance;
				originalOpacity = opacity;
				originalColorValue = colorValue;
				originalIncludeAlpha = includeAlpha;
				parent.getCanvas().previewTransparentColor(colorValue, tolerance, opacity, includeAlpha);
				parent.refreshCanvas();
			}
		}
		if (source == cancelButton)
		{
			cancel();
		}
		if (source == okButton)
		{
			boolean updateRequired = false;

			// OK repeats the same four-way check. Changed or never-previewed settings are applied
			// fresh, and otherwise the matching preview is promoted.
			updateRequired = updateRequired | originalOpacity != opacity;
			updateRequired = updateRequired | originalTolerance != tolerance;
			updateRequired = updateRequired | originalColorValue != colorValue;
			updateRequired = updateRequired | (originalIncludeAlpha ^ includeAlpha);
			if (updateRequired)
			{
				parent.getCanvas().clearPreview();
				parent.getCanvas().applyTransparentColor(colorValue, tolerance, opacity, includeAlpha);
			}
			else
			{
				// The preview must be applied before it is cleared, or its result would be lost.
				parent.getCanvas().applyPreview();
				parent.getCanvas().clearPreview();
			}
			// Runs after either path so the undo state includes this change.
			parent.updateUndoState();
			dispose();
		}
	}

	// ----------
	
	public final void updateColor()
	{
		if (includeAlpha)
		{
			// Samples the view at the last recorded mouse position and keeps all 32 bits, alpha
			// included.
			colorValue = transparencyView.sampleAt(lastX, lastY);
		}
		else
		{
			// Masking with 0xffffff zeroes the top byte, so the colour has at most 6 hex digits.
			// For example, 0x80ff0000 becomes 0xff0000.
			colorValue = transparencyView.sampleAt(lastX, lastY) & 0xffffff;
		}
		updateLabels();
	}
	
	// ----------

	public final void itemStateChanged(ItemEvent event)
	{
		Object source = event.getSource();
		if (source == includeAlphaCheckbox)
		{
			includeAlpha = includeAlphaCheckbox.getState();
			// Re-samples instead of reusing colorValue, because alpha bits that were masked off
			// earlier can only be recovered from the image.
			updateColor();
		}
	}
	
	// ----------

	public final void adjustmentValueChanged(AdjustmentEvent event)
	{
		Object source = event.getSource();
		if (source == toleranceSlider)
		{
			// For example, slider value 125 gives a tolerance of 12.5.
			double value = toleranceSlider.getValue() / 10.0;
			tolerance = value;
		}
		if (source == opacitySlider)
		{
			int value = opacitySlider.getValue();
			opacity = value;
		}
		// Runs for either slider, so both value labels always reflect the fields.
		updateLabels();
	}
}
