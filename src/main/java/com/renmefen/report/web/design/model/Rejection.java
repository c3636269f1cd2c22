/*
 * Entity for table code_rep_rejection recording that one user declined one share. It holds only
 * the share's key and the user name, both strings.
 */
package com.renmefen.report.web.design.model;

import com.renmefen.common.base.BaseEntity;

import javax.persistence.Table;

/**
 * @Description 用户拒绝的分享：一个用户对一条分享(code_rep_share.pkid)
 */
@Table(name = "code_rep_rejection")
public class Rejection extends BaseEntity<Rejection> {

	private static final long serialVersionUID = 1L;

	/** 分享主键(code_rep_share.pkid) */
	private String shareId;

	/** 拒绝的用户(用户名) */
	private String userCode;

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
