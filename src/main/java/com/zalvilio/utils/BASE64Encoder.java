/*
 * Standard Base64 encoding, either on one line or as 76-character lines that each end in a
 * newline.
 */
package com.zalvilio.utils;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/** 每76个字符换行，末尾也换行 */
	public String encodeBuffer(byte[] data) {
		return java.util.Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(data) + "\n";
	}
}
