package com.ixvolix.asn1.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;

/**
 * Stand-in for the maker's ASN.1 library: a signature AlgorithmIdentifier, Bouncy Castle's.
 * The PKCS#1 (RSA) algorithms get NULL parameters (RFC 4055), the others none.
 */
public class AlgorithmIdentifier extends org.bouncycastle.asn1.x509.AlgorithmIdentifier {

	public AlgorithmIdentifier(String oid) {
		super(new ASN1ObjectIdentifier(oid), oid.startsWith("1.2.840.113549.1.1.") ? DERNull.INSTANCE : null);
	}
}
