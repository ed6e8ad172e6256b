/*
 * Standard Base64 encoding to bytes; decoding uses the MIME decoder, which skips line breaks.
 */
package com.zalvilio.utils;

public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** 忽略换行 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
