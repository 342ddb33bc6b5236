package com.ixvolix.asn1.pkcs12;

import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/** Stand-in for the maker's ASN.1 library: the PKCS#9 friendlyName attribute (a BMPString). */
public class FriendlyName extends Attribute {

	public FriendlyName(String name) {
		super(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERSet(new DERBMPString(name)));
	}
}
