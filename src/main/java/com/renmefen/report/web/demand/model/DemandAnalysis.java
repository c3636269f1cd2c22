/*
 * Holds one demand-analysis record as a mutable bean with a plain getter and setter for each field
 * and no checks. Every field is a String except the boxed menu flag. Mapper queries return it, and
 * DemandService walks lists of it to set isShowMenu on records whose createdBy matches the portal
 * user name.
 */
package com.renmefen.report.web.demand.model;

public class DemandAnalysis {
	private String daId;
    /**
     * The accessor pair is spelled getdId/setdId, so JavaBeans introspection names the property
     * dId, matching this field; renaming it to getDId would change the property name to DId.
     */
    private String dId;
    private String createdBy;
    /**
     * Dates are kept as unparsed strings in whatever format they arrive.
     */
    private String createDate;
    private String modifiedBy;
    private String modifyDate;
    private String demandAnalysisTitle;
    private String demandAnalysisDesc;
    private String filePath;
    private String proposer;
    private String proposeDate;
    private String status;
    private String demandAnalysisType;
    private String parentId;
    private String demandAnalysisName;
    private String fileName;
    /**
     * Boxed Boolean, so it stays null rather than false until set. DemandService.queryDemandList
     * only ever sets it to true, for analyses created by the current user.
     */
    private Boolean isShowMenu;
    
	public Boolean getIsShowMenu() {
		return isShowMenu;
	}
	public void setIsShowMenu(Boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getDaId() {
		return daId;
	}
	public void setDaId(String daId) {
		this.daId = daId;
	}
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
	public String getDemandAnalysisTitle() {
		return demandAnalysisTitle;
	}
	public void setDemandAnalysisTitle(String demandAnalysisTitle) {
		this.demandAnalysisTitle = demandAnalysisTitle;
	}
	public String getDemandAnalysisDesc() {
		return demandAnalysisDesc;
	}
	public void setDemandAnalysisDesc(String demandAnalysisDesc) {
		this.demandAnalysisDesc = demandAnalysisDesc;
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
	public String getDemandAnalysisType() {
		return demandAnalysisType;
	}
	public void setDemandAnalysisType(String demandAnalysisType) {
		this.demandAnalysisType = demandAnalysisType;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getDemandAnalysisName() {
		return demandAnalysisName;
	}
	public void setDemandAnalysisName(String demandAnalysisName) {
		this.demandAnalysisName = demandAnalysisName;
	}
    
}
