package com.ixvolix.util;

import java.util.HexFormat;

/** Stand-in for the maker's hex helper. */
public class Hex {

	/** Lower-case hex of the bytes. */
	public static String encode(byte[] data) {
		return HexFormat.of().formatHex(data);
	}
}
