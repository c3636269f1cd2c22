/*
 * Lists the schemas, tables, views and column name/type pairs of the database behind
 * ConnectionUtil's current connection, using JDBC DatabaseMetaData, and for a query uses the
 * metadata of a prepared statement. Each call gets the connection from
 * ConnectionUtil.getConnection again and closes only the ResultSet or statement it opened, not the
 * connection. Tables and views go through one private helper that filters getTables by a single
 * table type. Results come back in the order the driver returns them, as CommonEntity rows keyed
 * "label" or as TableFieldConfig lists.
 */
package com.renmefen.common.utils.db.read;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.TableFieldConfig;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 ConnectionUtil 当前连接所指数据库的模式、表、视图和字段(JDBC元数据)
 */
public abstract class ReadTable {

	/** 模式，键 label */
	public List<CommonEntity> getAllSchema() throws SQLException {
		List<CommonEntity> list = new ArrayList<>();
		try (ResultSet rs = meta().getSchemas()) {
			while (rs.next()) {
				list.add(new CommonEntity().set("label", rs.getString("TABLE_SCHEM")));
			}
		}
		return list;
	}

	/** 表，键 label 为表名 */
	public List<CommonEntity> getAllTable(String schema) throws SQLException {
		return tables(schema, "TABLE");
	}

	/** 视图，键 label 为视图名 */
	public List<CommonEntity> getAllView(String schema) throws SQLException {
		return tables(schema, "VIEW");
	}

	/**
	 * Passes a null catalog and "%" as the column pattern, so every column of the table is
	 * returned. schema and table are JDBC patterns, so "_" or "%" inside them act as wildcards. A
	 * table that matches nothing gives an empty list.
	 */
	public List<TableFieldConfig> initField(String schema, String table) throws SQLException {
		List<TableFieldConfig> fields = new ArrayList<>();
		try (ResultSet rs = meta().getColumns(null, schema, table, "%")) {
			while (rs.next()) {
				fields.add(new TableFieldConfig(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME")));
			}
		}
		return fields;
	}

	/** 查询语句的结果字段 */
	public List<TableFieldConfig> initFieldBySql(String sql) throws SQLException {
		List<TableFieldConfig> fields = new ArrayList<>();
		// The statement is prepared but never executed. Names come from getColumnLabel, so an
		// alias in the SQL is reported in place of the underlying column name.
		try (PreparedStatement ps = ConnectionUtil.getConnection().prepareStatement(sql)) {
			ResultSetMetaData meta = ps.getMetaData();
			// JDBC columns are numbered from 1, hence the inclusive bound.
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				fields.add(new TableFieldConfig(meta.getColumnLabel(i), meta.getColumnTypeName(i)));
			}
		}
		return fields;
	}

	/**
	 * Shared by getAllTable and getAllView: it passes a null catalog, the schema as a pattern, "%"
	 * for every name and a one-element type filter, "TABLE" or "VIEW".
	 */
	private List<CommonEntity> tables(String schema, String type) throws SQLException {
		List<CommonEntity> list = new ArrayList<>();
		try (ResultSet rs = meta().getTables(null, schema, "%", new String[] { type })) {
			while (rs.next()) {
				list.add(new CommonEntity().set("label", rs.getString("TABLE_NAME")));
			}
		}
		return list;
	}

	/**
	 * Fetches the connection on every call, so each listing reflects whatever connection
	 * ConnectionUtil returns at that moment.
	 */
	private DatabaseMetaData meta() throws SQLException {
		return ConnectionUtil.getConnection().getMetaData();
	}
}
