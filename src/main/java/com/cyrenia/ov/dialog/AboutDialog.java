/*
 * Shows a fixed-size modal information dialog centred on the owner frame, with an icon, text
 * labels and two buttons laid out on a grid. Because the dialog is modal and setVisible(true) is
 * the constructor's last step, the constructor only returns once the dialog is hidden. The OK
 * button disposes the dialog, and the link button asks the desktop browser to open a fixed
 * address. Closing the window is handled by AboutWindowListener, which also disposes it.
 */
package com.cyrenia.ov.dialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public final class AboutDialog extends Dialog implements ActionListener {
  private IconCanvas logo = new IconCanvas();
  private Button homepageButton = new Button("http://www.viewer-home.example/");
  private Button okButton = new Button("OK");
  private Label titleLabel = new Label("オレンジビューア ver 1.011");
  private Label authorLabel = new Label("by yukimaru");
  private Label emoticonLabel = new Label("εミ(っ＞_＜)っ");
  private GridBagLayout layout = new GridBagLayout();

  /**
   * Adds one component with grid constraints built from the arguments. The side insets are 2, the
   * top inset is as given, and the bottom inset is always 0.
   */
  private void addToLayout(Component component, int gridx, int gridy, int gridwidth, int gridheight, int anchor, int fill, int top, int bottom) {
    var constraints = new GridBagConstraints();
    constraints.anchor = anchor;
    constraints.fill = fill;
    constraints.gridx = gridx;
    constraints.gridy = gridy;
    constraints.gridwidth = gridwidth;
    constraints.gridheight = gridheight;
    constraints.insets = new Insets(top, 2, 0, 2);
    this.layout.setConstraints(component, constraints);
    this.add(component);
  }

  public AboutDialog(Frame frame, String title) {
    super(frame, title, false);
    new Panel();
    this.addWindowListener(new AboutWindowListener(this));
    var location = frame.getLocation();
    var size = frame.getSize();
    this.setSize(300, 150);
    // Centres the 300 by 150 dialog on the frame. For example, a frame at (100, 100) sized 800 by
    // 600 gives (100 + 250, 100 + 225) = (350, 325). A frame smaller than the dialog gives a
    // position left of or above the frame.
    this.setLocation(location.x + (size.width - 300) / 2, location.y + (size.height - 150) / 2);
    this.setResizable(false);
    // Modality is set here rather than in super(), so the setVisible(true) call at the end blocks
    // until the dialog is disposed.
    this.setModal(true);
    this.setLayout(this.layout);
    this.authorLabel.setAlignment(Label.RIGHT);
    this.emoticonLabel.setAlignment(Label.RIGHT);
    // Anchors 17, 10 and 13 are GridBagConstraints WEST, CENTER and EAST, and fill 1 is BOTH while
    // 2 is HORIZONTAL. The icon spans two columns and two rows, the text sits in columns 2 to 4,
    // and both buttons share row 3.
    this.addToLayout(this.logo, 0, 0, 2, 2, 17, 1, 2, 0);
    this.addToLayout(this.titleLabel, 2, 0, 3, 1, 17, 1, 2, 0);
    this.addToLayout(this.authorLabel, 2, 1, 3, 1, 10, 2, 0, 0);
    this.addToLayout(this.emoticonLabel, 0, 2, 5, 1, 10, 1, 0, 0);
    this.addToLayout(this.okButton, 0, 3, 1, 1, 13, 2, 0, 0);
    this.addToLayout(this.homepageButton, 2, 3, 3, 1, 13, 2, 0, 0);
    this.homepageButton.addActionListener(this);
    this.okButton.addActionListener(this);
    this.setVisible(true);
  }

  /**
   * Both buttons route here, and the source is matched by identity. If building the address or
   * launching the browser fails, the handler ends quietly and the dialog stays open.
   */
  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == this.okButton) {
      this.dispose();
    }

    if (source == this.homepageButton) {
      try {
        Desktop.getDesktop().browse(new URI("http://www.viewer-home.example/"));
        return;
      } catch(URISyntaxException e) {
        return;
      } catch(IOException e) {
        return;
      }
    }
  }
}
