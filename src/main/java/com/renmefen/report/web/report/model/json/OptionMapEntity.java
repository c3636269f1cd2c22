/*
 * Serializable holder for one option configuration bound from JSON: scalar settings, a list of
 * EntityNode options, two lists of string arrays and a free-form map. Every field is @Expose and
 * boxed or a reference type, so a key missing from the JSON leaves null rather than a default.
 */
package com.renmefen.report.web.report.model.json;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionMapEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private Integer type;
	
	@Expose
	private String url;
	@Expose
	private Integer opentype;
	@Expose
	private Boolean multiple;
	
	@Expose
	private List<EntityNode> option;
	
	/**
	 * No length is enforced on the arrays in either parameter list.
	 */
	@Expose
	private List<String[]> queryparam;
	
	@Expose
	private List<String[]> rowdataparam;
	
	@Expose
	private Map<Object,Object> param;
	
	/**
	 * Creates the list on first use, so options can be appended even when none were bound;
	 * setOption replaces the list wholesale.
	 */
	public void addOption(EntityNode node){
		if(this.option==null){
			this.option = new ArrayList<>();
		}
		this.option.add(node);
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getOpentype() {
		return opentype;
	}
	public void setOpentype(Integer opentype) {
		this.opentype = opentype;
	}
	public Boolean getMultiple() {
		return multiple;
	}
	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}
	public List<EntityNode> getOption() {
		return option;
	}
	
	public void setOption(List<EntityNode> option) {
		this.option = option;
	}
	
	public List<String[]> getQueryparam() {
		return queryparam;
	}
	public void setQueryparam(List<String[]> queryparam) {
		this.queryparam = queryparam;
	}
	public List<String[]> getRowdataparam() {
		return rowdataparam;
	}
	public void setRowdataparam(List<String[]> rowdataparam) {
		this.rowdataparam = rowdataparam;
	}
	public Map<Object, Object> getParam() {
		return this.param;
	}
	public void setParam(Map<Object, Object> param) {
		this.param = param;
	}
}
