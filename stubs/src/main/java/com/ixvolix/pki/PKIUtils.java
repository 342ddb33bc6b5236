package com.ixvolix.pki;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.jcajce.util.BCJcaJceHelper;

import com.ixvolix.util.Base64;

/**
 * Stand-in for the maker's PKI helpers. Certificates are read by a Bouncy Castle
 * CertificateFactory (Bouncy Castle not being registered), so a DSTU 4145 key's algorithm
 * is "DSTU4145".
 */
public class PKIUtils {

	/** A certificate from base64 (line breaks allowed) or PEM. */
	public static X509Certificate loadCertFromBase64(String base64) throws CertificateException {
		return loadCertFromBytes(Base64.decode(base64.replaceAll("-----[^-]*-----", "")));
	}

	/** A certificate from its DER. */
	public static X509Certificate loadCertFromBytes(byte[] der) throws CertificateException {
		return (X509Certificate) new BCJcaJceHelper().createCertificateFactory("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * The first value of an attribute (e.g. "CN") of a name, the JDK's or Bouncy Castle's; null when
	 * absent.
	 */
	public static String getPrincipalField(Principal principal, String field) {
		X500Name name = principal instanceof X500Principal
				? X500Name.getInstance(((X500Principal) principal).getEncoded()) : new X500Name(principal.getName());
		RDN[] rdns = name.getRDNs(BCStyle.INSTANCE.attrNameToOID(field));
		return rdns.length == 0 ? null : ((ASN1String) rdns[0].getFirst().getValue()).getString();
	}
}
