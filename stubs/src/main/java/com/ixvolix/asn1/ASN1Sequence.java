package com.ixvolix.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/** Stand-in for the maker's ASN.1 library: a SEQUENCE; getEncoded() gives its DER. */
public class ASN1Sequence extends ASN1Object {

	private final ASN1EncodableVector items = new ASN1EncodableVector();

	/** Appends a component. */
	public void add(ASN1Encodable item) {
		items.add(item);
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DERSequence(items);
	}
}
