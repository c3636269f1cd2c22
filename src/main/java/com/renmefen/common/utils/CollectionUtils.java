package com.renmefen.common.utils;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

	/** 按顺序切分为每段至多 size 个元素 */
	public static <T> List<List<T>> splitList(List<T> list, int size) {
		List<List<T>> parts = new ArrayList<>();
		// Each part is a copy, not a view. 5 items with size 2 give [2, 2, 1], and an empty list
		// gives no parts.
		for (int i = 0; i < list.size(); i += size) {
			parts.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
		}
		return parts;
	}
}
