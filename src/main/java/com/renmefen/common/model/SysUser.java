package com.renmefen.common.model;

/**
 * 门户的用户
 */
public class SysUser {

	/**
	 * Holds the same items getPortalInfo names: userId, userName, userOrgan.
	 */
	private String userId;

	private String userName;

	private String userOrgan;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOrgan() {
		return userOrgan;
	}

	public void setUserOrgan(String userOrgan) {
		this.userOrgan = userOrgan;
	}
}
