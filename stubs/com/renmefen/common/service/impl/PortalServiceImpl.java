/*
 * Stand-in for the portal that signs users in (sign-in service, not part of this program).
 * The signed-in user (portal.userId, portal.userName, portal.userOrgan) and its permissions
 * (portal.permissions: * or a comma list) come from the settings; users and roles come from the
 * tables portal_user (roles: a comma list of role ids) and portal_role.
 */
package com.renmefen.common.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.page.PageMethod;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.service.PortalService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("portalServiceImpl")
public class PortalServiceImpl implements PortalService {

	@Value("${portal.userId}")
	private String userId;

	@Value("${portal.userName}")
	private String userName;

	@Value("${portal.userOrgan}")
	private String userOrgan;

	@Value("${portal.permissions}")
	private String permissions;

	@Resource
	private PortalMapper portalMapper;

	@Override
	public String getPortalInfo(String key) {
		return getProps().get(key);
	}

	@Override
	public Map<String, String> getProps() {
		Map<String, String> props = new LinkedHashMap<>();
		props.put("userId", userId);
		props.put("userName", userName);
		props.put("userOrgan", userOrgan);
		return props;
	}

	@Override
	public boolean isPermitted(String permission) {
		List<String> granted = Arrays.asList(permissions.split("\\s*,\\s*"));
		return granted.contains("*") || granted.contains(permission);
	}

	@Override
	public String[] getRoles(String user) {
		// the real portal is not queried through this program's MyBatis: a page the caller started is kept for its own query
		Page<?> page = PageHelper.getLocalPage();
		PageHelper.clearPage();
		List<String> roles = new ArrayList<>();
		try {
			for (String ids : portalMapper.selectRoleIds(user)) {
				for (String roleId : ids == null ? new String[0] : ids.split(",")) {
					if (!roleId.trim().isEmpty()) {
						roles.add(roleId.trim() + "," + getRoleName(roleId.trim()));
					}
				}
			}
		} finally {
			if (page != null) {
				LocalPage.set(page);
			}
		}
		return roles.toArray(new String[0]);
	}

	/** sets the page of the current thread back */
	private static class LocalPage extends PageMethod {
		static void set(Page<?> page) {
			setLocalPage(page);
		}
	}

	@Override
	public String[] getHoldRoleByUserId() {
		return getRoles(userId);
	}

	@Override
	public String getRoleName(String roleId) {
		return portalMapper.selectRoleName(roleId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<CommonEntity> getUsersExceptLoginUser(Map<String, Object> params) {
		return portalMapper.selectUsersExcept(userId, (List<String>) params.get("organs"));
	}

	@Override
	public List<CommonEntity> getAllUserExceptLoginUserByPage(Map<String, Object> params) {
		PageHelper.startPage(params);
		return getUsersExceptLoginUser(params);
	}

	@Override
	public List<CommonEntity> getAllRoles(Map<String, Object> params) {
		return portalMapper.selectRoles();
	}
}
