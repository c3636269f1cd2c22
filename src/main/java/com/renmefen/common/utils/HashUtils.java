package com.renmefen.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串散列，用作样式key(css class)
 */
public class HashUtils {

	/**
	 * 同一字符串总得到同一key："h" + MD5(UTF-8) 的32位小写十六进制；不含 "_"，以字母开头。
	 * null 按空串处理。
	 */
	public static String toHash(String str) {
		String s = str == null ? "" : str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(33);
			sb.append('h');
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 为 JDK 必备算法
			throw new IllegalStateException(e);
		}
	}
}
