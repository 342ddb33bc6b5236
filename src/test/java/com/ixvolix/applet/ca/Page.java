package com.ixvolix.applet.ca;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Test helper: joins the applet as example/page.jsh does, and answers its modal dialogs from
 * another thread the way a user would, recording what each dialog said.
 */
final class Page {
	/** The password typed into the next password dialogs, or null to press Cancel. */
	static volatile String password = "secret";
	/** The folder the folder chooser picks, or null to press Cancel. */
	static volatile File folder = null;
	/** What the dialogs showed: "ERROR: ...", "WARNING: ...", "INFO: ...", "PASSWORD: title", "CHOOSER: title", "VIEW: texts". */
	static final List<String> shown = new CopyOnWriteArrayList<String>();

	static final ResourceBundle texts = ResourceBundle.getBundle("com/ixvolix/applet/ca/resources/AppletResource");

	static File home;

	/**
	 * Makes the applet and calls init() as the page's plug-in did, with user.home in a new folder of
	 * this test class's own under target/.
	 */
	static AppletCA start(String name) throws Exception {
		home = new File("target/home/" + name).getAbsoluteFile();
		delete(home);
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		// a modal dialog hidden before its show() waits for it would never return: each dialog is
		// answered at the poll after the one that first saw it showing
		final Set<Window> seen = new HashSet<Window>();
		Thread answerer = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(100);
						SwingUtilities.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								for (Window w : Window.getWindows())
									if (w instanceof JDialog && w.isShowing() && !seen.add(w)) {
										seen.remove(w);
										answer((JDialog) w);
									}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		answerer.setDaemon(true);
		answerer.start();
		AppletCA applet = new AppletCA();
		applet.init();
		return applet;
	}

	/** Deletes a file, or a folder with all it holds. */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private static void answer(JDialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class);
		JFileChooser chooser = find(dialog, JFileChooser.class);
		JPasswordField field = find(dialog, JPasswordField.class);
		if (pane != null) {
			String kind = pane.getMessageType() == JOptionPane.ERROR_MESSAGE ? "ERROR"
					: pane.getMessageType() == JOptionPane.WARNING_MESSAGE ? "WARNING" : "INFO";
			shown.add(kind + ": " + pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
		} else if (chooser != null) {
			shown.add("CHOOSER: " + chooser.getDialogTitle() + " / " + chooser.getApproveButtonText());
			if (folder != null) {
				chooser.setSelectedFile(folder);
				chooser.approveSelection();
			} else
				chooser.cancelSelection();
		} else if (field != null) {
			shown.add("PASSWORD: " + dialog.getTitle());
			if (password != null) {
				field.setText(password);
				dialog.getRootPane().getDefaultButton().doClick();
			} else
				find(dialog, AbstractButton.class, texts.getString("passw.button.cancel")).doClick();
		} else {
			StringBuilder text = new StringBuilder("VIEW:");
			collect(dialog, text);
			shown.add(text.toString());
			dialog.setVisible(false);
		}
	}

	static <T> T find(Container c, Class<T> type) {
		return find(c, type, null);
	}

	private static <T> T find(Container c, Class<T> type, String buttonText) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (buttonText == null || buttonText.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, buttonText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void collect(Container c, StringBuilder text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel)
				text.append(' ').append(((JLabel) child).getText());
			else if (child instanceof JTextComponent)
				text.append(' ').append(((JTextComponent) child).getText());
			else if (child instanceof JList)
				for (int i = 0; i < ((JList<?>) child).getModel().getSize(); i++)
					text.append(' ').append(((JList<?>) child).getModel().getElementAt(i));
			if (child instanceof Container)
				collect((Container) child, text);
		}
	}

	/** The messages of one kind that the dialogs showed. */
	static long count(String kind) {
		long count = 0;
		for (String s : shown)
			if (s.startsWith(kind + ":"))
				count++;
		return count;
	}

	static PKCS10CertificationRequest request(String pem) throws Exception {
		return (PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject();
	}

	/** The applet's log, where its System.out goes. */
	static String log() throws Exception {
		return Files.readString(new File(System.getProperty("java.io.tmpdir"), "cryptoext-jvm.log").toPath());
	}
}
