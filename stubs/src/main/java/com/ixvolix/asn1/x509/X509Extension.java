package com.ixvolix.asn1.x509;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;

/**
 * Stand-in for the maker's ASN.1 library: an X.509 Extension, SEQUENCE {extnID, [critical,]
 * extnValue}.
 */
public class X509Extension extends ASN1Object {

	/** OID of the SubjectAlternativeName extension. */
	public static final String id_ce_SubjectAlternativeName = "2.5.29.17";

	/** The extension; set by the subclasses that build theirs. */
	protected Extension extension;

	/** For subclasses. */
	protected X509Extension() {
	}

	/** From the DER of an Extension. */
	public X509Extension(byte[] der) {
		extension = Extension.getInstance(der);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return extension.toASN1Primitive();
	}
}
