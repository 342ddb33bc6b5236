package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.ixvolix.pki.jcsr.csp.JCSRJNI;

/**
 * The Windows branches, through the stand-ins of the Windows host: J1 trust store, J2 requests
 * through the CSP and CryptoAPI, J6 install into the ROOT, MY and CA stores with the backup
 * through exportToPFX, J9 the key container of a non-RSA key, J8 the certificate file for the desktop.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WindowsTest {
	static AppletCA applet;
	/** The stand-in's stores, which every instance shares. */
	static final JCSRJNI host = new JCSRJNI();

	@BeforeAll
	static void start() throws Exception {
		// AWT and the process launcher (for certutil) start on the real system first; then the
		// applet sees Windows
		new JFrame().pack();
		new ProcessBuilder("true").start().waitFor();
		System.setProperty("os.name", "Windows 10");
		new File(System.getenv("APPDATA"), "../LocalLow/Sun/Java/Deployment/security").mkdirs();
		applet = Page.start("windows");
	}

	@BeforeEach
	void clear() {
		Page.shown.clear();
	}

	static String thumbprint(String pem) throws Exception {
		byte[] der = java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes())).getEncoded();
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(der));
	}

	@Test
	@Order(1)
	void initKeepsTheDeploymentTrustStore() throws Exception {
		KeyStore jks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream(new File(System.getenv("APPDATA"),
				"../LocalLow/Sun/Java/Deployment/security/trusted.cacerts"));
		try {
			jks.load(in, new char[0]);
		} finally {
			in.close();
		}
		assertTrue(jks.isCertificateEntry("jcecodesignca"));
		assertTrue(jks.isCertificateEntry("ambrootca"));
		assertTrue(Page.log().contains("JNI Library loaded OK."));
	}

	@Test
	@Order(2)
	void requestsThroughTheCspAndCryptoApi() throws Exception {
		assertTrue(RequestTest.verifies(Page.request(applet.generatePkcs10("CESARIS CSP", "1", "2048", "1",
				"CN=Csp User, L=Київ", "", "", "false", "true", "false", "true"))));
		assertTrue(RequestTest.verifies(Page.request(applet.generatePkcs10(
				"Microsoft Enhanced RSA and AES Cryptographic Provider", "24", "2048", "1", "CN=Api User", "", "",
				"false", "true", "false", "true"))));
		assertEquals(0, Page.shown.size(), Page.shown.toString());
	}

	@Test
	@Order(3)
	void rootGoesIntoTheRootStoreOnce() throws Exception {
		String root = ChainTest.embedded("root_new_2015_2022");
		applet.installCertificate(root, "ROOT");
		assertNotNull(host.getCertByThumbprint("ROOT", thumbprint(root)));
		assertFalse(Page.log().contains("ROOT certificate already installed."));
		applet.installCertificate(root, "ROOT");
		assertTrue(Page.log().contains("ROOT certificate already installed."));
	}

	@Test
	@Order(4)
	void certificateGoesIntoMyWithItsChainAndBackup() throws Exception {
		String cert = applet.getCertificate(applet.generatePkcs10("Microsoft Enhanced RSA and AES Cryptographic Provider",
				"24", "2048", "1", "CN=Store User", "Store key", "", "false", "true", "false", "true"));
		applet.installCertificate(cert);
		assertTrue(applet.installCertificate(cert, "MY"));
		assertNotNull(host.getCertByThumbprint("MY", thumbprint(cert)));
		assertNotNull(host.getCertByThumbprint("CA", thumbprint(ChainTest.embedded("ca_new_2015_2020"))));
		assertNotNull(host.getCertByThumbprint("ROOT", thumbprint(ChainTest.embedded("root_new_2015_2022"))));
		assertTrue(Page.shown.contains("PASSWORD: " + Page.texts.getString("passw.title.win")));
		File[] pfx = InstallTest.pfx(Page.home);
		assertEquals(1, pfx.length);
		assertTrue(pfx[0].getName().startsWith("Store key_"));
		assertEquals(1, InstallTest.certificates(InstallTest.open(pfx[0], "secret")));
	}

	@Test
	@Order(5)
	void backupOfNonRsaKeyCopiesTheKeyContainer() throws Exception {
		File store = new File(Page.home, "store");
		store.mkdirs();
		File registry = new File(Page.home, ".registry/HKEY_CURRENT_USER/Software/AMB Software/CESARIS CSP/PKCS11/Providers");
		registry.mkdirs();
		Files.writeString(new File(registry, "StoreDir").toPath(), store.getPath());
		// the applet puts a backslash between the folder and token1.dat, as on Windows
		Files.writeString(new File(store.getPath() + "\\token1.dat").toPath(), "key container");
		applet.installCertificate(applet.getCertificate(applet.generatePkcs10("CESARIS CSP", "807", "257", "1",
				"CN=Dstu User, OU=Test Unit, O=Test Organisation, L=Київ", "Dstu key", "", "false", "true", "false", "true")));
		Page.shown.clear();
		String path = applet.saveBackupPfx();
		assertEquals(new File(Page.home, "token1.dat").getPath(), path);
		assertEquals("key container", Files.readString(new File(path).toPath()));
		assertTrue(Page.shown.get(0).startsWith("INFO: " + Page.texts.getString("button.saveAs.OK")));
	}

	@Test
	@Order(6)
	void shortDstuRequestThroughTheCspGetsItsOwnCertificate() throws Exception {
		// under 256 bytes of DER its base64 would not start with "MII", the start getCertificate looks for
		String pem = applet.generatePkcs10("CESARIS CSP", "807", "257", "1", "CN=Petro DSTU, O=Corp", "petro", "",
				"false", "true", "false", "true");
		X509Certificate cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(applet.getCertificate(pem).getBytes()));
		assertArrayEquals(Page.request(pem).getSubjectPublicKeyInfo().getEncoded(), cert.getPublicKey().getEncoded());
	}

	@Test
	@Order(7)
	void viewCertHandsTheCertificateFileToTheDesktop() throws Exception {
		// Windows' temp folder ends with a separator, and its path may hold a space
		String tmp = System.getProperty("java.io.tmpdir");
		File folder = new File(Page.home, "Local Temp");
		folder.mkdirs();
		System.setProperty("java.io.tmpdir", folder.getPath() + File.separator);
		try {
			String root = ChainTest.embedded("root_new_2015_2022");
			applet.viewCert(root);
			assertArrayEquals(java.security.cert.CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(root.getBytes())).getEncoded(),
					Files.readAllBytes(new File(folder, "cert.cer").toPath()));
		} finally {
			System.setProperty("java.io.tmpdir", tmp);
		}
	}
}
