/*
 * Part of the stand-in for the portal (see PortalServiceImpl): its users and roles tables.
 */
package com.renmefen.common.service.impl;

import com.renmefen.common.base.CommonEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface PortalMapper {

	@Select({ "<script>select user_id as \"userId\", user_name as \"userName\", user_organ as \"userOrgan\" from portal_user",
			"where user_id != #{userId}",
			"<if test='organs != null'>and user_organ in <foreach collection='organs' item='o' open='(' separator=',' close=')'>#{o}</foreach></if>",
			"order by user_id</script>" })
	List<CommonEntity> selectUsersExcept(@Param("userId") String userId, @Param("organs") List<String> organs);

	@Select("select role_id as \"roleId\", role_name as \"roleName\" from portal_role order by role_id")
	List<CommonEntity> selectRoles();

	@Select("select roles from portal_user where user_id = #{user} or user_name = #{user}")
	List<String> selectRoleIds(@Param("user") String user);

	@Select("select role_name from portal_role where role_id = #{roleId}")
	String selectRoleName(@Param("roleId") String roleId);
}
