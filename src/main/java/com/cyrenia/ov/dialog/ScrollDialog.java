/*
 * Modal dialog for shifting the image by horizontal and vertical pixel offsets with one of three
 * modes chosen from a list, previewing the shift on the owner's canvas and then committing or
 * discarding it. Choice and scrollbar listeners keep type, horizontal and vertical current, and
 * updateLabels mirrors the offsets. Preview renders only when any of the three differs from the
 * last preview, and OK commits that preview or scrolls directly. Cancel and the window closer
 * share closeDialog, slider ranges come from the canvas image size at construction, and the
 * constructor blocks in setVisible until dispose.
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
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import com.cyrenia.imaging3.ViewerFrame;

//-----------------------------------------------------------------------------
/// <summary>
/// Dialog for geometry : Scroll
/// </summary>
//-----------------------------------------------------------------------------
public final class ScrollDialog extends Dialog
	implements ActionListener, AdjustmentListener, ItemListener {
	// -------------------------------------------------------------------------
	//
	// Variables
	//
	// -------------------------------------------------------------------------
	// private variables
	private ViewerFrame owner;
	private GridBagLayout layout = new GridBagLayout();
	/**
	 * Index into typeChoice; 1 selects the second entry at start.
	 */
	private int type = 1;
	private int horizontal = 0;
	private int vertical = 0;
	/**
	 * -1 is never a valid choice index, so the first Preview always renders, even with both
	 * offsets at zero.
	 */
	private int appliedType = -1;
	private int appliedHorizontal = -1;
	private int appliedVertical = -1;

	private Label typeLabel = new Label("タイプ");
	private Choice typeChoice = new Choice();
	private Label horizontalLabel = new Label("水平方向");
	private Label horizontalValueLabel = new Label();
	private Scrollbar horizontalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Label verticalLabel = new Label("垂直方向");
	private Label verticalValueLabel = new Label();
	private Scrollbar verticalScrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
	private Button okButton = new Button("OK");
	private Button cancelButton = new Button("キャンセル");
	private Button previewButton = new Button("プレビュー");

	// -------------------------------------------------------------------------
	//
	// Functions
	//
	// -------------------------------------------------------------------------
	// private functions
	private void addToLayout(Component component, int x, int y, int width, int height, int anchor,
			int fill, int top, int bottom) {
		// Each component spans one grid row; left and right insets are fixed at 2 pixels.
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = width;
		gbc.gridheight = 1;
		gbc.insets = new Insets(top, 2, bottom, 2);

		layout.setConstraints(component, gbc);
		add(component);
	}

	// show the current offsets in pixels
	private void updateLabels() {
		// Called after every scrollbar event and once from the constructor, since both value
		// labels start empty.
		horizontalValueLabel.setText(String.valueOf(horizontal) + "px");
		verticalValueLabel.setText(String.valueOf(vertical) + "px");
	}

	// -------------------------------------------------------------------------
	//
	// Public methods
	//
	// -------------------------------------------------------------------------
	// constructor
	public ScrollDialog(ViewerFrame owner, String label) {
		super(owner, label);

		this.owner = owner;

		this.addWindowListener(new ScrollWindowCloser(this));

		Point p = owner.getLocation();
		Dimension d = owner.getSize();

		setSize(260, 260);
		// Centred over the owner; e.g. an owner at (0, 0) sized 760 by 760 places it at (250,
		// 250).
		setLocation(p.x + (d.width - 260) / 2, p.y + (d.height - 260) / 2);
		setResizable(false);
		setModal(true);
		setLayout(layout);

		// layout
		typeChoice.add("通常移動");
		typeChoice.add("引き伸ばし");
		typeChoice.add("繰り返し");
		// Choice indices follow insertion order, 0 to 2, and are passed unchanged to previewScroll
		// and scroll.
		typeChoice.select(type);

		horizontalValueLabel.setSize(30, 10);
		horizontalValueLabel.setAlignment(Label.RIGHT);
		// Maximum includes one extra unit for the visible amount, so offsets run from minus to
		// plus the image width; a 640-pixel-wide image gives -640 to 640.
		horizontalScrollbar.setMaximum(owner.getCanvas().getImageWidth() + 1);
		horizontalScrollbar.setMinimum(-owner.getCanvas().getImageWidth());
		horizontalScrollbar.setValue(horizontal);
		horizontalScrollbar.setVisibleAmount(1);
		horizontalScrollbar.setUnitIncrement(1);

		verticalValueLabel.setSize(30, 10);
		verticalValueLabel.setAlignment(Label.RIGHT);
		// The vertical range is built the same way from the image height.
		verticalScrollbar.setMaximum(owner.getCanvas().getImageHeight() + 1);
		verticalScrollbar.setMinimum(-owner.getCanvas().getImageHeight());
		verticalScrollbar.setValue(vertical);
		verticalScrollbar.setVisibleAmount(1);
		verticalScrollbar.setUnitIncrement(1);

		// add
		addToLayout(typeLabel, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
		// The choice spans all six columns, matching the scrollbars beneath it.
		addToLayout(typeChoice, 0, 1, 6, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(horizontalLabel, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
		addToLayout(horizontalScrollbar, 0, 3, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(horizontalValueLabel, 1, 2, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(verticalLabel, 0, 4, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 2, 0);
		addToLayout(verticalScrollbar, 0, 5, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(verticalValueLabel, 1, 4, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(previewButton, 0, 6, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(cancelButton, 1, 6, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 6, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, 2, 2);

		// listener
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		previewButton.addActionListener(this);
		typeChoice.addItemListener(this);
		horizontalScrollbar.addAdjustmentListener(this);
		verticalScrollbar.addAdjustmentListener(this);

		// initial values
		updateLabels();

		// show
		setVisible(true);
	}

	// -------------------------------------------------------------------------
	// Close dialog
	// -------------------------------------------------------------------------
	final void closeDialog() {
		owner.getCanvas().clearPreview();
		owner.getCanvas().clearScaledCache();

		owner.refreshCanvas();

		dispose();
	}

	// ActionListener
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = e.getSource();

		if (o == previewButton) {
			// The non-short-circuit ORs compare all three settings with the last preview; any
			// change triggers a new render.
			if ((type != appliedType) | (horizontal != appliedHorizontal)
					| (vertical != appliedVertical)) {
				appliedType = type;
				appliedHorizontal = horizontal;
				appliedVertical = vertical;

				owner.getCanvas().previewScroll(horizontal, vertical, type);
				owner.refreshCanvas();
			}
		}

		if (o == cancelButton) {
			closeDialog();
		}

		if (o == okButton) {
			// A missing or stale preview is cleared and scroll runs with the current values; a
			// matching one is committed with applyPreview.
			if ((type != appliedType) | (horizontal != appliedHorizontal)
					| (vertical != appliedVertical)) {
				owner.getCanvas().clearPreview();
				owner.getCanvas().scroll(horizontal, vertical, type);
			}
			else {
				owner.getCanvas().applyPreview();

				owner.getCanvas().clearPreview();
			}

			// Undo state is updated on both paths; this path disposes without the cache clear and
			// refresh that closeDialog makes.
			owner.updateUndoState();

			dispose();
		}
	}

	// ItemListener
	@Override
	public final void itemStateChanged(ItemEvent e) {
		Object o = e.getSource();

		if (o == typeChoice) {
			// Only stores the index; the canvas is untouched until Preview or OK.
			type = typeChoice.getSelectedIndex();
		}
	}

	// AdjustmentListener
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		Object o = e.getSource();

		if (o == horizontalScrollbar) {
			horizontal = horizontalScrollbar.getValue();
		}

		if (o == verticalScrollbar) {
			vertical = verticalScrollbar.getValue();
		}

		// Runs for either scrollbar and refreshes both labels.
		updateLabels();
	}
}
