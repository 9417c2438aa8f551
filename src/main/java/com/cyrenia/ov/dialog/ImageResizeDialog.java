/*
 * Modal dialog for resizing the canvas image to any size with a chosen interpolation algorithm and
 * an optional fixed aspect ratio. originalWidth and originalHeight start as the image size but
 * then hold the target size being chosen. Scrollbar events update that size, and when a ratio is
 * selected AspectRatios recomputes the other side and the other bar is moved to match. Preview
 * sends the target and algorithm to the canvas; OK commits that preview or, if anything changed
 * since, applies the resize directly; Cancel and window closing drop the preview.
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
import java.text.NumberFormat;

import com.cyrenia.imaging3.ViewerFrame;

/**
 * <b>画像自由変倍ダイアログ</b>
 */

public final class ImageResizeDialog extends Dialog
		implements
			ActionListener,
			AdjustmentListener,
			ItemListener {
	private ViewerFrame viewer;
	private GridBagLayout layout;
	/**
	 * Built from the image size; its rows line up with aspectChoice's entries, so aspectIndex is
	 * used directly as a row index.
	 */
	private AspectRatios aspectRatios;
	/**
	 * Index into algorithmChoice's four entries, passed unchanged to the canvas; the default of 3
	 * selects the SCALE_SMOOTH entry.
	 */
	private int algorithmIndex;
	/**
	 * Index into aspectChoice and the AspectRatios rows; 0 means no fixed ratio, and 1, the
	 * default, keeps the original proportions.
	 */
	private int aspectIndex;
	private int originalWidth;
	private int originalHeight;
	/**
	 * Bar limits: the smallest multiple of the image size above 5000, capped at 5000, which for
	 * any positive size is exactly 5000.
	 */
	private int maxWidthLimit;
	private int maxHeightLimit;
	/**
	 * Last size and algorithm sent to previewImageResize; -1 can never be selected, so the first
	 * Preview or OK always sees a change.
	 */
	private int appliedAlgorithm;
	private int appliedWidth;
	private int appliedHeight;
	private Label algorithmLabel;
	private Label aspectLabel;
	private Label widthLabel;
	private Label heightLabel;
	private Label widthPixelsLabel;
	private Label heightPixelsLabel;
	private Label widthPercentLabel;
	private Label heightPercentLabel;
	private Choice algorithmChoice;
	private Choice aspectChoice;
	private Scrollbar widthBar;
	private Scrollbar heightBar;
	private Button okButton;
	private Button cancelButton;
	private Button previewButton;

	// addToLayout 配置
	private void addToLayout(Component target, int x, int y, int width,
			int height, int anchor, int fill, int topMargin, int bottomMargin) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridwidth = width;
		constraints.gridheight = 1;
		constraints.insets = new Insets(topMargin, 2, bottomMargin, 2);
		layout.setConstraints(target, constraints);
		add(target);
	}

	// ラベル更新
	private void updateLabels() {
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(1);
		format.setMinimumFractionDigits(0);
		// 画像の現状サイズ
		int curWidth = this.viewer.getCanvas().getImageWidth();
		int curHeight = this.viewer.getCanvas().getImageHeight();
		// 変換後の大きさ
		double widthPercent = (double) originalWidth / curWidth * 100;
		double heightPercent = (double) originalHeight / curHeight * 100;
		// 倍率が1000%以上の場合、値を整数にする。
		if (widthPercent < 1000.d) {
			widthPercentLabel.setText(format.format(widthPercent) + "%");
		} else {
			widthPercentLabel.setText((int) widthPercent + "%");
		}
		if (heightPercent < 1000.d) {
			heightPercentLabel.setText(format.format(heightPercent) + "%");
		} else {
			heightPercentLabel.setText((int) heightPercent + "%");
		}
		// Shows the target size in pixels, not the canvas's current size.
		widthPixelsLabel.setText(String.valueOf(originalWidth) + "px");
		heightPixelsLabel.setText(String.valueOf(originalHeight) + "px");
	}

	/**
	 * ImageResizeDialogを生成する。
	 */
	public ImageResizeDialog(ViewerFrame viewerFrame, String title) {
		super(viewerFrame, title);
		this.layout = new GridBagLayout();
		this.aspectRatios = null;
		this.algorithmIndex = 3;
		this.aspectIndex = 1;
		this.originalWidth = 0;
		this.originalHeight = 0;
		this.maxWidthLimit = 0;
		this.maxHeightLimit = 0;
		this.appliedAlgorithm = -1;
		this.appliedWidth = -1;
		this.appliedHeight = -1;
		// コンポーネントの生成
		this.algorithmLabel = new java.awt.Label("アルゴリズム");
		this.aspectLabel = new java.awt.Label("アスペクト比");
		this.widthLabel = new java.awt.Label("横幅");
		this.heightLabel = new java.awt.Label("縦幅");
		this.widthPixelsLabel = new java.awt.Label("");
		this.heightPixelsLabel = new java.awt.Label("");
		this.widthPercentLabel = new java.awt.Label("");
		this.heightPercentLabel = new java.awt.Label("");
		this.algorithmChoice = new java.awt.Choice();
		this.aspectChoice = new java.awt.Choice();
		this.widthBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.heightBar = new java.awt.Scrollbar(Scrollbar.HORIZONTAL);
		this.okButton = new java.awt.Button("OK");
		this.cancelButton = new java.awt.Button("キャンセル");
		this.previewButton = new java.awt.Button("プレビュー");
		// parentを設定する。
		this.viewer = viewerFrame;
		// WindowListenerを設定する。
		addWindowListener(new ImageResizeDialogWindowListener(this));
		// dialogの位置と大きさを決定する。
		Point point = viewerFrame.getLocation();
		Dimension dimension = viewerFrame.getSize();
		setSize(260, 340);
		setLocation(point.x + (dimension.width - 260) / 2, point.y
				+ (dimension.height - 340) / 2);
		setResizable(false);
		setModal(true);
		// layoutを設定する。
		setLayout(this.layout);
		// algorithmChoice
		this.algorithmChoice.add("Nearest Neighbor");
		this.algorithmChoice.add("Bilinear");
		this.algorithmChoice.add("Bicubic");
		this.algorithmChoice.add("SCALE_SMOOTH (縮小用)");
		this.algorithmChoice.select(this.algorithmIndex);
		// aspectChoice
		this.aspectRatios = new AspectRatios(
				this.viewer.getCanvas().getImageWidth(), this.viewer
						.getCanvas().getImageHeight(), 7);
		this.aspectRatios.populateChoice(this.aspectChoice);
		this.aspectChoice.select(this.aspectIndex);
		// pixelLabelの初期化
		this.widthPixelsLabel.setSize(30, 10);
		this.heightPixelsLabel.setSize(30, 10);
		this.widthPercentLabel.setSize(60, 10);
		this.heightPercentLabel.setSize(60, 10);
		this.widthPixelsLabel.setAlignment(Label.RIGHT);
		this.heightPixelsLabel.setAlignment(Label.RIGHT);
		this.widthPercentLabel.setAlignment(Label.RIGHT);
		this.heightPercentLabel.setAlignment(Label.RIGHT);
		// scrollBarの初期化
		// 原画のサイズ
		this.originalWidth = this.viewer.getCanvas().getImageWidth();
		this.originalHeight = this.viewer.getCanvas().getImageHeight();
		this.maxWidthLimit = this.originalWidth
				* (5000 / this.originalWidth + 1);
		this.maxHeightLimit = this.originalHeight
				* (5000 / this.originalHeight + 1);
		// 上限
		if (this.maxWidthLimit > 5000) {
			this.maxWidthLimit = 5000;
		}
		if (this.maxHeightLimit > 5000) {
			this.maxHeightLimit = 5000;
		}
		// Set one above the limit because a visible amount of 1 makes the largest reachable value
		// the maximum minus 1, so the bars run from 1 to the limit.
		this.widthBar.setMaximum(this.maxWidthLimit + 1);
		this.heightBar.setMaximum(this.maxHeightLimit + 1);
		this.widthBar.setVisibleAmount(1);
		this.heightBar.setVisibleAmount(1);
		this.widthBar.setValue(this.originalWidth);
		this.heightBar.setValue(this.originalHeight);
		this.widthBar.setMinimum(1);
		this.heightBar.setMinimum(1);
		this.widthBar.setUnitIncrement(1);
		this.heightBar.setUnitIncrement(1);
		updateLabels();
		// 配置
		addToLayout(algorithmLabel, 0, 0, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(algorithmChoice, 0, 1, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(aspectLabel, 0, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(aspectChoice, 0, 3, 6, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(widthLabel, 0, 4, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(widthPercentLabel, 1, 4, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(widthBar, 0, 5, 3, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(widthPixelsLabel, 5, 5, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 0, 20);
		addToLayout(heightLabel, 0, 6, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(heightPercentLabel, 1, 6, 5, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 0);
		addToLayout(heightBar, 0, 7, 3, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, 0, 20);
		addToLayout(heightPixelsLabel, 5, 7, 1, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 0, 20);
		addToLayout(previewButton, 0, 9, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(cancelButton, 1, 9, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, 2, 2);
		addToLayout(okButton, 4, 9, 2, 1, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, 2, 2);
		// リスナーを登録する。
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		this.previewButton.addActionListener(this);
		this.algorithmChoice.addItemListener(this);
		this.aspectChoice.addItemListener(this);
		this.widthBar.addAdjustmentListener(this);
		this.heightBar.addAdjustmentListener(this);
		// 表示
		setVisible(true);
	}

	/**
	 * ダイアログをキャンセルする。
	 */
	final void cancel() {
		// Drops the canvas's scaled cache and preview and redraws before closing.
		this.viewer.getCanvas().clearScaledCache();
		this.viewer.getCanvas().clearPreview();
		this.viewer.refreshCanvas();
		dispose();
	}

	/**
	 * ActionListener を実装する。
	 */
	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// previewButton
		if (source == this.previewButton) {
			if ((this.originalWidth != this.appliedWidth)
					| (this.originalHeight != this.appliedHeight)
					| (this.algorithmIndex != this.appliedAlgorithm)) {
				// Recording the target first lets repeated Preview clicks with unchanged settings
				// skip the resize.
				this.appliedWidth = this.originalWidth;
				this.appliedHeight = this.originalHeight;
				this.appliedAlgorithm = this.algorithmIndex;
				this.viewer.getCanvas().previewImageResize(this.originalWidth,
						this.originalHeight, this.algorithmIndex);
				// Updated after the preview since the requested size can differ from the canvas's
				// current one.
				this.viewer.updateCanvasSize();
				this.viewer.refreshCanvas();
			}
		}
		// cancelButton
		if (source == this.cancelButton) {
			// cancel を行う。
			cancel();
		}
		// okButton
		if (source == this.okButton) {
			if ((this.originalWidth != this.appliedWidth)
					|(this.originalHeight != this.appliedHeight)
					|(this.algorithmIndex != this.appliedAlgorithm)) {
				// The settings changed since the last preview, or no preview was made, so the
				// stale preview is dropped and the resize is applied directly with the current
				// target and algorithm.
				this.viewer.getCanvas().clearPreview();
				this.viewer.getCanvas().applyImageResize(this.originalWidth,
						this.originalHeight, this.algorithmIndex);
			} else {
				// The preview already matches the current settings, so it is committed rather than
				// recomputed.
				this.viewer.getCanvas().applyPreview();
				this.viewer.getCanvas().clearPreview();
			}
			// updateUndoMenu
			this.viewer.updateUndoState();
			// Canvas size and display are refreshed after the undo state so the viewer shows the
			// new image size before the dialog closes.
			this.viewer.updateCanvasSize();
			this.viewer.refreshCanvas();
			dispose();
		}
	}

	/**
	 * ItemListener を実装する。
	 */
	public final void itemStateChanged(ItemEvent event) {
		// Only records the new indices; a new ratio reshapes the size at the next bar move, and a
		// new algorithm is used at the next Preview or OK.
		Object source = event.getSource();
		// algorithmChoice
		if (source == this.algorithmChoice)
			this.algorithmIndex = algorithmChoice.getSelectedIndex();
		// aspectChoice
		if (source == this.aspectChoice)
			this.aspectIndex = aspectChoice.getSelectedIndex();
	}

	/**
	 * AdjustmentListener を実装する。
	 */
	public final void adjustmentValueChanged(AdjustmentEvent event) {
		Object source = event.getSource();
		// widthBar
		if (source == this.widthBar) {
			// Example with 16:9 selected: moving this bar to 1920 gives height 1080; with the
			// original ratio of an 800 by 600 image, width 1000 gives 750.
			this.originalWidth = widthBar.getValue();
			if (this.aspectIndex != 0) {
				Dimension dimension = new Dimension(this.originalWidth,
						this.originalHeight);
				// Can also shrink the width when the height would pass the 5000 cap, e.g. 3:4 at
				// width 4000 gives 5333, so it ends at 3750 by 5000.
				this.aspectRatios.adjustHeight(this.aspectIndex, dimension);
				this.originalWidth = dimension.width;
				this.originalHeight = dimension.height;
				// Setting a bar value from code fires no AdjustmentEvent, so this does not
				// re-enter this method.
				this.heightBar.setValue(this.originalHeight);
			}
		}
		// heightBar
		if (source == this.heightBar) {
			this.originalHeight = heightBar.getValue();
			if (this.aspectIndex != 0) {
				Dimension dimension = new Dimension(this.originalWidth,
						this.originalHeight);
				// Mirrors the width case: the height drives the width, which may be pinned to the
				// cap with the height recomputed from it.
				this.aspectRatios.adjustWidth(this.aspectIndex, dimension);
				this.originalWidth = dimension.width;
				this.originalHeight = dimension.height;
				this.widthBar.setValue(this.originalWidth);
			}
		}
		updateLabels();
	}
}
