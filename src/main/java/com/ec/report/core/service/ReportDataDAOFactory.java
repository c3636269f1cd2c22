package com.ec.report.core.service;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表引擎的数据访问：在 DataSourceConfig 上执行带参数的 SQL。没有抽象方法，用 new ReportDataDAOFactory(){} 创建，
 * 需要时覆盖个别方法(如连接的取得)。
 */
public abstract class ReportDataDAOFactory {

	protected Logger logger = LoggerFactory.getLogger(ReportDataDAOFactory.class);

	/** 数据源的连接，用后由调用者关闭 */
	protected Connection getConnection(DataSourceConfig ds) throws SQLException {
		Object source = ds == null ? null : ds.getDataSource();
		if (!(source instanceof DataSource)) {
			throw new IllegalStateException("数据源不是 javax.sql.DataSource：" + source);
		}
		return ((DataSource) source).getConnection();
	}

	/** 执行查询，每行为 列标签 -> 值(按列顺序；Clob 读为字符串) */
	public List<Map<String, Object>> query(DataSourceConfig ds, String sql, List<?> params) {
		logger.debug("sql: {} params: {}", sql, params);
		try (Connection con = getConnection(ds); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int c = 1; c <= meta.getColumnCount(); c++) {
						row.put(meta.getColumnLabel(c), read(rs.getObject(c)));
					}
					rows.add(row);
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException("查询出错：" + e.getMessage() + " SQL: " + sql, e);
		}
	}

	/** 第一行第一列的值，没有行时为 null */
	public Object queryValue(DataSourceConfig ds, String sql, List<?> params) {
		List<Map<String, Object>> rows = query(ds, sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	private static Object read(Object value) throws SQLException {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, (int) clob.length());
		}
		return value;
	}
}
