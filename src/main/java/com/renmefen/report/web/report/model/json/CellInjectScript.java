/*
 * Plain bean pairing a row and column position with a script event type and the script's content,
 * read and written through getters and setters.
 */
package com.renmefen.report.web.report.model.json;

public class CellInjectScript {
	/**
	 * Row and column stay 0 until set.
	 */
	private int row;
	private int col;
	private String scriptEventType;
	private String scriptContent;
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public int getCol() {
		return col;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public String getScriptEventType() {
		return scriptEventType;
	}
	public void setScriptEventType(String scriptEventType) {
		this.scriptEventType = scriptEventType;
	}
	public String getScriptContent() {
		return scriptContent;
	}
	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}

}
