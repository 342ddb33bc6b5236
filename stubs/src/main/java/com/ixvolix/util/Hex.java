package com.ixvolix.util;

/** Stand-in for the maker's hex helper. */
public class Hex {

	/** Lower-case hex of the bytes. */
	public static String encode(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}
}
