package com.ixvolix.asn1.exceptions;

/** Stand-in for the maker's ASN.1 library: the error of an ASN.1 encoding or decoding step. */
public class ASN1Exception extends Exception {

	public ASN1Exception(String message) {
		super(message);
	}
}
