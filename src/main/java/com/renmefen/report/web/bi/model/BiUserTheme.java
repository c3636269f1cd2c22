package com.renmefen.report.web.bi.model;

/**
 * One user-to-theme link row; btId is a primitive, so an unset id reads as 0.
 */
public class BiUserTheme {

	private String userId;
	
	private int btId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getBtId() {
		return btId;
	}

	public void setBtId(int btId) {
		this.btId = btId;
	}
	
	
	
}
