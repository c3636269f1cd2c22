/*
 * Exposes HTTP endpoints for validation formulas and cell rules, plus one that validates report
 * lines. Five endpoints share one flow: a non-null message from Valitation.checkMap ends the
 * request, and otherwise the raw parameters, a service path and a method name go to
 * krmProcessService.doProcess, and its output DTO is returned. validateLines parses a JSON array
 * of cell entries and loads the referenced formulas. It groups rows with identical column and
 * formula layouts so each group shares one rule set, then passes the groups to
 * ReportDataService.validateLines.
 */
package com.renmefen.report.web.validate.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ec.report.core.engine.validate.ReportValidateable;
import com.ec.report.core.engine.validate.Ruleable;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.report.model.ValidateFormula;
import com.renmefen.report.web.validate.model.BaseValidateFormula;
import com.renmefen.report.web.validate.model.ValidateFormulaBuilder;
import com.renmefen.report.web.validate.service.ValidateFormulaService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * <p>
 * Title: ValidateFormulaController.java
 * </p>
 * <p>
 * Description: 报表校验公式前端通信类
 * </p>
 *
 */
@Controller
@RequestMapping(value = ValidateFormulaController.BASE_URL)
public class ValidateFormulaController extends BaseController {

	/**
	 * Class-level mapping prefix: each handler answers at this path plus its own suffix, for
	 * example /report/validateFormula/delCellRule, and getBaseUrl returns the same constant.
	 */
	public static final String BASE_URL = "/report/validateFormula";
	public static final String BASE_PATH = "";

	/**
	 * Called by all five pass-through endpoints, each with the service path
	 * report/validateFormulaService and a method name equal to the endpoint's own name.
	 */
	@Autowired
	private KrmProcessService krmProcessService;

	/**
	 * Used only by validateLines, which passes it the grouped rules.
	 */
	@Resource
	private ReportDataService reportDataService;
	/**
	 * Used only by validateLines, to load the formulas whose pkids appear in the request data.
	 */
	@Resource
	private ValidateFormulaService validateFormulaService;

	@RequestMapping(value = "/updateCheckrule")
	@ResponseBody
	public Object updateCheckrule(@RequestParam Map<String, Object> params) {
		// 参数校验
		String resultMsg = Valitation.checkMap(params);
		// The request stops here without reaching the process service.
		if (resultMsg != null) {
			return Result.errorResult(resultMsg, null);
		}
		// out starts empty and doProcess fills it, so the response body comes wholly from the
		// dispatched method.
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// 业务参数
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/validateFormulaService");
		in.put("__mdname", "updateCheckrule");
		krmProcessService.doProcess(in, out);
		// 封装为dto或通用object返回给前端
		return Result.dtoResult(out);
	}

	@RequestMapping(value = "/queryCheckRuleDetails")
	@ResponseBody
	public Object queryCheckRuleDetails(@RequestParam Map<String, Object> params) {
		// 参数校验
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg, null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// 业务参数
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/validateFormulaService");
		in.put("__mdname", "queryCheckRuleDetails");
		krmProcessService.doProcess(in, out);
		// 封装为dto或通用object返回给前端
		return Result.dtoResult(out);
	}

	@RequestMapping(value = "/delCellRule")
	@ResponseBody
	public Object delCellRule(@RequestParam Map<String, Object> params) {
		// 参数校验
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg, null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// 业务参数
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/validateFormulaService");
		// Only this method name differs from the other pass-through endpoints.
		in.put("__mdname", "delCellRule");
		krmProcessService.doProcess(in, out);
		// 封装为dto或通用object返回给前端
		return Result.dtoResult(out);
	}

	@RequestMapping(value = "/queryCellRule")
	@ResponseBody
	public Object queryCellRule(@RequestParam Map<String, Object> params) {
		// 参数校验
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg, null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// 业务参数
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/validateFormulaService");
		in.put("__mdname", "queryCellRule");
		krmProcessService.doProcess(in, out);
		// 封装为dto或通用object返回给前端
		return Result.dtoResult(out);
	}

	@RequestMapping(value = "/addValidateFormulat")
	@ResponseBody
	public Object addValidateFormulat(@RequestParam Map<String, Object> params) {
		// 参数校验
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null) {
			return Result.errorResult(resultMsg, null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		// 业务参数
		in.put("params", params);
		in.put("__processType", 0);
		in.put("__csname", "report/validateFormulaService");
		in.put("__mdname", "addValidateFormulat");
		krmProcessService.doProcess(in, out);
		// 封装为dto或通用object返回给前端
		return Result.dtoResult(out);
	}

	@Override
	protected String getBaseUrl() {
		return BASE_URL;
	}

	@Override
	protected String getBasePath() {
		return BASE_PATH;
	}

	/**
	 * Expects data to be a JSON array of arrays, each holding [row, column, formula pkid, persist
	 * formula]; reportDate, organId and indexSetCode pass through unchanged.
	 */
	@RequestMapping("validateLines")
	@ResponseBody
	public Object validateLines(@RequestParam Map<String, Object> params) {
		String reportDate = (String) params.get("reportDate");
		String organId = (String) params.get("organId");
		String indexSetCode = (String) params.get("indexSetCode");
		String data = (String) params.get("data");

		JSONArray array = JSON.parseArray(data);

		Set<String> validatePkids = getValidatePkids(array);

		// 转义单引号，防止拼接SQL时注入
		Set<String> escapedPkids = new HashSet<String>();
		for (String pkid : validatePkids) {
			// Example: ids x and a'b become x and a''b and join into 'x','a''b', in whatever order
			// the HashSet yields.
			escapedPkids.add(pkid.replace("'", "''"));
		}

		Map<String, Object> vfParams = new HashMap<String, Object>();
		vfParams.put("pkids", "'" + StringUtils.join(escapedPkids, "','") + "'");
		// Raw list; buildFormula casts each element to ValidateFormula.
		List validateFormulas = validateFormulaService.query(vfParams);

		List<Map<String, Integer>> result = reportDataService.validateLines(reportDate, organId, indexSetCode, buildFormula(array, validateFormulas));

		return new Result(Result.SUCCESS, "操作成功！", result);
	}

	/**
	 * Returns, for each group of matching rows, the list of their data pkids mapped to that
	 * group's rules keyed by column placeholder.
	 */
	private Map<List<String>, Map<String, ReportValidateable>> buildFormula(JSONArray array, List validateFormulas) {
		// 每行对应的最终的校验公式
		Map<String, List<String[]>> shuffle = new HashMap<String, List<String[]>>();

		for (int i = 0; i < array.size(); i++) {
			JSONArray validate = (JSONArray) array.get(i);
			// String.valueOf turns numeric JSON values into text, so row 3 becomes the key "3".
			String row = String.valueOf(validate.get(0));
			String col = String.valueOf(validate.get(1));
			String validateFormulaPkid = String.valueOf(validate.get(2));
			String persistFormula = validate.getString(3);
			// 把同一行的所有列结果放到同一个list里
			List<String[]> colMsg = shuffle.get(row);
			if (colMsg == null) {
				colMsg = new ArrayList<String[]>();
				shuffle.put(row, colMsg);
			}
			// 每一列的列号、校验公式pkid、持久化公式放到一个数组里
			colMsg.add(new String[] { col, validateFormulaPkid, persistFormula });
		}

		Iterator<Entry<String, List<String[]>>> iter = shuffle.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, List<String[]>> entry = iter.next();
			List<String[]> cols = entry.getValue();
			// Sorting is by string order, so column "10" precedes "9". Every row is sorted the
			// same way, which the positional comparison below relies on.
			Collections.sort(cols, new Comparator<String[]>() {

				@Override
				public int compare(String[] o1, String[] o2) {
					return o1[0].compareTo(o2[0]);
				}

			});
		}

		// A row joins a group here only after matching another row. Unmatched rows get a singleton
		// group in the next phase.
		List<Set<String>> sameLines = new ArrayList<Set<String>>();

		Iterator<Entry<String, List<String[]>>> iter1 = shuffle.entrySet().iterator();
		while (iter1.hasNext()) {
			Entry<String, List<String[]>> entry = iter1.next();
			String row = entry.getKey();
			List<String[]> cols = entry.getValue();
			Iterator<Entry<String, List<String[]>>> iter2 = shuffle.entrySet().iterator();
			while (iter2.hasNext()) {
				Entry<String, List<String[]>> entry_ = iter2.next();
				String row_ = entry_.getKey();
				if (row.equals(row_)) {
					continue;
				}
				List<String[]> cols_ = entry_.getValue();
				if (cols.size() != cols_.size()) {
					continue;
				}
				boolean isSame = true;
				for (int i = 0; i < cols.size(); i++) {
					// Rows match when the column and formula pkid are equal at every position. The
					// persist formula is not compared, so rows that differ only in it still group.
					if (!cols.get(i)[0].equals(cols_.get(i)[0]) || !cols.get(i)[1].equals(cols_.get(i)[1])) {
						isSame = false;
						break;
					}
				}
				if (isSame) {
					// Example: rows 1 and 2 both hold [A, f1],[B, f2]. Row 1's pass creates {1}
					// and adds 2, and row 2's pass finds {1,2} and adds 1 again with no change.
					Set<String> sameset = getSameLineSet(sameLines, row);
					sameset.add(row_);
				}
			}
		}

		// ValidateFormula由多个列组成，基于shuffle，
		// 先根据行是不是一样的把相同行的clumn不同公式的放一起
		// 然后每行中相同column的（）相同的直接取出来
		Map<Set<String>, Map<String, ReportValidateable>> validateableMaps = new HashMap<Set<String>, Map<String, ReportValidateable>>();

		// Sets act as HashMap keys from here on, which works because grouping is complete and the
		// sets no longer change.
		iter = shuffle.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, List<String[]>> entry = iter.next();
			String row = entry.getKey();
			List<String[]> cols = entry.getValue();

			Set<String> sameset = getSameLineSet(sameLines, row);
			Map<String, ReportValidateable> validateableMap = validateableMaps.get(sameset);
			// Only the first row reached in each group builds the rules. Later rows reuse them
			// because their column and pkid layout is identical.
			if (validateableMap == null) {
				validateableMap = new HashMap<String, ReportValidateable>();
				for (int i = 0; i < cols.size(); i++) {
					String[] colFormula = cols.get(i);
					String pkid = colFormula[1];

					String persistFormula = colFormula[2];
					// Example: persist formula T.abc.COL1 gives ${COL1}, while a formula with no
					// dot is used whole.
					String simpleCol = "${" + persistFormula.substring(persistFormula.lastIndexOf(".") + 1) + "}";

					ReportValidateable validateable = validateableMap.get(simpleCol);
					if (validateable == null) {
						// One ReportValidateable per placeholder, holding a mutable rule list
						// filled below.
						validateable = new ReportValidateable() {

							private List<Ruleable> rules = new ArrayList<Ruleable>();

							@Override
							public List<Ruleable> getRuleables() {
								return rules;
							}
						};
						validateableMap.put(simpleCol, validateable);
					}

					List<Ruleable> rules = validateable.getRuleables();

					boolean contains = false;
					for (int j = 0; j < rules.size(); j++) {
						Ruleable r = rules.get(j);
						// Rules are skipped when an existing rule reports this placeholder as its
						// formula.
						if (r.getFormula().equals(simpleCol)) {
							contains = true;
							break;
						}
					}

					if (!contains) {// 如果不包含此rule
						// Every fetched formula with a matching pkid is deserialized from its
						// validate format and added; no match adds nothing.
						for (int j = 0; j < validateFormulas.size(); j++) {
							ValidateFormula validateFormula = (ValidateFormula) validateFormulas.get(j);
							if (validateFormula.getPkid().equals(pkid)) {
								String validateFormat = validateFormula.getValidateFormat();
								BaseValidateFormula baseFormula = ValidateFormulaBuilder.deserializer(validateFormat);
								rules.add(baseFormula);
							}
						}
					}
				}
				validateableMaps.put(sameset, validateableMap);
			}
		}

		Map<List<String>, Map<String, ReportValidateable>> result = new HashMap<List<String>, Map<String, ReportValidateable>>();

		Iterator<Entry<Set<String>, Map<String, ReportValidateable>>> mapIter = validateableMaps.entrySet().iterator();
		while (mapIter.hasNext()) {
			Entry<Set<String>, Map<String, ReportValidateable>> entry = mapIter.next();
			Set<String> rows = entry.getKey();
			List<String> dataPkids = new ArrayList<String>();
			Iterator<String> rowIter = rows.iterator();
			while (rowIter.hasNext()) {
				String row = rowIter.next();
				// Takes the text between the first and last dot of the row's first-column persist
				// formula, for example abc from T.abc.COL1. With fewer than two dots, substring
				// throws.
				String dataPkid = shuffle.get(row).get(0)[2];
				dataPkid = dataPkid.substring(dataPkid.indexOf(".") + 1, dataPkid.lastIndexOf("."));
				dataPkids.add(dataPkid);
			}
			// The order of dataPkids follows HashSet iteration, not row order.
			result.put(dataPkids, entry.getValue());
		}

		return result;
	}

	/**
	 * Returns the first set containing row, or appends a new singleton set to the list and returns
	 * it, so calls mutate sameLinesSets.
	 */
	private Set<String> getSameLineSet(List<Set<String>> sameLinesSets, String row) {
		for (Set<String> set : sameLinesSets) {
			if (set.contains(row)) {
				return set;
			}
		}
		Set<String> set = new HashSet<String>();
		set.add(row);
		sameLinesSets.add(set);
		return set;
	}

	private Set<String> getValidatePkids(JSONArray array) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < array.size(); i++) {
			JSONArray validate = (JSONArray) array.get(i);
			// The third element of each entry is the formula pkid. Duplicates collapse, and a null
			// element becomes the text "null".
			ids.add(String.valueOf(validate.get(2)));
		}
		return ids;
	}
}
