/*
 * A HashMap-backed row object with a null-safe string getter and chainable set and setAll that
 * return this.
 */
package com.renmefen.common.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用数据行/数据对象
 */
public class CommonEntity extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public CommonEntity set(String key, Object value) {
		put(key, value);
		return this;
	}

	public CommonEntity setAll(Map<String, Object> src) {
		putAll(src);
		return this;
	}
}
