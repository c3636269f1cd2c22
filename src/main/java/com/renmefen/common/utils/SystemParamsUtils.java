package com.renmefen.common.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 系统参数，存于表 sys_param(param_group, param_key, param_value)
 */
public class SystemParamsUtils {

	private static Connection getConnection() throws SQLException {
		return SpringContextHolder.getBean(DataSource.class).getConnection();
	}

	/** 参数值，参数不存在时为null */
	public static String getSystemParamByKey(String group, String key) throws SQLException {
		try (Connection conn = getConnection();
				PreparedStatement ps = conn.prepareStatement(
						"select param_value from sys_param where param_group = ? and param_key = ?")) {
			ps.setString(1, group);
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** 一组参数：参数名 -> 参数值 */
	public static Map<String, String> readSystemParams(String group) throws SQLException {
		Map<String, String> params = new LinkedHashMap<>();
		try (Connection conn = getConnection();
				PreparedStatement ps = conn.prepareStatement(
						"select param_key, param_value from sys_param where param_group = ? order by param_key")) {
			ps.setString(1, group);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					params.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return params;
	}

	public static void saveSystemParams(String group, String key, String value) throws SQLException {
		execute("insert into sys_param (param_value, param_group, param_key) values (?, ?, ?)", group, key, value);
	}

	public static void updateSystemParams(String group, String key, String value) throws SQLException {
		execute("update sys_param set param_value = ? where param_group = ? and param_key = ?", group, key, value);
	}

	private static void execute(String sql, String group, String key, String value) throws SQLException {
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, value);
			ps.setString(2, group);
			ps.setString(3, key);
			ps.executeUpdate();
		}
	}
}
