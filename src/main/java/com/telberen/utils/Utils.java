/*
 * Hashing and substring helpers.
 */
package com.telberen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	public static String md5hex(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// A negative byte such as -1 formats as "ff", so the 16-byte digest becomes 32
				// lowercase hex digits.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** head 与其后第一个 tail 之间的文字, 没有则 null */
	public static String getSubString(String str, String head, String tail) {
		// Example: in "a[x]b" with head "[" and tail "]", the text starts after the first "[" and
		// the tail is searched from there, giving "x".
		int beginPos = str.indexOf(head);
		if (beginPos < 0) {
			return null;
		}
		beginPos += head.length();
		int endPos = str.indexOf(tail, beginPos);
		return endPos < 0 ? null : str.substring(beginPos, endPos);
	}
}
