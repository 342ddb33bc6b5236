package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * J5's failures, in an applet of their own: a certificate that can't be read is refused and holds
 * up no install after it; a backup cancelled at its password fails the install.
 */
class InstallFailureTest {
	@Test
	void failedInstallsGiveFalseAndHoldUpNoneAfterThem() throws Exception {
		AppletCA applet = Page.start("failure");
		String request = applet.genPkcs10Addon(RequestTest.json("1", "1024", "CN=Failure User"));
		assertFalse(applet.installCertificate("-----BEGIN CERTIFICATE-----\nMIIBad\n-----END CERTIFICATE-----"));
		assertTrue(Page.shown.get(0).startsWith("ERROR:"), Page.shown.toString());
		Page.password = null;
		assertFalse(applet.installCertificate(request));
		assertEquals(1, Page.count("PASSWORD"));
		assertEquals(0, InstallTest.pfx(new File(Page.home, "Keystore")).length);
	}
}
