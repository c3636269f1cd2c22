/*
 * Evaluates, inspects and explains report formulas, and hands report filling, saving, generating,
 * summing and validation to helper objects created per call with this instance. Both evaluation
 * hooks parse each expression with FormulaParser and resolve references through a ReferenceReader
 * built once per hook. The DAO factory and data source service are set through setters before use.
 * When no DAO factory is set, a shared anonymous instance with only inherited behaviour is used in
 * its place.
 */
package com.ec.report.core.service.impl;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportChange;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;
import com.ec.report.core.engine.validate.ReportValidateable;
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

	/**
	 * Null until setReportDataDAOFactory is called; the code here reads it only through
	 * getReportDataDAOFactory, which supplies the default.
	 */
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
		// The reader is created once per hook, so whatever it caches is shared by every expression
		// that hook evaluates.
		ReferenceReader reader = new ReferenceReader(t, organId, props, getReportDataDAOFactory());
		// Each call re-parses the expression; the Scope pairs the report date with the reader as
		// the reference resolver.
		return expr -> FormulaParser.parse(expr).eval(new FormulaParser.Scope(reportDate, reader::read));
	}

	/**
	 * 重算抓钩：同取值抓钩，但报表日期当期的引用先从 props 中取(键为引用原文或左公式写法 指标集.条目[.币种].栏目)，
	 * 值可为 ReportValue、字符串或数值；期间函数取的其它日期仍从存储读取。
	 */
	public Hook<ReportValue, String> makeRecalculateHook(String organId, String reportDate, Targetable t, Map<String, Object> props) {
		// A null props becomes a private empty map; a non-null map is used itself, so entries the
		// caller adds later are seen by later evaluations.
		Map<String, Object> values = props == null ? new HashMap<String, Object>() : props;
		ReferenceReader reader = new ReferenceReader(t, organId, values, getReportDataDAOFactory());
		return expr -> FormulaParser.parse(expr).eval(new FormulaParser.Scope(reportDate, (ref, date) -> {
			// Only references at the report date look in the overrides; references to any other
			// date always go to storage.
			if (date != null && date.equals(reportDate)) {
				// The raw reference text is checked before the canonical form, so it wins when
				// both keys are present.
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
		// Parsing first makes an invalid expression throw before tokenizing; the parse result
		// itself is discarded.
		FormulaParser.parse(expr);
		return FormulaLexer.tokenize(expr).tokens();
	}

	/** 表达式中的指标引用，按左公式写法：指标集.条目[.币种].栏目(无报表前缀，栏目无花括号) */
	public Set<String> explainExpression(String expr) {
		FormulaLexer lexer = FormulaLexer.tokenize(expr);
		Set<String> references = new LinkedHashSet<>();
		// reference(i) is null for tokens that are not references; the LinkedHashSet keeps
		// first-seen order and drops repeats.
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
		// These three maps cache Targetable lookups, so each index set is queried once however
		// often it is referenced.
		Map<String, String> reportNames = new HashMap<>();
		Map<String, Map<String, String>> items = new HashMap<>();
		Map<String, Map<String, String>> targets = new HashMap<>();
		StringBuilder explain = new StringBuilder();
		for (int i = 0; i < lexer.tokens().size(); i++) {
			Reference ref = lexer.reference(i);
			if (ref == null) {
				// Non-reference tokens are copied through getDesc, so operators and spacing stay
				// in the explanation.
				explain.append(lexer.tokens().get(i).getDesc());
				continue;
			}
			String idx = ref.indexset;
			if (!items.containsKey(idx)) {
				reportNames.put(idx, t.getReportName(idx, reportDate));
				items.put(idx, t.getItemMapping(idx, reportDate));
				targets.put(idx, t.getTargetName(idx, reportDate));
			}
			// Example: a reference with index set A, item 001, no currency and target C1, where
			// none of them has a name, yields A.001.C1.
			explain.append(name(reportNames, idx)).append('.').append(name(items.get(idx), ref.item)).append('.')
					.append(ref.currency == null ? "" : ref.currency + ".").append(name(targets.get(idx), ref.target));
		}
		return explain.toString();
	}

	/** 编码的名称，没有时为编码 */
	private static String name(Map<String, String> names, String code) {
		// A null name map from the Targetable is tolerated and falls back to the code.
		String name = names == null ? null : names.get(code);
		return name == null ? code : name;
	}

	/**
	 * 填充报表：分组区域按查询条件取数展开明细行，固定单元格按取数公式取值；原样修改并返回 rfe，
	 * props 中写入 "_query_sql"
	 */
	public Object getReportBody(Targetable t, ReportFormateEntityable rfe, Map<String, Object> props) {
		return new ReportBodyBuilder(this, t, props).build(rfe);
	}

	/** BI图表的数据(toString 为 JSON)，props 中写入 "_query_sql" */
	public Object getBiBody(Targetable t, Entry entry, Map<String, Object> props) {
		return new BiBodyBuilder(this, t, props).build(entry);
	}

	/**
	 * 保存报表数据：updateMap 为 保存公式 -> 新值(或 {原值, 新值})，值有变化的写入存储表并通知 change
	 */
	public void saveReportData(Targetable t, String indexSet, String organ, String reportDate, Map<String, Object> props,
			Map<String, Object> updateMap, ReportChange change) {
		// always is false, so values equal to the stored ones are neither written nor reported.
		new ReportSaver(this, t).save(indexSet, organ, reportDate, updateMap, change, false);
	}

	/** 同 saveReportData，但值无变化也写入 */
	public void saveReportDataForGenerate(Targetable t, String indexSet, String organ, String reportDate,
			Map<String, Object> props, Map<String, Object> updateMap, ReportChange change) {
		new ReportSaver(this, t).save(indexSet, organ, reportDate, updateMap, change, true);
	}

	/** 按 {左公式, 右公式} 依次计算右公式并保存到左公式 */
	public void generateReportData(Targetable t, String indexSet, String organ, String[][] itemFormulas, String reportDate,
			ReportChange change) {
		new ReportSaver(this, t).generate(indexSet, organ, itemFormulas, reportDate, change);
	}

	/** 把下级机构 subOrganIds(逗号分隔)的数据汇总到上级机构：colMap 为 条目 -> 栏目(逗号分隔) */
	public void sumReportData(String reportId, String reportDate, String parentOrgan, String subOrganIds, TargetSupport ts,
			Map<String, String> colMap) {
		// No Targetable is passed; summing works only from the given TargetSupport.
		new ReportSaver(this, null).sum(reportId, reportDate, parentOrgan, subOrganIds, ts, colMap);
	}

	/** 按列的校验规则校验各行(行键为主键值以 ^ 连接)：每行 {"KEYS": 行键, "${列}": 1 通过 / 0 不通过} */
	public List<Map<String, Integer>> reportValidateLine(Targetable t, String indexSetCode,
			Map<String, ReportValidateable> rules, List<String> rowKeys) {
		return new ReportValidator(this, t).validate(indexSetCode, rules, rowKeys);
	}

	/** 读出已保存的校验结果，形式同 reportValidateLine */
	public List<Map<String, Integer>> viewReportValidateResult(Targetable t, String indexSetCode,
			Map<String, ReportValidateable> rules, List<String> rowKeys) {
		return new ReportValidator(this, t).view(indexSetCode, rules, rowKeys);
	}
}
