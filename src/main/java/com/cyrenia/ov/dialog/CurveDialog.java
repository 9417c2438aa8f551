/*
 * Modal AWT dialog for editing a tone curve on one channel and then previewing or applying it to
 * the parent's canvas. The choice picks a channel index, which resets the curve in curveView. The
 * checkbox switches curveView between curve modes 1 and 0. The mouse and drag listeners write the
 * drag state fields and add or remove curve points. Preview and OK pass curveView.getCurve() with
 * the selected index to previewLevels or applyLevels, while Cancel and closing the window through
 * CurveDialogCloser clear the preview. The modal setVisible at the end of the constructor blocks
 * until dispose.
 */
package com.cyrenia.ov.dialog;

import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ViewerFrame;
import com.cyrenia.ov.dialogs.RepaintingBorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class CurveDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener
{
	// ---------- 変数 -----------

	boolean dragging = false;
	/**
	 * dragging, lastX and lastY are package-visible because CurveDialogMouseListener and
	 * CurveDialogDragListener read and write them. lastX and lastY hold the previous mouse
	 * position in curveView pixels.
	 */
	int lastX = 0;
	int lastY = 0;

	private ViewerFrame parent;

	private GridBagLayout layout = new GridBagLayout();

	/**
	 * curveView is package-visible so both mouse listeners can edit its points directly.
	 */
	HistogramCanvas2 curveView;

	private ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_NEVER);

	// ----------

	private Label conversionTitle = new Label("\u6fc3\u5ea6\u5909\u63db\u66f2\u7dda");

	/**
	 * This is the index into the choice's items, passed unchanged as the channel to previewLevels
	 * and applyLevels.
	 */
	private int selectedIndex = 0;
	private Label targetTitle = new Label("\u5909\u63db\u5bfe\u8c61");
	private Choice targetChoice = new Choice();

	// ----------

	private int smooth = 1;
	/**
	 * The int form mirrors the checkbox, with 1 meaning checked, and is what setCurveMode
	 * receives.
	 */
	private Checkbox smoothCheckbox = new Checkbox("\u6ed1\u3089\u304b\u306a\u7dda\u306b\u3059\u308b", smooth == 1);

	// ----------

	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("\u30ad\u30e3\u30f3\u30bb\u30eb");
	private Button previewButton = new Button("\u30d7\u30ec\u30d3\u30e5\u30fc");

	// ---------- 定数 ----------

	private static final int dialogWidth = 300;
	private static final int dialogHeight = 480;

	// ---------- コンストラクタ ----------

	public CurveDialog(ViewerFrame parentFrame, String title)
	{
		super(parentFrame, title);
		parent = parentFrame;
		addWindowListener(new CurveDialogCloser(this));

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

		curveView = new HistogramCanvas2(parent);

		// Wraps the curve canvas in a panel with RepaintingBorderLayout inside a scroll pane that
		// never shows scrollbars.
		Panel curveViewPanel = new Panel(new RepaintingBorderLayout());
		curveViewPanel.add(curveView);

		scrollPane.add(curveViewPanel);
		// The pane takes curveView's own size plus 4 px, so the whole curve area is visible
		// without scrolling.
		scrollPane.setSize(curveView.getWidth() + 4, curveView.getHeight() + 4);

		curveView.reset();

		// ----------

		String[] adjustmentNames = BmpDecoder.getAdjustmentNames();
		// The choice is filled in the order of BmpDecoder's adjustment names, so each item's
		// position is the channel index used elsewhere.
		for (int i = 0; i < adjustmentNames.length; i++)
		{
			targetChoice.add(adjustmentNames[i]);
		}
		targetChoice.select(selectedIndex);
		// Syncs the view's curve mode with the checkbox's initial state before the dialog appears.
		curveView.setCurveMode(smooth);

		// ----------

		addToGrid(targetTitle,								 0,	0,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		addToGrid(targetChoice,								 0,	1,	6,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.HORIZONTAL,		 0,	20);
		addToGrid(conversionTitle,							 0,	2,	1,	 1,  GridBagConstraints.WEST,	GridBagConstraints.BOTH,			 2, 0);
		// The scroll pane spans 6 columns and 6 rows, which is why the checkbox and the buttons
		// start at rows 13 and 14.
		addToGrid(scrollPane,								 0,	3,	6,	 6,  GridBagConstraints.CENTER,	GridBagConstraints.BOTH,			 0,	20);

		addToGrid(smoothCheckbox,							 0, 13,	3,	 1,	 GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 0,	10);

		addToGrid(previewButton,							 0, 14,	1,	 1,  GridBagConstraints.CENTER,  GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(cancelButton,								 1, 14,	1,	 1,  GridBagConstraints.CENTER,	GridBagConstraints.BOTH,			 2,	 2);
		addToGrid(okButton,									 4, 14,	2,	 1,  GridBagConstraints.EAST,	GridBagConstraints.BOTH,			 2,	 2);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);

		targetChoice.addItemListener(this);
		smoothCheckbox.addItemListener(this);

		// The press/release listener starts and ends drags, and the motion listener extends them.
		CurveDialogMouseListener mouseListener = new CurveDialogMouseListener(this);
		curveView.addMouseListener(mouseListener);

		CurveDialogDragListener dragListener = new CurveDialogDragListener(this);
		curveView.addMouseMotionListener(dragListener);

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
		// Unlike the single-slider dialogs, this version honours the height argument, which the
		// scroll pane needs to span several rows.
		constraints.gridheight = height;
		constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
		layout.setConstraints(component, constraints);
		add(component);
	}

	// ---------- クローズ ----------

	final void cancel()
	{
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
			// The preview is recomputed on every press, because a curve edit has no cheap equality
			// check here.
			parent.getCanvas().previewLevels(curveView.getCurve(), selectedIndex);
			parent.refreshCanvas();
		}
		if (source == cancelButton)
		{
			cancel();
		}
		if (source == okButton)
		{
			// Applies the current curve directly and then discards any preview, so OK works
			// whether or not Preview was pressed.
			parent.getCanvas().applyLevels(curveView.getCurve(), selectedIndex);
			parent.getCanvas().clearPreview();
			parent.updateUndoState();
			dispose();
		}
	}

	// ----------

	public final void itemStateChanged(ItemEvent event)
	{
		Object source = event.getSource();
		if (source == targetChoice)
		{
			selectedIndex = targetChoice.getSelectedIndex();
			// Switching channel resets the curve, so edits are not carried over to a different
			// channel.
			curveView.setChannel(selectedIndex);
			curveView.reset();
			curveView.repaint();
		}
		if (source == smoothCheckbox)
		{
			smooth = smoothCheckbox.getState() ? 1 : 0;
			curveView.setCurveMode(smooth);
			// After a mode change, the curve is recomputed from its points before repainting.
			curveView.updateCurve();
			curveView.repaint();
		}
	}

	// ----------

	public final void adjustmentValueChanged(AdjustmentEvent event)
	{
	}
}
