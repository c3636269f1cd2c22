/*
 * Mutable node of a DuPont analysis tree: each node holds one formula item with its text,
 * description and computed value, flags for a front-end edit and for recalculation, and child
 * items added with appendChild. The no-argument constructor leaves type at 0 and text null, while
 * the two-argument constructor sets both.
 */
package com.renmefen.report.web.report.model.dupont;

import java.util.ArrayList;
import java.util.List;

/**
 * 杜邦分析树节点：一个公式项(type 2 为取数公式)及其拆分出的子项
 */
public class DuPont {

	/** 公式项类型，2 为取数公式 */
	private byte type;

	/** 公式项文本 */
	private String text;

	/** 公式说明 */
	private String desc;

	/** 计算值 */
	private String value;

	/** 前端修改过值 */
	private boolean revise;

	/** 需要重新计算 */
	private boolean reCalc;

	/** 子项，没有时为null */
	private List<DuPont> children;

	public DuPont() {
	}

	public DuPont(byte type, String text) {
		this.type = type;
		this.text = text;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isRevise() {
		return revise;
	}

	public void setRevise(boolean revise) {
		this.revise = revise;
	}

	public boolean isReCalc() {
		return reCalc;
	}

	public void setReCalc(boolean reCalc) {
		this.reCalc = reCalc;
	}

	public List<DuPont> getChildren() {
		return children;
	}

	/**
	 * Creates the child list on the first call, so a node that never gets a child keeps null and
	 * not an empty list.
	 */
	public void appendChild(DuPont child) {
		if (children == null) {
			children = new ArrayList<DuPont>();
		}
		children.add(child);
	}

	/**
	 * 返回公式项文本，父项表达式由子项文本拼接而成
	 */
	@Override
	public String toString() {
		// May return null when the node was built with the no-argument constructor and no text was
		// set.
		return text;
	}
}
