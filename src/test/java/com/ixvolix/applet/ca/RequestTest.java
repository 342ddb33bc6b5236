package com.ixvolix.applet.ca;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.x500.X500Principal;
import javax.swing.UIManager;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J1 start, J2 and J3 requests, J4 test certificate, J10 folder chooser, and the rules of the
 * request: the DN rewriting, provType to algorithm, the JSON's tags, the provider name; and
 * installCertChain's order (the user's certificate first).
 */
class RequestTest {
	static AppletCA applet;

	@BeforeAll
	static void start() throws Exception {
		applet = Page.start("request");
	}

	@BeforeEach
	void clear() {
		Page.shown.clear();
	}

	static String json(String provType, String keySize, String subjectDN) {
		return "{\"provName\": \"Test Provider\", \"provType\": \"" + provType + "\", \"keySize\": \"" + keySize
				+ "\", \"keySpec\": \"1\", \"subjectDN\": \"" + subjectDN + "\", \"friendlyName\": \"Test key\", "
				+ "\"certTemplate\": \"\", \"isPublishCert\": \"false\", \"isCodeEDRPUO\": \"true\", "
				+ "\"isKeySecurity\": \"false\", \"isExportable\": \"true\"}";
	}

	static String subject(PKCS10CertificationRequest request) throws Exception {
		return new X500Principal(request.getSubject().getEncoded()).getName();
	}

	static boolean verifies(PKCS10CertificationRequest request) throws Exception {
		return request.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.setProvider(new BouncyCastleProvider()).build(request.getSubjectPublicKeyInfo()));
	}

	@Test
	void startRegistersProviderAndTexts() throws Exception {
		assertNotNull(Security.getProvider("AMB"));
		assertTrue(Page.log().contains("AMB provider loaded OK."));
		assertEquals(Page.texts.getString("button.yes"), UIManager.get("OptionPane.yesButtonText"));
		ResourceBundle api = ResourceBundle.getBundle("com/ixvolix/api/resources/ApiResources");
		assertEquals(api.getString("button.cancel"), UIManager.get("FileChooser.cancelButtonText"));
	}

	@Test
	void generatePkcs10GivesVerifiedRequest() throws Exception {
		String pem = applet.generatePkcs10("Test Provider", "1", "2048", "1", "CN=Іван Петренко, O=Test Org, L=Львів",
				"Ivan key", "", "false", "true", "false", "true", "");
		PKCS10CertificationRequest request = Page.request(pem);
		assertTrue(verifies(request));
		assertEquals("CN=Іван Петренко,O=Test Org,L=Львів,C=UA", subject(request));
		ASN1Encodable name = request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_friendlyName)[0].getAttrValues().getObjectAt(0);
		assertEquals("Ivan key", name.toString());
		Extensions extensions = Extensions.getInstance(
				request.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)[0].getAttrValues().getObjectAt(0));
		List<String> oids = new ArrayList<String>();
		for (ASN1ObjectIdentifier oid : extensions.getExtensionOIDs())
			oids.add(oid.getId());
		assertEquals(List.of("1.2.804.2.1.1.1.11.32206929.6.4.0", "1.2.804.2.1.1.1.11.32206929.6.4.1", "2.5.29.14"), oids);
		assertTrue(new File(Page.home, "Keystore").isDirectory());
		assertEquals(0, Page.shown.size(), Page.shown.toString());
	}

	@Test
	void genPkcs10AddonTakesThePagesJson() throws Exception {
		PKCS10CertificationRequest request = Page.request(applet.genPkcs10Addon(json("24", "2048", "CN=Test User, O=Test Org")));
		assertTrue(verifies(request));
		assertEquals("CN=Test User,O=Test Org,C=UA", subject(request));
	}

	@Test
	void stateIsDroppedForKyivAndSevastopolOnly() throws Exception {
		for (String city : new String[] { "Київ", "Киев", "Севастополь" })
			assertEquals("CN=Test,L=" + city + ",C=UA", subject(Page.request(applet.genPkcs10Addon(
					json("1", "1024", "CN=Test, L=" + city + ", S=Region")))));
		assertEquals("CN=Test,L=Одеса,ST=Region,C=UA",
				subject(Page.request(applet.genPkcs10Addon(json("1", "1024", "CN=Test, L=Одеса, S=Region")))));
	}

	@Test
	void provTypeChoosesTheAlgorithm() throws Exception {
		assertEquals("1.2.840.113549.1.1.5", Page.request(applet.genPkcs10Addon(json("5", "1024", "CN=T")))
				.getSignatureAlgorithm().getAlgorithm().getId());
		assertEquals("1.2.840.113549.1.1.11", Page.request(applet.genPkcs10Addon(json("24", "1024", "CN=T")))
				.getSignatureAlgorithm().getAlgorithm().getId());
		PKCS10CertificationRequest dstu = Page.request(applet.genPkcs10Addon(json("807", "257", "CN=T")));
		assertEquals("1.2.804.2.1.1.1.1.3.1.1", dstu.getSignatureAlgorithm().getAlgorithm().getId());
		// the applet verifies each request it made and shows an error where that fails
		assertEquals(0, Page.count("ERROR"), Page.shown.toString());
	}

	@Test
	void wrongInputShowsAnErrorAndGivesNoRequest() {
		assertEquals("", applet.genPkcs10Addon(json("1", "1024", "CN=T").replace("\"keySize\"", "\"size\"")));
		assertEquals("", applet.genPkcs10Addon("{}"));
		assertEquals("", applet.generatePkcs10(" ", "1", "1024", "1", "CN=T", "", "", "", "", "", ""));
		assertEquals("", applet.generatePkcs10("Test Provider", "1", "1024", "1", "", "", "", "", "", "", ""));
		// no key: the empty request decodes to null, which the applet names itself
		assertEquals("", applet.generatePkcs10("Test Provider", "1", "abc", "1", "CN=T", "", "", "", "", "", ""));
		assertEquals(7, Page.count("ERROR"), Page.shown.toString());
		assertTrue(Page.shown.get(0).contains("JSON"));
		assertTrue(Page.shown.get(2).contains("Incorrect provider name"));
		assertTrue(Page.shown.get(6).endsWith("PKCS#10 = null."), Page.shown.get(6));
	}

	@Test
	void getCertificateIssuesTestCertificateForTheRequest() throws Exception {
		String pem = applet.genPkcs10Addon(json("1", "2048", "CN=Cert User, O=Test Org"));
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(applet.getCertificate(pem).getBytes()));
		PKCS10CertificationRequest request = Page.request(pem);
		assertEquals(3, cert.getVersion());
		assertTrue(cert.getIssuerX500Principal().getName().contains("CN=Test Sample Org CA"));
		assertEquals(subject(request), cert.getSubjectX500Principal().getName());
		assertArrayEquals(request.getSubjectPublicKeyInfo().getEncoded(), cert.getPublicKey().getEncoded());
		assertEquals(List.of(1, "user@mail.example"), cert.getSubjectAlternativeNames().iterator().next());
		assertTrue(cert.getKeyUsage()[2]);
		assertNotNull(cert.getExtensionValue("2.5.29.31"));
		assertNotNull(cert.getExtensionValue("2.5.29.46"));
		// a request that failed ("") gets no certificate, not one for the request before it
		assertEquals("", applet.getCertificate(""));
	}

	@Test
	void installCertChainNeedsTheUserCertificateFirst() throws Exception {
		String cert = applet.getCertificate(applet.genPkcs10Addon(json("1", "1024", "CN=Order User")));
		assertFalse(applet.installCertChain(ChainTest.embedded("root_new_2015_2022") + ChainTest.embedded("ca_new_2015_2020") + cert));
		assertEquals(0, Page.count("PASSWORD"));
		assertEquals(0, InstallTest.pfx(new File(Page.home, "Keystore")).length);
	}

	@Test
	void directoryChooserGivesTheFolderOrNull() {
		Page.folder = Page.home;
		assertEquals(Page.home.getPath(), applet.directoryChooser());
		Page.folder = null;
		assertNull(applet.directoryChooser());
		assertEquals("CHOOSER: " + Page.texts.getString("button.select.directory_t") + " / "
				+ Page.texts.getString("button.select.directory"), Page.shown.get(0));
	}
}
