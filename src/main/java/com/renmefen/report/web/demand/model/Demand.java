/*
 * Plain report-demand bean with no JPA annotations. Every value is a string, dates included,
 * except the menu flag and the list of analyses. The analysis list starts empty and is replaced
 * wholesale by its setter, so a caller that never sets it still gets a list it can iterate.
 */
package com.renmefen.report.web.demand.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表需求(由mapper XML映射)，含其需求分析列表
 */
public class Demand {
	private String dId;
	private String createdBy;
	/**
	 * The dates are kept as strings in whatever form the mapper supplies; this class does no
	 * parsing or checking.
	 */
	private String createDate;
	private String modifiedBy;
	private String modifyDate;
	private String demandTitle;
	private String demandDesc;
	private String filePath;
	private String proposer;
	private String proposeDate;
	private String status;
	private String demandType;
	private String parentId;
	private String demandName;
	private String fileName;
	/** 当前用户是创建人时为true(显示操作菜单) */
	private Boolean isShowMenu;
	/** 该需求的分析，没有时为空列表 */
	private List<DemandAnalysis> demandAnalysisList = new ArrayList<DemandAnalysis>();

	/**
	 * Returns null until set, because the field is a Boolean wrapper with no default. The accessor
	 * name makes the bean property isShowMenu.
	 */
	public Boolean getIsShowMenu() {
		return isShowMenu;
	}
	public void setIsShowMenu(Boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}
	public List<DemandAnalysis> getDemandAnalysisList() {
		return demandAnalysisList;
	}
	/**
	 * Replaces the list reference. Passing null drops the empty default, and getDemandAnalysisList
	 * then returns null.
	 */
	public void setDemandAnalysisList(List<DemandAnalysis> demandAnalysisList) {
		this.demandAnalysisList = demandAnalysisList;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * The accessors are getdId and setdId, so bean tools see a property named dId, with a
	 * lower-case d followed by an upper-case I.
	 */
	public String getdId() {
		return dId;
	}
	public void setdId(String dId) {
		this.dId = dId;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getDemandTitle() {
		return demandTitle;
	}
	public void setDemandTitle(String demandTitle) {
		this.demandTitle = demandTitle;
	}
	public String getDemandDesc() {
		return demandDesc;
	}
	public void setDemandDesc(String demandDesc) {
		this.demandDesc = demandDesc;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}
	public String getProposeDate() {
		return proposeDate;
	}
	public void setProposeDate(String proposeDate) {
		this.proposeDate = proposeDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDemandType() {
		return demandType;
	}
	public void setDemandType(String demandType) {
		this.demandType = demandType;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getDemandName() {
		return demandName;
	}
	public void setDemandName(String demandName) {
		this.demandName = demandName;
	}

}
