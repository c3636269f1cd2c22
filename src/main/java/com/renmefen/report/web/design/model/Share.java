/*
 * Persistent model for one report-sharing record, mapped to the code_rep_share table by the @Table
 * annotation and inheriting shared entity behaviour from BaseEntity typed to itself. It records
 * the shared report's id and name, who shared it and when, the receiving user, organ and role ids,
 * the report's start and end time and organ, and a share type. Every field is a String, and each
 * setter stores its argument as given, with no parsing or checks.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * 报表分享信息表Model
 */
@Table(name = "code_rep_share")
public class Share extends BaseEntity<Share> {
	/**
	 * Serialization version id; if instances are serialized, changing this value makes data
	 * written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	private String pkid;

	/**
	 * 分享的报表名称
	 */
	private String reportName;

	/**
	 * 分享者
	 */
	private String sharerName;

	/**
	 * 分享时间
	 */
	private String shareDate;

	/**
	 * 分享的报表id
	 */
	private String reportId;

	/**
	 * 接受分享的用户id
	 */
	private String targetUser;

	/**
	 * 接受分享的机构id
	 */
	private String targetOrgan;

	/**
	 * 接受分享的角色id
	 */
	private String targetRole;

	/**
	 * 分享的报表起始时间
	 */
	private String report_start;

	/**
	 * 分享的报表结束时间
	 */
	private String report_end;

	/**
	 * 分享的报表机构
	 */
	private String report_organ;

	/**
	 * 分享类型
	 */
	private String shareType;

	/**
	 * 主键
	 */
	public String getPkid() {
		return pkid;
	}

	/**
	 * 主键
	 */
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	/**
	 * 分享的报表名称
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * 分享的报表名称
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	/**
	 * 分享者
	 */
	public String getSharerName() {
		return sharerName;
	}

	/**
	 * 分享者
	 */
	public void setSharerName(String sharerName) {
		this.sharerName = sharerName;
	}

	/**
	 * 分享时间
	 */
	public String getShareDate() {
		return shareDate;
	}

	/**
	 * 分享时间
	 */
	public void setShareDate(String shareDate) {
		this.shareDate = shareDate;
	}

	/**
	 * 分享的报表id
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * 分享的报表id
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * 接受分享的用户id
	 */
	public String getTargetUser() {
		return targetUser;
	}

	/**
	 * 接受分享的用户id
	 */
	public void setTargetUser(String targetUser) {
		this.targetUser = targetUser;
	}

	/**
	 * 接受分享的机构id
	 */
	public String getTargetOrgan() {
		return targetOrgan;
	}

	/**
	 * 接受分享的机构id
	 */
	public void setTargetOrgan(String targetOrgan) {
		this.targetOrgan = targetOrgan;
	}

	/**
	 * 接受分享的角色id
	 */
	public String getTargetRole() {
		return targetRole;
	}

	/**
	 * 接受分享的角色id
	 */
	public void setTargetRole(String targetRole) {
		this.targetRole = targetRole;
	}

	/**
	 * 分享的报表起始时间
	 */
	public String getReport_start() {
		return report_start;
	}

	/**
	 * 分享的报表起始时间
	 */
	public void setReport_start(String report_start) {
		this.report_start = report_start;
	}

	/**
	 * 分享的报表结束时间
	 */
	public String getReport_end() {
		return report_end;
	}

	/**
	 * 分享的报表结束时间
	 */
	public void setReport_end(String report_end) {
		this.report_end = report_end;
	}

	/**
	 * 分享的报表机构
	 */
	public String getReport_organ() {
		return report_organ;
	}

	/**
	 * 分享的报表机构
	 */
	public void setReport_organ(String report_organ) {
		this.report_organ = report_organ;
	}

	/**
	 * Static accessor that returns the constant 1 and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * The share type is stored and returned unchecked; no allowed values are enforced in this
	 * class.
	 */
	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

}
