/*
 * Turns strings into GZIP-compressed, Base64-encoded text and back, using UTF-8 for the string
 * bytes. Both directions return null for null input and an empty string when an IOException
 * occurs.
 */
package com.zalvilio.ziputil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.zalvilio.utils.BASE64Decoder;
import com.zalvilio.utils.BASE64Encoder;

public class ZipUtil {
	private static final String CHARSET = "UTF-8";

	/**
	 * 将字符串进行压缩字符串
	 * 
	 * @param str 要压缩的字符串
	 * @return 压缩后的base64编码字符串
	 */
	public final static String compress(String str) {

		if (str == null) {
			return null;
		}
		String result = "";
		GZIPOutputStream zout = null;

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			zout = new GZIPOutputStream(out);
			zout.write(str.getBytes(CHARSET));
			// Closing writes the GZIP trailer, so it must come before the buffer is read; the
			// second close in finally then does nothing.
			zout.close();

			result = new BASE64Encoder().encodeBuffer(out.toByteArray());// base64

		} catch (IOException e) {
			//
		} finally {
			if (zout != null) {
				try {
					zout.close();
				} catch (IOException e) {
					//
				}
			}

		}
		return result;
	}

	/**
	 * 将已压缩的字符串进行解压
	 * 
	 * @param compressed 要解压的字符串，格式如果不符合compress方法所压缩的，则解压失败
	 * @return 解压成功后的字符串，失败时为空字符串
	 */
	public final static String decompress(String compressed) {

		if (compressed == null) {
			return null;
		}
		String result = "";
		ByteArrayOutputStream out = null;
		GZIPInputStream zin = null;
		try {
			out = new ByteArrayOutputStream();

			// The input must be Base64 of a GZIP stream such as compress produces; a payload
			// without a GZIP header throws IOException and yields the empty string.
			zin = new GZIPInputStream(new ByteArrayInputStream(new BASE64Decoder().decodeBuffer(compressed)));
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = zin.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Bytes are decoded as UTF-8 only after the whole stream is read, so multi-byte
			// characters split across reads stay intact.
			result = out.toString(CHARSET);

		} catch (IOException e) {
			//
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (IOException e) {
					//
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					//
				}
			}
		}
		return result;
	}

	public static void main(String[] args) throws IOException {

	}

}
