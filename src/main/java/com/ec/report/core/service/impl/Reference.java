/*
 * Parses one indicator reference from its dot-separated segments. It accepts an optional braced
 * report prefix and a braced or plain column, rejects other shapes with null, and gives the
 * canonical key text used for value caching.
 */
package com.ec.report.core.service.impl;

import java.util.List;

/**
 * 指标引用 [{报表}.]指标集.条目[.币种].栏目，栏目可带花括号如 {6}
 */
final class Reference {

	/** 原文 */
	final String text;
	/** 报表前缀(不含花括号)，没有时为 null；取值与它无关 */
	final String report;
	final String indexset;
	final String item;
	/** 币种，没有时为 null */
	final String currency;
	/** 栏目编码(不含花括号) */
	final String target;

	private Reference(String text, String report, String indexset, String item, String currency, String target) {
		this.text = text;
		this.report = report;
		this.indexset = indexset;
		this.item = item;
		this.currency = currency;
		this.target = target;
	}

	/** 由 . 分隔的各段构造；不是指标引用时为 null */
	static Reference of(String text, List<String> segments) {
		// A braced first segment is the report prefix and is skipped; the rest must be 3 segments
		// (indexset, item, column) or 4 (with currency). For example, {R}.A.B.{6} gives from 1 and
		// count 3, with currency null and target 6.
		int from = braced(segments.get(0)) ? 1 : 0;
		int count = segments.size() - from;
		if (count != 3 && count != 4) {
			return null;
		}
		// 只有报表前缀和栏目可带花括号
		for (int i = from; i < segments.size() - 1; i++) {
			if (braced(segments.get(i))) {
				return null;
			}
		}
		// unbrace drops the outer characters and trims, so {} or { } leaves an empty column and no
		// reference.
		String target = unbrace(segments.get(segments.size() - 1));
		if (target.isEmpty()) {
			return null;
		}
		return new Reference(text, from == 1 ? unbrace(segments.get(0)) : null, segments.get(from), segments.get(from + 1),
				count == 4 ? segments.get(from + 2) : null, target);
	}

	/** 左公式的写法：指标集.条目[.币种].栏目，无报表前缀、栏目无花括号 */
	String canonical() {
		// Used as the cache key in ReferenceReader, so references that differ only in report
		// prefix or braces share one cached value.
		return indexset + "." + item + "." + (currency == null ? "" : currency + ".") + target;
	}

	private static boolean braced(String segment) {
		return segment.startsWith("{");
	}

	private static String unbrace(String segment) {
		return braced(segment) ? segment.substring(1, segment.length() - 1).trim() : segment;
	}

	@Override
	public String toString() {
		return text;
	}
}
