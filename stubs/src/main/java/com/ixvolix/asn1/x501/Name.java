package com.ixvolix.asn1.x501;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Stand-in for the maker's ASN.1 library: an X.501 distinguished name from its text, e.g.
 * "CN=..., O=..., L=..., S=..., C=UA" (S is the state, ST) or an RFC 2253 name. The JDK's
 * X500Principal parses it, so the order and the string types (UTF8String for Cyrillic) are the
 * JDK's, and a name read back from a request gives the same DER.
 */
public class Name extends X500Name {

	public Name(String dn) {
		super(X500Name.getInstance(new X500Principal(dn.replaceAll("(^|,)\\s*S=", "$1ST=")).getEncoded()).getRDNs());
	}
}
