/*
 * Modal dialog reporting facts about the owner canvas's current image: its pixel size and count,
 * its width-to-height ratio as integers with an optional named ratio, its physical size on this
 * screen in centimetres, and its colour count. All values are computed once in the constructor
 * into labels stacked one per row. OK or the close box only disposes the dialog and leaves the
 * canvas untouched.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import com.cyrenia.imaging2.BmpDecoder;
import com.cyrenia.imaging3.ViewerFrame;

public final class ImageInfoDialog extends Dialog implements ActionListener {
    private GridBagLayout layout = new GridBagLayout();
    private Button okButton = new Button("OK");

    public ImageInfoDialog(ViewerFrame owner, String title) {
        // The title becomes the given title, " - ", and the file name taken from the canvas's
        // path.
        super(owner, new StringBuilder(String.valueOf(title)).append(" - ").append(BmpDecoder.getFileName(owner.getCanvas().getFilePath())).toString());
        this.addWindowListener(new ImageInfoWindowListener(this));
        Point location = owner.getLocation();
        Dimension size = owner.getSize();
        this.setSize(260, 350);
        this.setLocation(location.x + (size.width - 260) / 2, location.y + (size.height - 350) / 2);
        this.setResizable(false);
        this.setModal(true);
        this.setLayout(this.layout);
        Label sizeLabel = new Label("画像の大きさ");
        int width = owner.getCanvas().getImageWidth();
        int height = owner.getCanvas().getImageHeight();
        // E.g. a 640x480 image reads "640px * 480px (307200画素)".
        Label sizeValueLabel = new Label(new StringBuilder(String.valueOf(width)).append("px * ").append(height).append("px (").append(width * height).append("画素)").toString());
        Label ratioLabel = new Label("画像の横縦比");
        AspectRatios aspectRatios = new AspectRatios(width, height, 0);
        double ratio;
        // ratio is the floating width/height, e.g. 1.333… for 640x480; the label shows the
        // width:height of the Dimension from toIntegerRatio.
        Dimension integerRatio = AspectRatios.toIntegerRatio(ratio = (double)width / height);
        double[] ratios = aspectRatios.getRatios();
        // index of a named ratio equal to the image's, searched from index 2
        int match = 0;
        // Uses exact double equality, so a name is appended only when a listed ratio has the very
        // same value; match stays 0 when none does, and indices 0 and 1 are never reported.
        for (int i = 2; i < ratios.length; i++) {
            if (ratios[i] == ratio) {
                match = i;
                break;
            }
        }
        // Shows width:height, plus the matched name in parentheses when match is nonzero.
        Label ratioValueLabel = new Label(new StringBuilder(String.valueOf(integerRatio.width)).append(":").append(integerRatio.height)
                .append(match != 0 ? new StringBuilder(" (").append(aspectRatios.getNames()[match]).append(")").toString() : "").toString());
        Label screenSizeLabel = new Label("画面上の大きさ");
        // Dots per inch from the default toolkit, printed beside the sizes it was used to compute.
        int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
        NumberFormat format;
        (format = NumberFormat.getNumberInstance()).setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        // Sizes print with up to two decimals in the default locale, e.g. 960 px at 96 dpi prints
        // as 25.4cm.
        Label screenSizeValueLabel = new Label(new StringBuilder(String.valueOf(format.format(pixelsToCm(width)))).append("cm * ").append(format.format(pixelsToCm(height))).append("cm (").append(screenResolution).append("dpi)").toString());
        Label colorsLabel = new Label("色数");
        Label colorsValueLabel = new Label(new StringBuilder(String.valueOf(owner.getCanvas().getColorCount())).append("色").toString());
        // Captions sit on rows 0, 2, 4 and 6 with their values on the row below each one, and OK
        // is on row 8.
        this.addComponent(sizeLabel, 0, 0, 1, 1, 17, 1, 2, 0);
        this.addComponent(sizeValueLabel, 0, 1, 6, 1, 10, 2, 0, 20);
        this.addComponent(ratioLabel, 0, 2, 1, 1, 17, 1, 2, 0);
        this.addComponent(ratioValueLabel, 0, 3, 6, 1, 10, 2, 0, 20);
        this.addComponent(screenSizeLabel, 0, 4, 1, 1, 17, 1, 2, 0);
        this.addComponent(screenSizeValueLabel, 0, 5, 6, 1, 10, 2, 0, 20);
        this.addComponent(colorsLabel, 0, 6, 1, 1, 17, 1, 2, 0);
        this.addComponent(colorsValueLabel, 0, 7, 6, 1, 10, 2, 0, 20);
        this.addComponent(this.okButton, 0, 8, 8, 1, 13, 1, 2, 2);
        this.okButton.addActionListener(this);
        // Blocks until OK or the close box disposes the modal dialog.
        this.setVisible(true);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        Object source;
        if ((source = event.getSource()) == this.okButton) {
            this.dispose();
        }

    }

    // pixels -> inches at screen resolution -> centimetres
    private static double pixelsToCm(int pixels) {
        // E.g. 960 px at 96 dpi is 10 in; times 0.0254 m per inch and 100 cm per metre gives 25.4
        // cm.
        double inches = (double)pixels / Toolkit.getDefaultToolkit().getScreenResolution();
        return inches * 0.0254D * 100.0D;
    }

    /**
     * Registers the component at the given row with the given anchor and fill, 2-pixel side insets
     * and the given top and bottom insets.
     */
    private void addComponent(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).anchor = anchor;
        constraints.fill = fill;
        constraints.gridx = 0;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = 1;
        constraints.insets = new Insets(top, 2, bottom, 2);
        this.layout.setConstraints(component, constraints);
        this.add(component);
    }
}
