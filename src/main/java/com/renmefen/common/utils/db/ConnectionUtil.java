package com.renmefen.common.utils.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 当前线程的数据源连接：init 打开(并关闭本线程之前的连接)，close 关闭
 */
public class ConnectionUtil {

	private static final ThreadLocal<Connection> CURRENT = new ThreadLocal<>();

	public static void init(String driver, String url, String user, String password) {
		close();
		try {
			Class.forName(driver);
			CURRENT.set(DriverManager.getConnection(url, user, password));
		} catch (ClassNotFoundException | SQLException e) {
			throw new RuntimeException("连接数据源失败: " + e.getMessage(), e);
		}
	}

	/** 本线程当前的连接 */
	public static Connection getConnection() {
		Connection conn = CURRENT.get();
		if (conn == null) {
			throw new IllegalStateException("当前线程没有数据源连接");
		}
		return conn;
	}

	public static void close() {
		Connection conn = CURRENT.get();
		CURRENT.remove();
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				// 连接已不可用
			}
		}
	}
}
