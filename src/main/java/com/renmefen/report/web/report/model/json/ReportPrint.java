/*
 * Carries a report's print settings as a Serializable bean: page orientation, margins, paper size,
 * printer and permission flags, header and print ranges, page break points, pagination mode and
 * template options. Fields carry @Expose for Gson, each has a getter and a setter, and addPoint
 * appends one break position. Values are stored and returned as given, with no checks or
 * conversions.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.Printable;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印区域设置实体类
 */
public class ReportPrint implements Printable,Serializable{

	/**
	 * Kept fixed so Java serialization treats instances written earlier as matching this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 页面设置：页面方向
	 */
	@Expose
	private String ornt;
	/**
	 * printType has no documented values and reads 0 when never set.
	 */
	@Expose
	private int printType;
	/**
	 * 表头设置 ：行/列范围
	 */
	@Expose
	private List<Integer> headerRange = new ArrayList<Integer>();
	/**
	 * 打印区域
	 */
	@Expose
	private List<Integer> printArea = new ArrayList<Integer>();
	/**
	 * 每一页行截至位置
	 */
	@Expose
	private List<Integer> point = new ArrayList<Integer>();
	
	/**
	 * 分页方式 0:行列混合 1:顺n行 2:逆n行
	 */
	@Expose
	private int pagination;
	
	/**
	 * 页面设置：上边距
	 */
	@Expose
	private String toppadding;
	/**
	 * 页面设置：左边距
	 */
	@Expose
	private String leftpadding;
	/**
	 * 页面设置：纸张大小  如A4
	 */
	@Expose
	private List<String> papersize = new ArrayList<String>();
	/**
	 * 默认打印机
	 */
	@Expose
	private String defaultprinter;
	/**
	 * 禁止打印
	 */
	@Expose
	private Boolean allowprint;
	/**
	 * 禁止打印预览
	 */
	@Expose
	private Boolean allowprintpreview;
	/**
	 * 显示页脚
	 */
	@Expose
	private Boolean footer;
	
	/**
	 * 选择模板打印时 选择的模型
	 */
	@Expose
	private int model;
	/**
	 * 选择模板打印时 填报下
	 */
	@Expose
	private String modelurl;
	/**
	 * 选择模板打印时 填充下 表单查询区信息
	 */
	@Expose
	private List<String[]> queryparam;
	
	
	/**
	 * model is a primitive int, so an unset model reads 0.
	 */
	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public String getModelurl() {
		return modelurl;
	}

	public void setModelurl(String modelurl) {
		this.modelurl = modelurl;
	}

	/**
	 * queryparam has no initializer and may be null; the list and its arrays are returned as
	 * stored.
	 */
	public List<String[]> getQueryparam() {
		return queryparam;
	}

	public void setQueryparam(List<String[]> queryparam) {
		this.queryparam = queryparam;
	}

	public String getOrnt() {
		return ornt;
	}

	public void setOrnt(String ornt) {
		this.ornt = ornt;
	}

	public String getToppadding() {
		return toppadding;
	}

	public void setToppadding(String toppadding) {
		this.toppadding = toppadding;
	}

	public String getLeftpadding() {
		return leftpadding;
	}

	public void setLeftpadding(String leftpadding) {
		this.leftpadding = leftpadding;
	}

	public List<String> getPapersize() {
		return papersize;
	}

	public void setPapersize(List<String> papersize) {
		this.papersize = papersize;
	}

	public String getDefaultprinter() {
		return defaultprinter;
	}

	public void setDefaultprinter(String defaultprinter) {
		this.defaultprinter = defaultprinter;
	}

	/**
	 * allowprint, allowprintpreview and footer are Boolean wrappers, so they read back as null
	 * when never set, which a caller can tell apart from false.
	 */
	public Boolean getAllowprint() {
		return allowprint;
	}

	public void setAllowprint(Boolean allowprint) {
		this.allowprint = allowprint;
	}

	public Boolean getAllowprintpreview() {
		return allowprintpreview;
	}

	public void setAllowprintpreview(Boolean allowprintpreview) {
		this.allowprintpreview = allowprintpreview;
	}

	public Boolean getFooter() {
		return footer;
	}

	public void setFooter(Boolean footer) {
		this.footer = footer;
	}

	public int getPrintType() {
		return printType;
	}

	public void setPrintType(int printType) {
		this.printType = printType;
	}

	public List<Integer> getPrintArea() {
		return printArea;
	}

	public void setPrintArea(List<Integer> printArea) {
		this.printArea = printArea;
	}

	public List<Integer> getPoint() {
		return point;
	}

	/**
	 * Setting point to null makes a later addPoint throw a NullPointerException.
	 */
	public void setPoint(List<Integer> point) {
		this.point = point;
	}
	
	/**
	 * Appends to whatever list point currently holds, including one passed to setPoint, so that
	 * caller's list changes too; headerRange, printArea, point and papersize start as empty lists,
	 * so this works on a fresh instance.
	 */
	public void addPoint(Integer p){
		point.add(p);
	}

	public int getPagination() {
		return pagination;
	}

	public void setPagination(int pagination) {
		this.pagination = pagination;
	}
	
	public List<Integer> getHeaderRange() {
		return headerRange;
	}

	public void setHeaderRange(List<Integer> headerRange) {
		this.headerRange = headerRange;
	}

}
