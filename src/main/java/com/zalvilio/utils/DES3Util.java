/*
 * Returns the standard Base64 text of a string's UTF-8 bytes.
 */
package com.zalvilio.utils;

import java.nio.charset.StandardCharsets;

public class DES3Util {

	/** UTF-8字节的Base64 */
	public static String encodeBase64(String str) {
		return java.util.Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
}
