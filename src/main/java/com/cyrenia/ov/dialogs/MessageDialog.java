package com.cyrenia.ov.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* A modal dialog that contains a message and a button to confirm the dialog.
*/
public final class MessageDialog extends Dialog implements ActionListener {

  private Button okButton;  //OK button to dismiss the dialog
  private Label messageLabel;  //The embedded message text
  private Panel buttonPanel = new Panel();  //to hold the button

  /**
  * Constructs the modal message dialog.
  * The dialog is centered on the frame provided.
  * @param parent The frame to center the dialog on
  * @param title The window title for the dialog
  * @param message The message to be displayed
  */
  public MessageDialog(Frame parent, String title, String message){
    // The dialog starts non-modal. setModal(true) runs before setVisible, so the constructor
    // blocks in setVisible until the dialog is disposed.
    super(parent, title, false);
    addWindowListener(new MessageDialogCloser(this));

    //Create the components
    okButton = new Button("OK");
    messageLabel = new Label(message);

    //setup
    setLayout(new GridLayout(2,1));
    add(messageLabel);
    add(buttonPanel);
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(okButton);

    //activate the button
    okButton.addActionListener(this);

    //Center the dialog onto the parent
    Point p = parent.getLocation();
    Dimension s = parent.getSize();

    //Get ready for real estate
    pack();
    setResizable(false);
    setModal(true);
    // Centering uses the size pack() gave: a parent at (100, 100) sized 800 x 600 and a 200 x 100
    // dialog give (400, 350).
    setLocation(p.x + (s.width - getWidth()) / 2, p.y + (s.height - getHeight()) / 2);
    setVisible(true);

  }

  /**
  * Internal call.
  * The only action is to dismiss the dialog
  */
  public final void actionPerformed ( ActionEvent e ) {
    // Disposing ends the blocked setVisible call, so the constructor returns.
    dispose();
  }

}
