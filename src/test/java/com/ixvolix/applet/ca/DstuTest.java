package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A DSTU 4145 key: the request is made and installed, the DSTU chain completed, and the key is
 * not exported to a PFX.
 */
class DstuTest {
	@Test
	void dstuCertificateGetsItsChainAndNoPfx() throws Exception {
		AppletCA applet = Page.start("dstu");
		String request = applet.genPkcs10Addon(RequestTest.json("807", "257", "CN=Dstu User, O=Test Org"));
		assertTrue(applet.installCertificate(request));
		assertEquals(0, Page.count("PASSWORD"));
		assertEquals(0, InstallTest.pfx(new File(Page.home, "Keystore")).length);
		assertEquals(0, Page.count("ERROR"), Page.shown.toString());
		applet.viewCert(applet.getCertificate(request));
		String view = Page.shown.get(Page.shown.size() - 1);
		assertTrue(view.contains("Dstu User"), view);
		assertTrue(view.contains("Центральний засвідчувальний орган"), view);
	}
}
