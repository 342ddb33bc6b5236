package com.ixvolix.asn1;

/** Stand-in for the maker's ASN.1 library: an OBJECT IDENTIFIER, Bouncy Castle's. */
public class ASN1ObjectIdentifier extends org.bouncycastle.asn1.ASN1ObjectIdentifier {

	/** The OID in dotted form, e.g. "2.5.29.14". */
	public ASN1ObjectIdentifier(String oid) {
		super(oid);
	}
}
