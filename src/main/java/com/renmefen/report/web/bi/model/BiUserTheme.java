/*
 * Plain bean pairing a userId with a btId, with no logic or validation; it is the entity type of
 * BiUserThemeMapper.
 */
package com.renmefen.report.web.bi.model;

/**
 * One user-to-theme link row.
 */
public class BiUserTheme {

	private String userId;
	
	private String btId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBtId() {
		return btId;
	}

	public void setBtId(String btId) {
		this.btId = btId;
	}
	
	
	
}
