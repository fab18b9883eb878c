/*
 * Provides a random 32-character hex identifier (a UUID with its hyphens removed) and a lowercase
 * hex MD5 digest of a byte array.
 */
package com.tencent.gcloud.transceivertool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CosSigUtil {

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String md5(byte[] b) {
		String ret = null;
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			m.update(b);
			byte[] bs = m.digest();
			StringBuilder sb = new StringBuilder();
			for (byte tb : bs) {
				// Bytes 0 to 15 print as a single hex digit, so a leading 0 is added. Negative
				// bytes masked with 0xFF always give two digits, for example -1 becomes "ff".
				if (tb >= 0 && tb < 16) sb.append("0");
				sb.append(Integer.toHexString(tb & 0xFF));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns null when MD5 is unavailable.
		return ret;
	}

}
