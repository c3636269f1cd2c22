/*
 * Runs parameterised JDBC statements against a DataSourceConfig whose getDataSource must return a
 * javax.sql.DataSource. One-off reads through query and queryValue open and close their own
 * connection. Writes go through inTransaction, which hands a Session bound to one connection to
 * the Work callback. Both paths share prepare for binding, where nullOf supplies typed NULLs, and
 * the private query for turning result sets into ordered maps. Every connection is obtained
 * through the protected getConnection.
 */
package com.ec.report.core.service;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表引擎的数据访问：在 DataSourceConfig 上执行带参数的 SQL。没有抽象方法，用 new ReportDataDAOFactory(){} 创建，
 * 需要时覆盖个别方法(如连接的取得)。写入用 inTransaction：同一连接上的查询与更新，成功提交、出错回滚。
 */
public abstract class ReportDataDAOFactory {

	/**
	 * Per-instance logger named after this base class; it logs each statement and its parameters
	 * at debug level.
	 */
	protected Logger logger = LoggerFactory.getLogger(ReportDataDAOFactory.class);

	/** 数据源的连接，用后由调用者关闭 */
	protected Connection getConnection(DataSourceConfig ds) throws SQLException {
		// A null config or a source that is not a DataSource fails with IllegalStateException
		// before any connection is attempted.
		Object source = ds == null ? null : ds.getDataSource();
		if (!(source instanceof DataSource)) {
			throw new IllegalStateException("数据源不是 javax.sql.DataSource：" + source);
		}
		return ((DataSource) source).getConnection();
	}

	/** 执行查询，每行为 列标签 -> 值(按列顺序；Clob 读为字符串) */
	public List<Map<String, Object>> query(DataSourceConfig ds, String sql, List<?> params) {
		// try-with-resources closes the connection once the rows are read. A SQLException is
		// rethrown with the SQL text appended.
		try (Connection con = getConnection(ds)) {
			return query(con, sql, params);
		} catch (SQLException e) {
			throw new IllegalStateException("查询出错：" + e.getMessage() + " SQL: " + sql, e);
		}
	}

	/** 第一行第一列的值，没有行时为 null */
	public Object queryValue(DataSourceConfig ds, String sql, List<?> params) {
		List<Map<String, Object>> rows = query(ds, sql, params);
		// Rows are LinkedHashMaps in column order, so the first value is column 1 of row 1.
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	/** 同一连接上的一组操作 */
	public interface Work<T> {
		T run(Session session) throws SQLException;
	}

	/**
	 * 在一个事务中执行 work：成功提交，出错(含 RuntimeException)回滚；连接的自动提交在结束时恢复。
	 * SQLException 转为 IllegalStateException。
	 */
	public <T> T inTransaction(DataSourceConfig ds, Work<T> work) {
		try (Connection con = getConnection(ds)) {
			// Saved so the connection leaves in the commit mode it arrived with.
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			try {
				T result = work.run(new Session(con));
				con.commit();
				return result;
			} catch (SQLException | RuntimeException | Error e) {
				// Errors are caught too, so any failure rolls back. The original exception is then
				// rethrown, and a SQLException is wrapped by the outer catch into
				// IllegalStateException.
				rollback(con, e);
				throw e;
			} finally {
				// Runs after the commit or rollback and before try-with-resources closes the
				// connection.
				con.setAutoCommit(autoCommit);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("写入出错：" + e.getMessage(), e);
		}
	}

	private void rollback(Connection con, Throwable cause) {
		try {
			con.rollback();
		} catch (SQLException e) {
			// A failed rollback is attached to the original failure instead of replacing it.
			cause.addSuppressed(e);
		}
	}

	/** 带类型的空值参数：绑定为 setNull(i, sqlType) */
	public static Object nullOf(int sqlType) {
		// For example, nullOf(Types.DECIMAL) binds a NULL typed as DECIMAL, whereas a plain null
		// is bound as VARCHAR.
		return new SqlNull(sqlType);
	}

	/** null 或 nullOf 的空值 */
	public static boolean isNull(Object value) {
		return value == null || value instanceof SqlNull;
	}

	/**
	 * Marker for a typed NULL. toString prints "null" so debug logs of parameter lists read
	 * naturally.
	 */
	private static final class SqlNull {

		final int type;

		SqlNull(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "null";
		}
	}

	/** 事务中的连接：参数一律以 ? 绑定 */
	public class Session {

		private final Connection con;

		Session(Connection con) {
			this.con = con;
		}

		/** 查询，每行为 列标签 -> 值(按列顺序) */
		public List<Map<String, Object>> query(String sql, List<?> params) throws SQLException {
			return ReportDataDAOFactory.this.query(con, sql, params);
		}

		/** 执行 INSERT/UPDATE/DELETE，返回影响的行数 */
		public int update(String sql, List<?> params) throws SQLException {
			logger.debug("sql: {} params: {}", sql, params);
			try (PreparedStatement ps = prepare(con, sql, params)) {
				return ps.executeUpdate();
			}
		}

		/** 表(或来源)中各列的 java.sql.Types，键为大写列名；用 SELECT 列 FROM 来源 WHERE 1=0 取元数据 */
		public Map<String, Integer> columnTypes(String source, Collection<String> columns) throws SQLException {
			Map<String, Integer> types = new LinkedHashMap<>();
			// An empty column list returns an empty map without running any query.
			if (columns.isEmpty()) {
				return types;
			}
			// The source and column names go into the SQL text rather than being bound. WHERE 1=0
			// returns no rows, only metadata.
			String sql = "SELECT " + String.join(", ", columns) + " FROM " + source + " WHERE 1=0";
			try (PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				int c = 1;
				for (String column : columns) {
					// Relies on the result columns coming back in the order given. Keys are
					// upper-cased with Locale.ROOT so they don't depend on the default locale.
					types.put(column.toUpperCase(Locale.ROOT), meta.getColumnType(c++));
				}
			}
			return types;
		}
	}

	/** 在 con 上执行查询，每行为 列标签 -> 值(按列顺序；Clob 读为字符串) */
	private List<Map<String, Object>> query(Connection con, String sql, List<?> params) throws SQLException {
		logger.debug("sql: {} params: {}", sql, params);
		try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> rows = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					// Keys are column labels, so SQL aliases become the keys. Two columns with the
					// same label keep only the later value.
					row.put(meta.getColumnLabel(c), read(rs.getObject(c)));
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/** 语句与参数：null 绑定为 setNull(VARCHAR)，nullOf 的空值按其类型 setNull */
	private static PreparedStatement prepare(Connection con, String sql, List<?> params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			// A null list binds nothing; JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; params != null && i < params.size(); i++) {
				Object value = params.get(i);
				if (value instanceof SqlNull) {
					ps.setNull(i + 1, ((SqlNull) value).type);
				} else if (value == null) {
					ps.setNull(i + 1, Types.VARCHAR);
				} else {
					ps.setObject(i + 1, value);
				}
			}
			return ps;
		} catch (SQLException | RuntimeException e) {
			// On failure the caller never receives the statement, so it is closed here before
			// rethrowing.
			ps.close();
			throw e;
		}
	}

	private static Object read(Object value) throws SQLException {
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			// Reads the whole Clob as one string starting at position 1, the first character in
			// JDBC's numbering.
			return clob.getSubString(1, (int) clob.length());
		}
		return value;
	}
}
