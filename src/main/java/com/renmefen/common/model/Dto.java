/*
 * Read-only view of service input and output data, with string and map accessors.
 */
package com.renmefen.common.model;

import java.util.Map;

/**
 * 服务调用的输入/输出数据
 */
public interface Dto {

	Object get(String key);

	/** 值的字符串形式，键不存在时为null */
	String getString(String key);

	@SuppressWarnings("rawtypes")
	Map getMap(String key);
}
