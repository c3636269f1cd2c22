package com.renmefen.common.service;

import com.renmefen.common.base.CommonEntity;

import java.util.List;
import java.util.Map;

/**
 * 门户服务：当前登录用户的信息、权限、用户与角色
 */
public interface PortalService {

	/** 当前用户的信息：userId、userName、userOrgan */
	String getPortalInfo(String key);

	/** 门户属性(如用户信息)，作为报表参数 */
	Map<String, String> getProps();

	/** 当前用户是否有权限 permission */
	boolean isPermitted(String permission);

	/** 用户的角色，每项为 "角色id,角色名称" */
	String[] getRoles(String user);

	/** 当前用户的角色，每项为 "角色id,角色名称" */
	String[] getHoldRoleByUserId();

	String getRoleName(String roleId);

	/** 除当前用户外的用户(一次查询，调用方可分页)；params 中 organs 限定机构 */
	List<CommonEntity> getUsersExceptLoginUser(Map<String, Object> params);

	/** 除当前用户外的用户，按 params 的 pageNum、pageSize 分页 */
	List<CommonEntity> getAllUserExceptLoginUserByPage(Map<String, Object> params);

	/** 全部角色(一次查询，调用方可分页) */
	List<CommonEntity> getAllRoles(Map<String, Object> params);
}
