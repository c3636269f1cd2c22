package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.service.DataSourceService;
import com.ec.report.core.service.ReportDataDAOFactory;
import com.ec.report.core.service.Targetable;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 报表引擎：按公式取指标值、分析与解释公式
 */
public class ReportDataServiceImpl {

	/** 没有设置数据访问时使用 */
	private static final ReportDataDAOFactory DEFAULT_DAO_FACTORY = new ReportDataDAOFactory() {
	};

	private ReportDataDAOFactory reportDataDAOFactory;

	private DataSourceService dataSourceService;

	public ReportDataServiceImpl() {
	}

	public void setReportDataDAOFactory(ReportDataDAOFactory reportDataDAOFactory) {
		this.reportDataDAOFactory = reportDataDAOFactory;
	}

	public void setDataSourceService(DataSourceService dataSourceService) {
		this.dataSourceService = dataSourceService;
	}

	protected ReportDataDAOFactory getReportDataDAOFactory() {
		return reportDataDAOFactory == null ? DEFAULT_DAO_FACTORY : reportDataDAOFactory;
	}

	/** 按数据源编码取数据源的服务，没有设置时为 null */
	protected DataSourceService getDataSourceService() {
		return dataSourceService;
	}

	/**
	 * 取值抓钩：按机构、报表日期计算表达式的值，引用的值从存储中读取(每个抓钩缓存)。
	 * 表达式无法分析时抛出 IllegalArgumentException；空表达式、没有数据为空值(toString 为 "")。
	 */
	public Hook<ReportValue, String> makeReportValueHook(String organId, String reportDate, Targetable t, Map<String, Object> props) {
		ReferenceReader reader = new ReferenceReader(t, organId, props, getReportDataDAOFactory());
		return expr -> FormulaParser.parse(expr).eval(new FormulaParser.Scope(reportDate, reader::read));
	}

	/**
	 * 重算抓钩：同取值抓钩，但报表日期当期的引用先从 props 中取(键为引用原文或左公式写法 指标集.条目[.币种].栏目)，
	 * 值可为 ReportValue、字符串或数值；期间函数取的其它日期仍从存储读取。
	 */
	public Hook<ReportValue, String> makeRecalculateHook(String organId, String reportDate, Targetable t, Map<String, Object> props) {
		Map<String, Object> values = props == null ? new HashMap<String, Object>() : props;
		ReferenceReader reader = new ReferenceReader(t, organId, values, getReportDataDAOFactory());
		return expr -> FormulaParser.parse(expr).eval(new FormulaParser.Scope(reportDate, (ref, date) -> {
			if (date != null && date.equals(reportDate)) {
				if (values.containsKey(ref.text)) {
					return Values.of(values.get(ref.text));
				}
				if (values.containsKey(ref.canonical())) {
					return Values.of(values.get(ref.canonical()));
				}
			}
			return reader.read(ref, date);
		}));
	}

	/** 表达式的单词，依次连接即为原文；引用的类型为 2。表达式无法分析时抛出 IllegalArgumentException */
	public List<Formula> analyze(String expr) {
		FormulaParser.parse(expr);
		return FormulaLexer.tokenize(expr).tokens();
	}

	/** 表达式中的指标引用，按左公式写法：指标集.条目[.币种].栏目(无报表前缀，栏目无花括号) */
	public Set<String> explainExpression(String expr) {
		FormulaLexer lexer = FormulaLexer.tokenize(expr);
		Set<String> references = new LinkedHashSet<>();
		for (int i = 0; i < lexer.tokens().size(); i++) {
			if (lexer.reference(i) != null) {
				references.add(lexer.reference(i).canonical());
			}
		}
		return references;
	}

	/** 公式的中文解释：每个引用换为 指标集名称.条目名称[.币种].栏目名称，没有名称时用编码 */
	public String getFormulaExplain(Targetable t, String organId, String reportDate, Map<String, Object> props, String formula) {
		FormulaLexer lexer = FormulaLexer.tokenize(formula);
		Map<String, String> reportNames = new HashMap<>();
		Map<String, Map<String, String>> items = new HashMap<>();
		Map<String, Map<String, String>> targets = new HashMap<>();
		StringBuilder explain = new StringBuilder();
		for (int i = 0; i < lexer.tokens().size(); i++) {
			Reference ref = lexer.reference(i);
			if (ref == null) {
				explain.append(lexer.tokens().get(i).getDesc());
				continue;
			}
			String idx = ref.indexset;
			if (!items.containsKey(idx)) {
				reportNames.put(idx, t.getReportName(idx, reportDate));
				items.put(idx, t.getItemMapping(idx, reportDate));
				targets.put(idx, t.getTargetName(idx, reportDate));
			}
			explain.append(name(reportNames, idx)).append('.').append(name(items.get(idx), ref.item)).append('.')
					.append(ref.currency == null ? "" : ref.currency + ".").append(name(targets.get(idx), ref.target));
		}
		return explain.toString();
	}

	/** 编码的名称，没有时为编码 */
	private static String name(Map<String, String> names, String code) {
		String name = names == null ? null : names.get(code);
		return name == null ? code : name;
	}
}
