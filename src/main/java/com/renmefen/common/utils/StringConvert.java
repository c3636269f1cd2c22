package com.renmefen.common.utils;

/**
 * 字符串命名转换
 */
public class StringConvert {

	/**
	 * 驼峰转下划线：userName → user_name，t.userName → t.user_name；null 返回 null。
	 * 大写字母转小写，并在其前加 "_"(开头或紧跟 "."、"_" 时不加)。
	 */
	public static String camelhumpToUnderline(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() + 8);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 'A' && c <= 'Z') {
				char prev = i > 0 ? str.charAt(i - 1) : '.';
				if (prev != '.' && prev != '_' && prev != ' ') {
					sb.append('_');
				}
				sb.append((char) (c + ('a' - 'A')));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
