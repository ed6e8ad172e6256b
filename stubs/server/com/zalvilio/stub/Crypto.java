// Part of the stub server that replaces the app's back-end for tests and runs (stubs/, see SERVER.md).
package com.zalvilio.stub;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** MD5 of passwords, the raw RSA "sign" of the app and the 3DES text of getPassword4Sign. */
public class Crypto {
	/** Must follow utils/DES3UtilForPwd.strKey. */
	static final String DES3_KEY = "PLACEHOLDER_3DES_KEY_24B";
	private static File keyFile;
	private static BigInteger n, d;

	/** Where the private key ("n=..." and "d=..." lines) lies; system property stub.key wins. */
	static synchronized void keyFile(File f) {
		String p = System.getProperty("stub.key");
		File k = p != null ? new File(p) : f.isFile() ? f : new File("stubs/server/stub-private.key");
		if (!k.equals(keyFile)) {
			keyFile = k;
			n = d = null;
		}
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The secret of a sign: c^d mod n as UTF-8, minus the 13 leading millisecond digits; null if none. */
	public static synchronized String secret(String sign) {
		try {
			if (n == null)
				for (String line : Files.readAllLines(keyFile.toPath())) {
					if (line.startsWith("n="))
						n = new BigInteger(line.substring(2).trim());
					else if (line.startsWith("d="))
						d = new BigInteger(line.substring(2).trim());
				}
			String s = new String(new BigInteger(sign.trim()).modPow(d, n).toByteArray(), StandardCharsets.UTF_8);
			return s.matches("(?s)\\d{13}.*") ? s.substring(13) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64(DESede/ECB/PKCS5Padding(utf8(plain))), as utils/DES3UtilForPwd.decrypt reads it. */
	public static String des3(String plain) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(DES3_KEY.getBytes(StandardCharsets.UTF_8))));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
