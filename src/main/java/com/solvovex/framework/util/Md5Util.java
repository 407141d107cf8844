/*
 * Hashes a byte array with MD5 and returns the digest as a hex string.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/** The MD5 digest as 32 lower-case hex digits. */
	public static String hex_md5(byte[] data) throws AppException {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking each nibble with 0xf undoes sign extension: byte -1 gives "ff", and 0x0A
				// gives "0a".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new AppException(e);
		}
	}
}
