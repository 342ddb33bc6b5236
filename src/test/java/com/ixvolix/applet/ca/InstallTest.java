package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J5 install of a certificate with its PFX backup, J9 the backup again and its Cancel, J8 view,
 * J11 close: one applet, in the order a page calls them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InstallTest {
	static AppletCA applet;
	static String request;

	@BeforeAll
	static void start() throws Exception {
		applet = Page.start("install");
		request = applet.genPkcs10Addon(RequestTest.json("1", "2048", "CN=Install User, O=Test Org"));
	}

	@BeforeEach
	void clear() {
		Page.shown.clear();
		Page.password = "secret";
	}

	/** The PFX files in a folder. */
	static File[] pfx(File folder) {
		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".pfx");
			}
		});
		return files == null ? new File[0] : files;
	}

	/** Opens a PFX with the password, as `openssl pkcs12` does, and gives the key and certificates it holds. */
	static String open(File file, String password) throws Exception {
		Process openssl = new ProcessBuilder("openssl", "pkcs12", "-in", file.getPath(), "-passin", "pass:" + password,
				"-nodes").redirectErrorStream(true).start();
		String out = new String(openssl.getInputStream().readAllBytes());
		assertEquals(0, openssl.waitFor(), out);
		assertTrue(out.contains("-----BEGIN PRIVATE KEY-----"), out);
		return out;
	}

	/** How many certificates an openssl output holds. */
	static int certificates(String pem) {
		return pem.split("-----BEGIN CERTIFICATE-----").length - 1;
	}

	@Test
	@Order(1)
	void installCertificateMakesPfxBackups() throws Exception {
		assertTrue(applet.installCertificate(request));
		assertEquals(List.of("PASSWORD: " + Page.texts.getString("passw.title.nowin"),
				"PASSWORD: " + Page.texts.getString("passw.title.win")), Page.shown.subList(0, 2));
		File[] keystore = pfx(new File(Page.home, "Keystore"));
		File[] home = pfx(Page.home);
		assertEquals(1, keystore.length);
		assertEquals(1, home.length);
		assertTrue(home[0].getName().startsWith("Test key_"));
		assertEquals(3, certificates(open(keystore[0], "secret")));
		assertEquals(3, certificates(open(home[0], "secret")));
		assertTrue(Page.shown.get(2).startsWith("INFO: " + Page.texts.getString("button.saveAs.OK.pfx")));
		assertTrue(Page.shown.get(2).contains(home[0].getPath()));
		Properties signer = new Properties();
		FileInputStream in = new FileInputStream(new File(Page.home, ".AMB/SignerApplet/Signer.properties"));
		try {
			signer.load(in);
		} finally {
			in.close();
		}
		assertEquals(home[0].getPath(), signer.getProperty("user.pfx"));
		assertEquals("Install User", signer.getProperty("user.cert"));
	}

	@Test
	@Order(2)
	void saveBackupPfxAgainGivesItsPath() throws Exception {
		String path = applet.saveBackupPfx();
		assertEquals(pfx(Page.home)[0].getPath(), path);
		assertEquals(3, certificates(open(new File(path), "secret")));
		assertEquals(2, Page.count("PASSWORD"));
	}

	@Test
	@Order(3)
	void cancelInThePasswordDialogWritesNoPfx() {
		for (File f : pfx(new File(Page.home, "Keystore")))
			f.delete();
		Page.password = null;
		assertEquals("", applet.saveBackupPfx());
		assertEquals(0, pfx(new File(Page.home, "Keystore")).length);
		assertEquals(1, Page.count("PASSWORD"));
	}

	@Test
	@Order(4)
	void viewCertShowsTheCertificateAndChain() {
		// the certificate given, not the one installed last
		applet.viewCert(applet.getCertificate(applet.genPkcs10Addon(RequestTest.json("1", "1024", "CN=Viewed User"))));
		String view = Page.shown.get(0);
		assertTrue(view.startsWith("VIEW:"));
		assertTrue(view.contains("Viewed User"), view);
		assertTrue(view.contains("CA Inter-Metl CESARIS. RSA"));
		applet.viewCert("");
		assertTrue(Page.shown.get(1).startsWith("ERROR:"));
	}

	@Test
	@Order(5)
	void destroyDisposesTheDialogs() {
		applet.destroy();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog)
				assertFalse(w.isDisplayable(), w.toString());
	}
}
