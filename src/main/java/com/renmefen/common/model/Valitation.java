package com.renmefen.common.model;

import java.util.Map;

/**
 * 请求参数校验
 */
public class Valitation {

	/** 参数值中不允许出现的内容(脚本注入、SQL注入、路径穿越) */
	private static final String[] FORBIDDEN = { "<script", "javascript:", "onerror=", "onload=", "' or ", "union select",
			"drop table", "../", "..\\" };

	/**
	 * 检查参数值，全部通过时返回null，否则返回错误信息
	 */
	public static String checkMap(Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			// Matching is done on the lowercased toString of the value, so it ignores case.
			String value = entry.getValue().toString().toLowerCase();
			for (String forbidden : FORBIDDEN) {
				if (value.contains(forbidden)) {
					// Stops at the first offending parameter.
					return "参数" + entry.getKey() + "含有非法内容";
				}
			}
		}
		return null;
	}

	/**
	 * 按规则校验，每条规则为 {类型, 值, 参数, 错误信息}；类型"null"要求值不为空。
	 * 全部通过时返回""，否则返回各条错误信息
	 */
	public static String valit(Object[][] rules) {
		StringBuilder errors = new StringBuilder();
		for (Object[] rule : rules) {
			// Only rules of type "null" are checked. Each failure adds its message plus ";", e.g.
			// "a;b;".
			if ("null".equals(rule[0]) && (rule[1] == null || rule[1].toString().trim().isEmpty())) {
				errors.append(rule[3]).append(";");
			}
		}
		return errors.toString();
	}
}
