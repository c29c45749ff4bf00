/*
 * Hashes a file in 4 KB chunks and compares the hex digest with an expected MD5 string.
 */
package com.rallevia.hremoteepg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5FileUtil {
	/** True when the file's MD5, in hex, equals md5 (case ignored). */
	public static boolean checkMD5(String md5, File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
			in.close();
			// BigInteger drops leading zero bytes, so the %032x padding keeps all 32 digits; for
			// example, a digest starting with byte 0x0f prints as 0f.
			String hex = String.format("%032x", new BigInteger(1, digest.digest()));
			return hex.equalsIgnoreCase(md5);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unreadable file, counts as a mismatch.
			return false;
		}
	}
}
