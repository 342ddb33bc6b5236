package com.ixvolix.util;

/** Stand-in for the maker's Base64 helper, on java.util.Base64 (MIME: line breaks allowed). */
public class Base64 {

	/** Base64 in lines of 64 characters, as PEM has them. */
	public static String encodeBytes(byte[] data) {
		return java.util.Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(data);
	}

	/**
	 * Decodes base64 text; line breaks and other non-base64 characters are skipped. Null when the
	 * text holds no base64 data.
	 */
	public static byte[] decode(String text) {
		byte[] data = java.util.Base64.getMimeDecoder().decode(text);
		return data.length == 0 ? null : data;
	}
}
