package com.ixvolix.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

import com.ixvolix.asn1.exceptions.ASN1Exception;

/** Stand-in for the maker's ASN.1 library: DER decoding into its value classes. */
public class ASN1Tools {

	/** Decodes der into target, an ASN1OctetString or an ASN1SequenceOf. */
	public static void derDecode(byte[] der, Object target) throws ASN1Exception {
		try {
			if (target instanceof ASN1OctetString) {
				((ASN1OctetString) target).value = org.bouncycastle.asn1.ASN1OctetString.getInstance(der).getOctets();
			} else {
				ASN1SequenceOf list = (ASN1SequenceOf) target;
				for (ASN1Encodable item : org.bouncycastle.asn1.ASN1Sequence.getInstance(der)) {
					list.add(list.type.getConstructor(org.bouncycastle.asn1.ASN1Sequence.class).newInstance(item));
				}
			}
		} catch (Exception e) {
			throw new ASN1Exception("DER decoding failed: " + e);
		}
	}
}
