package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;

/**
 * A script attached to one cell, run for the named event type.
 */
public class CellInjectScript {
	private CellDataMetaable coords;
	private String eventType;
	private String scriptContent;
	public CellDataMetaable getCoords() {
		return coords;
	}
	public void setCoords(CellDataMetaable coords) {
		this.coords = coords;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getScriptContent() {
		return scriptContent;
	}
	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}

}
