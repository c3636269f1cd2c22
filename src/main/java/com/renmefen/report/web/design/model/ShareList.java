/*
 * Holder for three lists of role, user and organ ids, all public and reachable through plain
 * getters and setters.
 */
package com.renmefen.report.web.design.model;

import java.util.List;

public class ShareList {
	public List<String> shareRole;
	public List<String> shareUser;
	public List<String> shareOrgan;

	/**
	 * All three lists start as null, so callers must check for null before iterating.
	 */
	public ShareList() {
	}

	public List<String> getShareRole() {
		return shareRole;
	}

	public void setShareRole(List<String> shareRole) {
		this.shareRole = shareRole;
	}

	public List<String> getShareUser() {
		return shareUser;
	}

	public void setShareUser(List<String> shareUser) {
		this.shareUser = shareUser;
	}

	public List<String> getShareOrgan() {
		return shareOrgan;
	}

	public void setShareOrgan(List<String> shareOrgan) {
		this.shareOrgan = shareOrgan;
	}

}
