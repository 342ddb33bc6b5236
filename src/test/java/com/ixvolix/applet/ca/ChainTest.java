package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * J7 install of a chain from the CA (user, CA, root), then J6 install into a store.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChainTest {
	static AppletCA applet;
	static String cert;

	@BeforeAll
	static void start() throws Exception {
		applet = Page.start("chain");
		cert = applet.getCertificate(applet.genPkcs10Addon(RequestTest.json("1", "2048", "CN=Chain User, O=Test Org")));
	}

	@BeforeEach
	void clear() {
		Page.shown.clear();
	}

	/** An embedded certificate of the applet, as the CA sends it in PEM. */
	static String embedded(String field) throws Exception {
		java.lang.reflect.Field f = AppletCA.class.getDeclaredField(field);
		f.setAccessible(true);
		return "-----BEGIN CERTIFICATE-----\n" + f.get(null) + "\n-----END CERTIFICATE-----\n";
	}

	@Test
	@Order(1)
	void installCertChainMakesPfxAtTheRootsTurn() throws Exception {
		assertTrue(applet.installCertChain(cert + "\n" + embedded("ca_new_2015_2020") + embedded("root_new_2015_2022")));
		assertEquals(2, Page.count("PASSWORD"));
		File[] keystore = InstallTest.pfx(new File(Page.home, "Keystore"));
		assertEquals(1, keystore.length);
		String pfx = InstallTest.open(keystore[0], "secret");
		assertEquals(3, InstallTest.certificates(pfx));
		assertTrue(pfx.contains("CN = Chain User"), pfx);
		assertTrue(pfx.contains("CN = CA Inter-Metl CESARIS. RSA"), pfx);
		assertTrue(pfx.contains("CN = AMB Group. Root CA"), pfx);
	}

	@Test
	@Order(2)
	void installCertificateIntoStores() throws Exception {
		InstallTest.pfx(new File(Page.home, "Keystore"))[0].delete();
		assertTrue(applet.installCertificate(cert, "MY"));
		assertEquals(1, InstallTest.pfx(new File(Page.home, "Keystore")).length);
		Page.shown.clear();
		assertTrue(applet.installCertificate(embedded("root_new_2015_2022"), "ROOT"));
		assertTrue(applet.installCertificate(embedded("ca_new_2015_2020"), "CA"));
		assertFalse(applet.installCertificate("", "MY"));
		assertEquals(1, Page.shown.size(), Page.shown.toString());
		assertTrue(Page.shown.get(0).startsWith("ERROR: MY: " + Page.texts.getString("error.cert.isNull")));
	}
}
