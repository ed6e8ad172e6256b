/*
 * Encrypts and decrypts strings with Triple DES under one key built once when the class loads,
 * turning ciphertext into Base64 text and back. The public methods handle UTF-8 and Base64 and
 * pass raw bytes to private helpers that create a new Cipher on each call. Both return an empty
 * string instead of throwing when the input is null or empty or any step fails.
 */
package com.zalvilio.utils;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 登陆密码模块加密TripleDES加密算法
 */
public class DES3UtilForPwd {

	/**
	 * 加密算法,可用 DES,DESede,Blowfish
	 */
	private static final String ALGORITHM = "DESede";
	/** 编码 */
	private static final String CHARSET = "UTF-8";
	/**
	 * Set only by the static block, and checked by encrypt and decrypt before they do any work.
	 */
	private static boolean inited = false;
	private static String strKey = "PLACEHOLDER_3DES_KEY_24B";// 密钥，长度不能小于24,不然 KeySpec keySpec = new DESedeKeySpec(strKey.getBytes(CHARSET));会抛异常

	private static Key key;

	static {
		try {
			KeySpec keySpec = new DESedeKeySpec(strKey.getBytes(CHARSET));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
			key = keyFactory.generateSecret(keySpec);
			inited = true;
		} catch (Exception e) {
			inited = false;
		} finally {
			// Runs on both paths, so any exception while building the key ends the process with
			// status -1.
			if (!inited) {
				System.exit(-1);// 这种加密算法有错误，必须退出。
			}
		}
	}

	/**
	 * 加密，把明文加密后并且按照base64的方式输出，最后形成String字符串
	 * 
	 * @param enc 明文
	 * @return 密文的字符串类型
	 */
	public static String encrypt(String enc) {
		BASE64Encoder base64en = new BASE64Encoder();
		String strMi = "";
		// Null or empty input skips encryption, and the empty string is returned.
		if (inited && enc != null && enc.length() > 0) {
			try {
				// Plaintext becomes UTF-8 bytes before encryption, and decrypt reverses this with
				// the same charset.
				byte[] byteMi = getEncCode(enc.getBytes(CHARSET));
				strMi = base64en.encode(byteMi);// base64格式的String
			} catch (Exception e) {

			}
		}
		return strMi;
	}

	/**
	 * 解密，把byte字节格式数据进行解密，并且按照UTF-8的方式进行编码
	 * 
	 * @param dec 经过base64编码的密文
	 * @return 解密后的明文字符串
	 */
	public static String decrypt(String dec) {
		BASE64Decoder base64De = new BASE64Decoder();
		String strMing = "";
		if (inited && dec != null && dec.length() > 0) {
			try {
				// A wrong key or bad ciphertext makes getDesCode return null; new String then
				// throws into the catch, so the result stays empty.
				byte[] byteMing = getDesCode(base64De.decodeBuffer(dec));
				strMing = new String(byteMing, CHARSET);
			} catch (Exception e) {

			}
		}
		return strMing;
	}

	/**
	 * 根据指定的加密算法实现加密，加密成byte字节数据。
	 * 
	 * @param byteE 明文的byte字节数据
	 * @return 密文的byte字节数据
	 */
	private static byte[] getEncCode(byte[] byteE) {
		byte[] byteFina = null;
		Cipher cipher;
		try {
			// Any cipher failure is swallowed and null is returned to the caller.
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byteFina = cipher.doFinal(byteE);
		} catch (Exception e) {

		}
		return byteFina;
	}

	/**
	 * 根据指定的加密算法实现解密，解密成为byte字节数据。
	 * 
	 * @param byteD 密文的byte字节数据
	 * @return 明文的byte字节数据
	 */
	private static byte[] getDesCode(byte[] byteD) {
		Cipher cipher;
		byte[] byteFina = null;
		try {
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byteFina = cipher.doFinal(byteD);
		} catch (Exception e) {

		}
		return byteFina;
	}

	/**
	 * Encrypts a timestamp-based string and decrypts a fixed Base64 sample, printing each result.
	 */
	public static void main(String[] args) {
		String msg = System.currentTimeMillis() + "099251";
		System.out.println(msg);
		String strEnc = encrypt(msg);
		System.out.println(strEnc);// 加密后的字符串

		String strDes = decrypt("1E0FTTLHssM=");
		System.out.println(strDes);
	}

	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}
}
