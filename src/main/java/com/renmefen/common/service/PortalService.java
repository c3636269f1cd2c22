package com.renmefen.common.service;

/**
 * 门户服务：当前登录用户的信息与角色
 */
public interface PortalService {

	/** 当前用户的信息：userId、userName、userOrgan */
	String getPortalInfo(String key);

	/** 用户的角色，每项为 "角色id,角色名称" */
	String[] getRoles(String user);
}
