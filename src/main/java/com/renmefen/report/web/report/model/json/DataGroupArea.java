/*
 * Bean that Gson fills from one data-area JSON object and that exposes the values through the
 * DataGroupAreaable interface. Every field carries @Expose, so a Gson instance requiring that
 * annotation still binds all of them. Paging state sits in ispage, pagenumber, pagerowsize,
 * totalrow, otherrow and islastpage, with initializer defaults for instances where a value is
 * never set.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.DataGroupAreaable;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * DataGroupArea is used for transfering JSON to Java Bean.
 */
public class DataGroupArea implements DataGroupAreaable,Serializable {
	@Expose
	private String reportid;
	@Expose
	private int[] area;
	@Expose
	private int[] header;
	@Expose
	private int[] headergroup;
	@Expose
	private int[] detail;
	@Expose
	private int[] trailergroup;
	@Expose
	private int[] summary;
	@Expose
	private int[] footer;
	@Expose
	private int areatype;
	@Expose
	private String[][] groupstr;
	@Expose
	private String[][] sortstr;
	/**
	 * Byte code written by DataAreaDeserializer: 1 when the JSON said true, 2 when it said false;
	 * the initializer gives 2, the same code as false.
	 */
	@Expose
	private byte ispage=2;
	@Expose
	private boolean exportbypage=false;
	@Expose
	private int[] pagination;
	
	/**
	 * Boxed, so null can be bound; getPagenumber and getPagerowsize unbox, so a null stored here
	 * makes that getter throw NullPointerException.
	 */
	@Expose
	private Integer pagenumber=1;
	@Expose
	private Integer pagerowsize=20;
	/**
	 * totalrow and otherrow start as null, so getTotalRow and getOtherRow throw
	 * NullPointerException until a value is set, while getTotalrow and getOtherrow hand back the
	 * null as is.
	 */
	@Expose
	private Integer totalrow;
	@Expose
	private Integer otherrow;
	
	@Expose
	private boolean islastpage=false;
	
	public String getReportid() {
		return reportid;
	}
	public void setReportid(String reportid) {
		this.reportid = reportid;
	}
	public int[] getArea() {
		return area;
	}
	public void setArea(int[] area) {
		this.area = area;
	}
	public int[] getHeader() {
		return header;
	}
	public void setHeader(int[] header) {
		this.header = header;
	}
	public int[] getHeadergroup() {
		return headergroup;
	}
	public void setHeadergroup(int[] headergroup) {
		this.headergroup = headergroup;
	}
	public int[] getDetail() {
		return detail;
	}
	public void setDetail(int[] detail) {
		this.detail = detail;
	}
	public int[] getTrailergroup() {
		return trailergroup;
	}
	public void setTrailergroup(int[] trailergroup) {
		this.trailergroup = trailergroup;
	}
	public int getAreatype() {
		return areatype;
	}
	public void setAreatype(int areatype) {
		this.areatype = areatype;
	}
	public Integer getTotalrow() {
		return totalrow;
	}
	public void setTotalrow(Integer totalrow) {
		this.totalrow = totalrow;
	}
	public void setPagenumber(Integer pagenumber) {
		this.pagenumber = pagenumber;
	}
	public void setPagerowsize(Integer pagerowsize) {
		this.pagerowsize = pagerowsize;
	}
	public int[] getSummary() {
		return summary;
	}
	public void setSummary(int[] summary) {
		this.summary = summary;
	}
	public int[] getFooter() {
		return footer;
	}
	public void setFooter(int[] footer) {
		this.footer = footer;
	}
	public Integer getOtherrow() {
		return otherrow;
	}
	public void setOtherrow(Integer otherrow) {
		this.otherrow = otherrow;
	}
	
	/**
	 * Second spelling over the same field as getAreatype and setAreatype.
	 */
	public int getAreaType() {
		return areatype;
	}
	public void setAreaType(int areaType) {
		this.areatype = areaType;
	}
	public String[][] getGroupstr() {
		return groupstr;
	}
	public void setGroupstr(String[][] groupStr) {
		this.groupstr = groupStr;
	}
	/**
	 * Returns the raw byte code, 1 or 2, rather than a boolean.
	 */
	public byte ispage() {
		return ispage;
	}
	public void setIspage(byte ispage) {
		this.ispage = ispage;		
	}
	public boolean isExportbypage() {
		return exportbypage;
	}
	public void setExportbypage(boolean exportbypage) {
		this.exportbypage = exportbypage;
	}
	public void setPagination(int[] pagination) {
		this.pagination = pagination;
	}
	public String[][] getSortstr() {
		return sortstr;
	}
	public void setSortstr(String[][] sortStr) {
		this.sortstr = sortStr;
	}
	
	public int[] getPagination() {
		return this.pagination;
	}
	
	/**
	 * Aliases of getHeadergroup and getTrailergroup over the same arrays.
	 */
	public int[] getHeaderGroup() {
		return headergroup;
	}
	
	public int[] getTrailerGroup() {
		return trailergroup;
	}
	public int getPagerowsize() {
		return pagerowsize;
	}
	public int getPagenumber() {
		return pagenumber;
	}
	public int getTotalRow() {
		return totalrow;
	}
	/**
	 * Primitive overload of setTotalrow, so this path can never store null.
	 */
	public void setTotalRow(int totalrow) {
		this.totalrow = totalrow;
	}
	public boolean islastpage() {
		return islastpage;
	}
	public void setIslastpage(boolean islastpage) {
		this.islastpage = islastpage;
	}
	
	public int getOtherRow() {
		return otherrow;
	}
	public void setOtherRow(int otherrow) {
		this.otherrow = otherrow;
	}	
}
