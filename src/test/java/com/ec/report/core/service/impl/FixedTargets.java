package com.ec.report.core.service.impl;

import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.service.DataSourceConfig;
import com.ec.report.core.service.Targetbase;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/** 测试用：一个指标集、一条存储规则，数据源为 Oracle(类型 1) */
class FixedTargets extends Targetbase {

	private final TargetSupport support;

	FixedTargets(TargetSupport support) {
		this.support = support;
	}

	static DataSourceConfig oracle(final DataSource db) {
		return new DataSourceConfig() {
			public Object getDataSource() {
				return db;
			}

			public int getType() {
				return 1;
			}
		};
	}

	@Override
	public TargetSupport[] getTargetSupport(String indexsetCode, String date) {
		return support.getIndexsetCode().equals(indexsetCode) ? new TargetSupport[] { support } : new TargetSupport[0];
	}

	@Override
	public TargetSupport getTargetSupport(String indexsetCode, String organId, String date) {
		return support.getIndexsetCode().equals(indexsetCode) ? support : null;
	}

	public String getDataRuleResult(String column, String ruleClass) {
		return null;
	}

	public Map<String, String> getTargetName(String indexsetCode, String date) {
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
		return support.getDataSource();
	}

	public DataSourceConfig getDataSource(String dscode) {
		return support.getDataSource();
	}

	public String getReportName(String indexsetCode, String date) {
		return null;
	}

	public String getTableRuleStr(String ruleId) {
		return null;
	}
}
