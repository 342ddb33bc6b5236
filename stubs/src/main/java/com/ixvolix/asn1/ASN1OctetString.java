package com.ixvolix.asn1;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/** Stand-in for the maker's ASN.1 library: an OCTET STRING, filled by ASN1Tools.derDecode. */
public class ASN1OctetString extends ASN1Object {

	byte[] value;

	/** An empty value to be filled by ASN1Tools.derDecode. */
	public ASN1OctetString() {
	}

	public ASN1OctetString(byte[] value) {
		this.value = value;
	}

	/** The octets. */
	public byte[] getByteArray() {
		return value;
	}

	@Override
	public ASN1Primitive toASN1Primitive() {
		return new DEROctetString(value);
	}
}
