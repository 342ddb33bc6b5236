package com.ixvolix.asn1.x509;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import com.ixvolix.pki.PKIUtils;

/** Stand-in for the maker's ASN.1 library: certificate helpers, handed on to PKIUtils. */
public class X509Utils {

	/** A certificate from base64 (line breaks allowed) or PEM. */
	public static X509Certificate loadCertFromBase64(String base64) throws CertificateException {
		return PKIUtils.loadCertFromBase64(base64);
	}

	/** The first value of a subject attribute such as "CN", null when absent. */
	public static String getSubjectDNField(X509Certificate cert, String field) {
		return PKIUtils.getPrincipalField(cert.getSubjectX500Principal(), field);
	}
}
