/*
 * Decodes standard Base64 after removing all whitespace, and reports malformed input as
 * CEFormatException.
 */
package com.zalvilio.utils;

import java.io.IOException;

public class BASE64Decoder {

	/** 忽略空白和换行 */
	public byte[] decodeBuffer(String str) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(str.replaceAll("\\s", ""));
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}
