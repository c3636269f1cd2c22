/*
 * Extracts the indicator name inside a formula's braces and resolves it to a table column through
 * the TargetSupport entries that the injected target table service provides for the formula's
 * index set.
 */
package com.renmefen.report.web.util;

import com.ec.report.core.engine.TargetSupport;
import com.renmefen.report.web.design.service.TargetTableService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class TargetableUtil {
	@Resource
	private TargetTableService targetTableService;


	/**
	 * 获取公式中{}内的指标名
	 */
	public static final String getFormulaFiled(String ss) {
		// Uses the first "{" and first "}"; e.g. "s.{amount}" gives "amount", and without either
		// brace the result is "".
		int begin = ss.indexOf("{");
		int end = ss.indexOf("}");
		if ((begin != -1) && (end != -1)) {
			return ss.substring(begin + 1, end);
		}
		return "";
	}

	/**
	 * 根据指标公式获取指标列名
	 */
	public String getTableColumnName(String formula) {
		// The text before the first dot names the index set, so the formula must contain a dot.
		String indexSet = formula.substring(0, formula.indexOf("."));
		TargetSupport[] ts = targetTableService.getTargetable().getTargetSupport(indexSet, null);
		String filed = getFormulaFiled(formula);
		// Only the first TargetSupport is consulted; no entries give "".
		return (null != ts && 0 < ts.length) ? ts[0].getTableColumnName(filed) : "";
	}
}
