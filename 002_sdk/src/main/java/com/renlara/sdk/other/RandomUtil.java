/*
 * Builds strings from a SecureRandom source.
 */
package com.renlara.sdk.other;

import java.security.SecureRandom;

public class RandomUtil {
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String DIGITS = "0123456789";
	private static final SecureRandom random = new SecureRandom();

	/** 随机字符串；onlyLetters 为 false 时含数字 */
	public static String randomString(int length, boolean onlyLetters) {
		// Draws uniformly from 52 letters, or from 62 characters when digits are included; a
		// length of 0 gives an empty string.
		String chars = onlyLetters ? LETTERS : LETTERS + DIGITS;
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
}
