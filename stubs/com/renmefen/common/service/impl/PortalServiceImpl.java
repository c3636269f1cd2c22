/*
 * Stand-in for the portal that signs users in (sign-in service, not part of this program).
 * The signed-in user comes from the settings (portal.userId, portal.userName, portal.userOrgan);
 * roles come from the tables portal_role and portal_user_role.
 */
package com.renmefen.common.service.impl;

import com.renmefen.common.service.PortalService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("portalServiceImpl")
public class PortalServiceImpl implements PortalService {

	@Value("${portal.userId}")
	private String userId;

	@Value("${portal.userName}")
	private String userName;

	@Value("${portal.userOrgan}")
	private String userOrgan;

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public String getPortalInfo(String key) {
		switch (key) {
		case "userId":
			return userId;
		case "userName":
			return userName;
		case "userOrgan":
			return userOrgan;
		default:
			return null;
		}
	}

	@Override
	public String[] getRoles(String user) {
		List<String> roles = jdbcTemplate.queryForList("select r.role_id || ',' || r.role_name from portal_role r"
				+ " join portal_user_role ur on ur.role_id = r.role_id"
				+ " where ur.user_id = ? or ur.user_name = ? order by r.role_id", String.class, user, user);
		return roles.toArray(new String[0]);
	}
}
