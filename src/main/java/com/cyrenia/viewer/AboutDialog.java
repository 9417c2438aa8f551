/*
 * Shows a document-modal about and help dialog: an HTML text pane with localized title and program
 * description above a right-aligned OK button. The OK button, the Escape key and the window close
 * button each end in dispose, through actionPerformed, CloseAction and WindowCloseAdapter.
 * Activated hyperlinks in the pane are opened in the desktop browser.
 */
package com.cyrenia.viewer;

import com.cyrenia.lang.LanguageManager;
import com.cyrenia.utility.HtmlTextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * バージョン情報ダイアログ
 */
public final class AboutDialog extends JDialog implements ActionListener, HyperlinkListener
{
	/**
	 * Initial dialog size, also the size used when centering on the owner.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(360, 240);
	
	private HtmlTextPane helpPane;
	private JButton okButton;
	private JPanel contentPanel;
	
	/** コンストラクタ  */
	public AboutDialog(JFrame owner, LanguageManager manager) {
		super(owner);
		// Closing goes through WindowCloseAdapter, which disposes the dialog, instead of the
		// default hide.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseAdapter(this));
		AbstractAction closeAction = new CloseAction(this);
		{
			// Escape pressed anywhere in the dialog runs CloseAction through the root pane's input
			// and action maps.
			KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			InputMap imap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			imap.put(escKey, "close");
			getRootPane().getActionMap().put("close", closeAction);
		}
		contentPanel = new JPanel();
		{
			SpringLayout layout = new SpringLayout();
			contentPanel.setLayout(layout);
			helpPane = new HtmlTextPane();
			helpPane.addHyperlinkListener(this);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().setView(helpPane);
			scroller.getViewport().setOpaque(false);
			scroller.setBorder(null);
			okButton = new JButton();
			// Size is set before layout because putConstraints reads this width and height to
			// place the button.
			okButton.setSize(100, 24);
			okButton.addActionListener(this);
			okButton.setMnemonic(KeyEvent.VK_ENTER);
			// Button top sits 24 above the panel's bottom and its left edge 100 left of the
			// panel's right edge, giving a 100x24 box in the bottom-right corner.
			putConstraints(layout, okButton, -okButton.getHeight(), "South", contentPanel, 0, "South", contentPanel, -okButton.getWidth(), "East", contentPanel, 0, "East", contentPanel);
			// Scroller spans the full width, from the panel top down to the button's top.
			putConstraints(layout, scroller, 0, "North", contentPanel, 0, "North", okButton, 0, "West", contentPanel, 0, "East", contentPanel);
			contentPanel.add(okButton);
			contentPanel.add(scroller);
			add(contentPanel);
		}
		// タイトル名の変更
		setTitle(manager.getText("dic_helpversion"));
		// OKボタンの変更
		okButton.setText(manager.getText("dic_ok"));
		// アプリケーションの説明
		{
			// Entries carry HTML markup for bold text and links; the runtime line is filled from
			// the java.vm.name, java.version and os.name system properties.
			String lines[] = new String[] {
				"<b>" + manager.getText("illumine") + "</b>",
				"version 0.924 (2013/08/08)  by exampleuser",
				"mail <a href=\"mailto:exampleuser@mail.example\">exampleuser@mail.example</a> [<a href=\"http://www.viewer-home.example/\">Site</a>] [<a href=\"http://www.twitter.com/exampleuser\">Twitter</a>]",
				"running on " + System.getProperty("java.vm.name") + " " + System.getProperty("java.version") + " / " + System.getProperty("os.name") + ".",
				"",
				"/// Operation Example ///",
				"left-drag    -> move",
				"right-drag   -> rotate",
				"double-click -> switch( \"actual size\" or \"fit to window\" )",
				"click+scroll -> zoom-in, zoom-out",
				"scroll       -> next file, previous file",
				"[R] or [L]   -> rotate",
				"[H] or [V]   -> invert",
				"[F] or [N]   -> normalize",
			};
			helpPane.setLines(lines);
			helpPane.setCaretPosition(0);
		}
		// Document-modal, so setVisible(true) at the end blocks this constructor until the dialog
		// is closed.
		setModalityType(ModalityType.DOCUMENT_MODAL);
		setSize(DEFAULT_SIZE);
		setBackground(Color.BLACK);
		// ウィンドウの表示位置
		{
			Point pos = owner.getLocation();
			Dimension size = owner.getSize();
			// Centers on the owner: owner at (100,100) sized 800x600 with a 360x240 dialog gives x
			// = 100 + 440/2 = 320 and y = 100 + 360/2 = 280.
			int x = pos.x + (size.width - this.getWidth()) / 2;
			int y = pos.y + (size.height - this.getHeight()) / 2;
			// Negative coordinates are clamped to 0.
			this.setLocation((x < 0) ? 0 : x, (y < 0) ? 0 : y);
		}
		// Enter activates OK as the root pane's default button.
		getRootPane().setDefaultButton(okButton);
		setResizable(true);
		setAlwaysOnTop(true);
		setVisible(true);
	}
	
	
	/** レイアウトを行う  */
	private static void putConstraints(SpringLayout layout, Component component, int top, String topEdge, Component topAnchor, int bottom, String bottomEdge, Component bottomAnchor, int left, String leftEdge, Component leftAnchor, int right, String rightEdge, Component rightAnchor) {
		// Only the top and left edges take the given offsets; South and East are always pinned
		// with offset 0, so a fixed size has to be expressed as negative top and left offsets.
		layout.putConstraint(SpringLayout.NORTH, component, top, topEdge, topAnchor);
		layout.putConstraint(SpringLayout.SOUTH, component, 0, bottomEdge, bottomAnchor);
		layout.putConstraint(SpringLayout.WEST, component, left, leftEdge, leftAnchor);
		layout.putConstraint(SpringLayout.EAST, component, 0, rightEdge, rightAnchor);
	}
	
	/** ハイパーリンクが押された  */
	@Override
	public final void hyperlinkUpdate(HyperlinkEvent event) {
		// Hover enter and exit events are ignored; only a click opens the link.
		if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		try {
			// Opens the link in the system browser; I/O and URI errors are only printed.
			Desktop.getDesktop().browse(event.getURL().toURI());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	/** アクションリスナ */
	@Override
	public final void actionPerformed(ActionEvent event) {
		Object source;
		// Only the OK button closes the dialog; other sources are ignored.
		if ((source = event.getSource()) == okButton) {
			dispose();
		}
	}
	
}
