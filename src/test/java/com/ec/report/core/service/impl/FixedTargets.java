/*
 * Test double for the target lookup. It answers support queries from a fixed list matched by
 * index-set code, returns null for the name, mapping, report and rule lookups, and takes every
 * data source from the first support. Static helpers create named in-memory H2 databases in a
 * compatibility mode and run seed SQL. They also wrap a DataSource and a type code as a
 * DataSourceConfig for those supports.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetbase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * 测试用：固定的指标集，每个一条存储规则(按指标集代码匹配，与机构、日期无关)；数据源为第一条规则的。
 * 另有 H2 内存库(Oracle 等模式)与 DataSourceConfig 的构造。
 */
class FixedTargets extends Targetbase {

	private final List<TargetSupport> supports;

	/** 数据规则的结果为 列 + dataRule，null 时没有 */
	private String dataRule;

	FixedTargets(TargetSupport... supports) {
		// Arrays.asList wraps the varargs array, so the list has a fixed size. With no arguments
		// it is empty, and both getDataSource methods then throw IndexOutOfBoundsException.
		this.supports = Arrays.asList(supports);
	}

	/** 数据规则(如 " <> '003'")：getDataRuleResult 给出 列 + condition */
	FixedTargets dataRule(String condition) {
		// Returns this so the call can be chained straight onto the constructor.
		this.dataRule = condition;
		return this;
	}

	/** H2 内存库 name(Oracle 模式，连接关闭后保留)，执行 statements */
	static JdbcDataSource h2Oracle(String name, String... statements) throws SQLException {
		return h2(name, "Oracle", statements);
	}

	/** H2 内存库 name，兼容模式 mode(Oracle、MySQL 等)，连接关闭后保留；执行 statements */
	static JdbcDataSource h2(String name, String mode, String... statements) throws SQLException {
		JdbcDataSource db = new JdbcDataSource();
		// The name and mode are placed in an in-memory URL. Within one JVM the same name reaches
		// the same database, so a second call runs its statements on data that is already there.
		db.setURL("jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1");
		try (Connection con = db.getConnection(); Statement st = con.createStatement()) {
			for (String sql : statements) {
				// Statements run in order. The first one that fails throws SQLException and the
				// rest are skipped.
				st.execute(sql);
			}
		}
		return db;
	}

	/** 数据源类型 1(Oracle) */
	static DataSourceConfig oracle(DataSource db) {
		return dataSource(db, 1);
	}

	static DataSourceConfig dataSource(final DataSource db, final int type) {
		// The anonymous config captures both arguments, so each call gives a separate config tied
		// to that DataSource and type.
		return new DataSourceConfig() {
			public Object getDataSource() {
				return db;
			}

			public int getType() {
				return type;
			}
		};
	}

	private TargetSupport support(String indexsetCode) {
		// Linear scan that returns the first support whose code equals the given one, or null if
		// none matches.
		for (TargetSupport support : supports) {
			if (support.getIndexsetCode().equals(indexsetCode)) {
				return support;
			}
		}
		return null;
	}

	@Override
	public TargetSupport[] getTargetSupport(String indexsetCode, String date) {
		TargetSupport support = support(indexsetCode);
		// Returns a one-element array, or an empty array rather than null when nothing matches.
		// The date is ignored.
		return support != null ? new TargetSupport[] { support } : new TargetSupport[0];
	}

	@Override
	public TargetSupport getTargetSupport(String indexsetCode, String organId, String date) {
		// Organ and date are ignored, so every organ gets the same support. A miss gives null
		// here, unlike the array form.
		return support(indexsetCode);
	}

	public String getDataRuleResult(String column, String ruleClass) {
		// Plain concatenation with ruleClass ignored: column org_id with condition " <> '003'"
		// gives org_id <> '003'.
		return dataRule == null ? null : column + dataRule;
	}

	public Map<String, String> getTargetName(String indexsetCode, String date) {
		// This and the other name, mapping, report-name and rule lookups return null.
		return null;
	}

	public Map<String, String> getTargetName(String indexsetCode, String startDate, String endDate) {
		return null;
	}

	public List<Map<String, Object>> getTargetMapping(String indexsetCode, String date) {
		return null;
	}

	public List<Map<String, Object>> getTargetMapping(String indexsetCode, String startDate, String endDate) {
		return null;
	}

	public Map<String, String> getItemMapping(String indexsetCode, String date) {
		return null;
	}

	public DataSourceConfig getDataSource(String indexsetCode, String date) {
		// Both getDataSource overloads ignore their arguments and return the first support's
		// config.
		return supports.get(0).getDataSource();
	}

	public DataSourceConfig getDataSource(String dscode) {
		return supports.get(0).getDataSource();
	}

	public String getReportName(String indexsetCode, String date) {
		return null;
	}

	public String getTableRuleStr(String ruleId) {
		return null;
	}
}
