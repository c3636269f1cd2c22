/*
 * MyBatis reflector factory whose reflectors fall back to the column name without underscores when
 * no property matches the name as given. findForClass builds one anonymous Reflector subclass per
 * type and caches it in a concurrent map.
 */
package com.renmefen.common.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.reflection.DefaultReflectorFactory;
import org.apache.ibatis.reflection.Reflector;

/**
 * MyBatis 按列名找属性：先按列名(忽略大小写)，找不到再按去掉下划线的列名，
 * 使 begin_date 既能对应属性 begin_date 也能对应属性 beginDate
 */
public class ColumnReflectorFactory extends DefaultReflectorFactory {

	/**
	 * One Reflector per class, built once by computeIfAbsent even under concurrent lookups.
	 */
	private final Map<Class<?>, Reflector> reflectors = new ConcurrentHashMap<>();

	@Override
	public Reflector findForClass(Class<?> type) {
		return reflectors.computeIfAbsent(type, t -> new Reflector(t) {
			@Override
			public String findPropertyName(String name) {
				String property = super.findPropertyName(name);
				// begin_date first looks for a property named begin_date; failing that,
				// "begindate" is tried, which the case-insensitive lookup matches to beginDate.
				return property != null ? property : super.findPropertyName(name.replace("_", ""));
			}
		});
	}
}
