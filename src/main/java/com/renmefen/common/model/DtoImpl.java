/*
 * A HashMap-based Dto whose accessors read entries directly and cast them to the requested type.
 */
package com.renmefen.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DtoImpl extends HashMap<String, Object> implements Dto {

	private static final long serialVersionUID = 1L;

	@Override
	public Object get(String key) {
		return super.get(key);
	}

	@Override
	public String getString(String key) {
		Object value = super.get(key);
		return value == null ? null : value.toString();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map getMap(String key) {
		// The cast throws ClassCastException when the entry is not a Map.
		return (Map) super.get(key);
	}

	@SuppressWarnings("rawtypes")
	public List getList(String key) {
		return (List) super.get(key);
	}

	public void put(Map<String, Object> map) {
		putAll(map);
	}

	/** 本Dto自身的键值 */
	public Map<String, Object> getMap() {
		// Returns this object itself, so changes to the result change the Dto.
		return this;
	}
}
