/*
 * BI theme mapped to table bi_theme: a named navigation page with its view name, a JSON
 * configuration string, and the creating and modifying organisations. All fields are plain
 * strings.
 */
package com.renmefen.report.web.bi.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * @Description BI主题：导航页面及其配置(logo等)
 */
@Table(name = "bi_theme")
public class BiTheme extends BaseEntity<BiTheme> {

	/**
	 * Fixed serialization version for this entity.
	 */
	private static final long serialVersionUID = 1L;

	/** 主题id */
	private String btId;

	/** 主题名称 */
	private String theme;

	/** 主题页面(report/bi/theme/下的视图名) */
	private String themeUrl;

	/** 主题配置(JSON，含logoPath) */
	private String themeJson;

	/** 创建机构 */
	private String createdBy;

	/** 修改机构 */
	private String modifiedBy;

	public String getBtId() {
		return btId;
	}

	public void setBtId(String btId) {
		this.btId = btId;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getThemeUrl() {
		return themeUrl;
	}

	public void setThemeUrl(String themeUrl) {
		this.themeUrl = themeUrl;
	}

	public String getThemeJson() {
		return themeJson;
	}

	/**
	 * Stored as raw text; this class neither parses it nor checks that logoPath is present.
	 */
	public void setThemeJson(String themeJson) {
		this.themeJson = themeJson;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
}
