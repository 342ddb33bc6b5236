package com.ixvolix.api.tools.cert;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Stand-in for the maker's library: a dialog that shows a certificate (subject, issuer, serial
 * number, validity, whether a private key is held) and the subjects of its chain.
 */
public class CertViewDialog extends JDialog {

	private final JPanel form = new JPanel(new GridBagLayout());
	private final JTextField subject = field("Subject:"), issuer = field("Issuer:"),
			serial = field("Serial number:"), notBefore = field("Valid from:"),
			notAfter = field("Valid to:"), privateKey = field("Private key:");
	private final DefaultListModel<String> chainModel = new DefaultListModel<String>();
	private final JScrollPane chainPane;

	public CertViewDialog(Frame owner, boolean modal) {
		super(owner, "Certificate", modal);
		JList<String> list = new JList<String>(chainModel);
		list.setVisibleRowCount(3);
		chainPane = new JScrollPane(list);
		chainPane.setBorder(BorderFactory.createTitledBorder("Certificate chain"));
		JButton close = new JButton(ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources")
				.getString("button.close"));
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		add(form, BorderLayout.NORTH);
		add(chainPane, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** Shows the certificate; showChain tells whether the chain list is shown. */
	public void setCertificate(X509Certificate cert, boolean hasPrivateKey, boolean showChain) {
		show(subject, cert.getSubjectX500Principal());
		show(issuer, cert.getIssuerX500Principal());
		show(serial, cert.getSerialNumber().toString(16).toUpperCase());
		show(notBefore, cert.getNotBefore());
		show(notAfter, cert.getNotAfter());
		show(privateKey, hasPrivateKey ? "Yes" : "No");
		chainPane.setVisible(showChain);
		pack();
	}

	/** Lists the subject of each certificate of the chain; null slots are skipped. */
	public void setCertChain(X509Certificate[] chain) {
		chainModel.clear();
		for (X509Certificate c : chain)
			if (c != null)
				chainModel.addElement(c.getSubjectX500Principal().toString());
	}

	/** Hides and disposes the dialog. */
	public void closeWindow() {
		setVisible(false);
		dispose();
	}

	// Adds a labelled read-only field as the next row of the form
	private JTextField field(String label) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = form.getComponentCount() / 2;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		form.add(new JLabel(label), c);
		JTextField f = new JTextField(40);
		f.setEditable(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		form.add(f, c);
		return f;
	}

	// Sets the text and shows its start
	private static void show(JTextField f, Object value) {
		f.setText(String.valueOf(value));
		f.setCaretPosition(0);
	}
}
