package com.ixvolix.applet.ca;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the password that protects a PFX backup. The labels come from the applet's resource
 * bundle; the title is set by the caller before each showing.
 */
public class PasswDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JPasswordField passwordField = new JPasswordField(20);

	/**
	 * What was typed when OK was pressed; null after Cancel or closing the window.
	 */
	private String password = null;

	public PasswDialog(JFrame owner, boolean modal, ResourceBundle resource) {
		super(owner, modal);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		JButton ok = new JButton(resource.getString("passw.button.ok"));
		JButton cancel = new JButton(resource.getString("passw.button.cancel"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				password = new String(passwordField.getPassword());
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

		JPanel fields = new JPanel(new BorderLayout(5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		fields.add(new JLabel(resource.getString("passw.label")), BorderLayout.NORTH);
		fields.add(passwordField, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the password field presses OK
		getRootPane().setDefaultButton(ok);
		pack();
	}

	/**
	 * Each showing starts with an empty field and no password.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			password = null;
			passwordField.setText("");
		}
		super.setVisible(visible);
	}

	public String getPassword() {
		return password;
	}
}
