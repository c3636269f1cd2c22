/*
 * Mutable tree node for dictionary data: the key and parent key link rows into a tree, the value
 * is the label, and props holds every further column. Children are added only through appendChild,
 * which creates the child list on first use.
 */
package com.renmefen.report.web.report.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典树节点：key(id)、parentKey(pid)、value(name)，其它列为 props
 */
public class Node {

	private String key;

	private String parentKey;

	private String value;

	/**
	 * Insertion-ordered, so extra columns come back in the order they were put. The getter returns
	 * this map itself, so callers fill it in place.
	 */
	private Map<String, String> props = new LinkedHashMap<>();

	/** 没有子节点时为null */
	private List<Node> children;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Map<String, String> getProps() {
		return props;
	}

	/**
	 * Null for a leaf rather than an empty list, so callers must check before iterating.
	 */
	public List<Node> getChildren() {
		return children;
	}

	public void appendChild(Node child) {
		if (children == null) {
			children = new ArrayList<>();
		}
		children.add(child);
	}
}
