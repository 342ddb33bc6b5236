package com.ixvolix.asn1;

import java.util.ArrayList;

/**
 * Stand-in for the maker's ASN.1 library: a SEQUENCE OF, filled by ASN1Tools.derDecode with
 * objects of the element class (made through its constructor taking a Bouncy Castle
 * ASN1Sequence).
 */
public class ASN1SequenceOf extends ArrayList<Object> {

	final Class<?> type;

	public ASN1SequenceOf(Class<?> type) {
		this.type = type;
	}
}
