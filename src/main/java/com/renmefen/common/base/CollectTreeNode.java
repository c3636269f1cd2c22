/*
 * Node of a favourites tree serialized for zTree. Folder nodes come from the three-argument
 * constructor; item nodes carry a url and take their parent id from a parent node. type, iconSkin
 * and children are only set through setters.
 */
package com.renmefen.common.base;

import java.util.List;

/**
 * 收藏夹树节点(zTree)：目录节点或收藏的报表/图表节点
 */
public class CollectTreeNode {

	/** 节点id */
	private String id;

	/** 父节点id */
	private String pId;

	/** 节点名称 */
	private String name;

	/** 收藏的报表/图表地址，目录节点为null */
	private String url;

	/** 节点类型，目录为 "paperFile" */
	private String type;

	/** zTree 图标样式 */
	private String iconSkin;

	/** 子节点 */
	private List<CollectTreeNode> children;

	/**
	 * 目录节点
	 */
	public CollectTreeNode(String id, String name, String pId) {
		this.id = id;
		this.name = name;
		// url, type and iconSkin stay null here; a caller marks a folder by setting type.
		this.pId = pId;
	}

	/**
	 * 收藏节点，父节点id取自 parent(不保存 parent，避免JSON循环引用)
	 */
	public CollectTreeNode(String id, String name, String url, CollectTreeNode parent) {
		this.id = id;
		this.name = name;
		this.url = url;
		// A null parent gives a null pId, which places the node at the top level.
		this.pId = parent == null ? null : parent.getId();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIconSkin() {
		return iconSkin;
	}

	public void setIconSkin(String iconSkin) {
		this.iconSkin = iconSkin;
	}

	public List<CollectTreeNode> getChildren() {
		return children;
	}

	public void setChildren(List<CollectTreeNode> children) {
		this.children = children;
	}
}
