package com.renmefen.common.utils;

import com.renmefen.common.base.CommonEntity;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 树工具：把带 id / parentId 的平铺记录组装成树
 */
public class TreeUtils {

	/** 子节点列表的key */
	public static final String CHILDREN = "children";

	/**
	 * 每条记录转为 CommonEntity(key 为属性名，值为getter结果)，按 parentId == id 挂到父节点的
	 * "children" 列表下(每个节点都有该列表，可为空)，保持原顺序。
	 * parentId 为空、为 "0" 或在列表中找不到的记录为根节点，返回根节点列表。
	 */
	public static <T> List<CommonEntity> toTreeNodeList(List<T> beans, Class<T> type) {
		List<CommonEntity> roots = new ArrayList<CommonEntity>();
		if (beans == null || beans.isEmpty()) {
			return roots;
		}
		PropertyDescriptor[] props = getProperties(type);
		Map<String, CommonEntity> nodes = new LinkedHashMap<String, CommonEntity>();
		List<CommonEntity> all = new ArrayList<CommonEntity>();
		for (T bean : beans) {
			if (bean == null) {
				continue;
			}
			CommonEntity node = toEntity(bean, props);
			node.put(CHILDREN, new ArrayList<CommonEntity>());
			all.add(node);
			String id = node.getString("id");
			if (id != null && !nodes.containsKey(id)) {
				nodes.put(id, node);
			}
		}
		for (CommonEntity node : all) {
			String id = node.getString("id");
			String parentId = node.getString("parentId");
			CommonEntity parent = null;
			if (parentId != null && !parentId.isEmpty() && !"0".equals(parentId) && !parentId.equals(id)) {
				parent = nodes.get(parentId);
			}
			if (parent == null) {
				roots.add(node);
			} else {
				children(parent).add(node);
			}
		}
		return roots;
	}

	@SuppressWarnings("unchecked")
	private static List<CommonEntity> children(CommonEntity node) {
		return (List<CommonEntity>) node.get(CHILDREN);
	}

	private static PropertyDescriptor[] getProperties(Class<?> type) {
		try {
			BeanInfo info = Introspector.getBeanInfo(type, Object.class);
			return info.getPropertyDescriptors();
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException("无法读取 " + type.getName() + " 的属性", e);
		}
	}

	private static CommonEntity toEntity(Object bean, PropertyDescriptor[] props) {
		CommonEntity node = new CommonEntity();
		for (PropertyDescriptor pd : props) {
			Method getter = pd.getReadMethod();
			if (getter == null) {
				continue;
			}
			try {
				node.put(pd.getName(), getter.invoke(bean));
			} catch (Exception e) {
				throw new IllegalStateException("读取属性 " + pd.getName() + " 失败", e);
			}
		}
		return node;
	}
}
