package com.ixvolix.asn1.x509.extensions;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;

import com.ixvolix.asn1.x509.X509Extension;

/**
 * Stand-in for the maker's ASN.1 library: the SubjectKeyIdentifier extension, non-critical as
 * RFC 5280 4.2.1.2 requires.
 */
public class SubjectKeyIdentifier extends X509Extension {

	/** The key identifier of a SubjectPublicKeyInfo DER: SHA-1 of the key bits (RFC 5280 method 1). */
	public void setKeyIdentifier(byte[] encodedKey) throws IOException {
		extension = new Extension(Extension.subjectKeyIdentifier, false, new BcX509ExtensionUtils()
				.createSubjectKeyIdentifier(SubjectPublicKeyInfo.getInstance(encodedKey)).getEncoded());
	}

	/**
	 * OPTIONAL marks an ASN.1 component that may be left out. This extension always carries its
	 * key identifier and is never critical, so the flag changes nothing in the encoding.
	 */
	public void setOptional(boolean optional) {
	}
}
