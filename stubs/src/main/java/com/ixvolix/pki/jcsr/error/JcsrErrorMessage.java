package com.ixvolix.pki.jcsr.error;

import java.awt.EventQueue;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Stand-in for the maker's library: the error messages of the request library. Its texts come from
 * the bundle com/ixvolix/pki/jcsr/error/ErrorMessages; the messages are modal JOptionPane dialogs.
 */
public class JcsrErrorMessage {

	private final ResourceBundle bundle;

	/** Loads the messages for the locale; throws MissingResourceException when they can't load. */
	public JcsrErrorMessage(Locale locale) {
		bundle = ResourceBundle.getBundle("com/ixvolix/pki/jcsr/error/ErrorMessages", locale);
	}

	public void showMessageError(String message) {
		show(message, "title.error", JOptionPane.ERROR_MESSAGE);
	}

	public void showMessageWarning(String message) {
		show(message, "title.warning", JOptionPane.WARNING_MESSAGE);
	}

	public void showMessageInfo(String message) {
		show(message, "title.info", JOptionPane.INFORMATION_MESSAGE);
	}

	/** The message for a key of the bundle, e.g. error.error, error.noAmbProv, error.cesaris. */
	public String getErrorString(String key) {
		return bundle.getString(key);
	}

	/** Names the library's error code and the Windows error code. */
	public String getErrorString(int libraryError, int windowsError) {
		return String.format(bundle.getString("error.codes"), libraryError, windowsError);
	}

	// Shows the dialog on the event dispatch thread and returns once it is closed
	private void show(final String message, final String titleKey, final int type) {
		Runnable r = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, message, bundle.getString(titleKey), type);
			}
		};
		if (EventQueue.isDispatchThread()) {
			r.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			System.out.println("JcsrErrorMessage: " + e);
		}
	}
}
