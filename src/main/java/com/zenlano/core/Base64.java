package com.zenlano.core;

/**
 * Standard Base64 (RFC 4648 alphabet with padding) without line breaks.
 */
public final class Base64 {
	private Base64() {
	}

	public static String encodeToString(byte[] data) {
		// The basic encoder: padding, no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Line breaks and other white space in the text (as in XML key blobs) are skipped.
	 */
	public static byte[] decode(String text) {
		// The MIME decoder skips every character outside the Base64 alphabet, line breaks
		// included.
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
