/*
 * Spring MVC handlers under report/formula serve the formula pages and the JSON they load: the
 * list of data-set formulas, the edit page, a grid of existing formulas, saving, explaining,
 * exporting and importing. getDataSetFormula lays out a grid whose first row holds metric names
 * from column 2 on and whose first two columns hold dimension codes and names. In left-load mode
 * it also turns each cell that already has formulas into a dropdown backed by a per-cell map of
 * formula JSON. initFormulaEntity parses the submitted form, including a dotted left-hand target,
 * into the FormulaEntity that addOrUpdateFormula saves. The current user's name and organ come
 * from the portalServiceImpl bean through SpringContextHolder.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dsmanager.mapper.DimensionMapper;
import com.renmefen.report.web.dsmanager.mapper.FormulaMapper;
import com.renmefen.report.web.dsmanager.mapper.MetricMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.model.FormulaEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.FormulaService;
import com.renmefen.report.web.report.model.json.Cell;
import com.renmefen.report.web.report.model.json.DataMeta;
import com.renmefen.report.web.report.model.json.EntityNode;
import com.renmefen.report.web.report.model.json.OptionMapEntity;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.DsmanagerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * <pre>
 * 描述：指标运算公式
 * </pre>
 */

@RequestMapping("report/formula")
@Controller
public class FormulaController extends BaseController {

	public static final String BASE_URL = "/formula";

	/**
	 * Prefix of every view name returned by the page handlers, e.g.
	 * report/dsmanager/formula/formula-listing.
	 */
	private static final String BASE_PATH = "report/dsmanager/formula/";

	@Resource
	private DataSetService dataSetService;

	/**
	 * dimensionMapper and metricMapper supply the rows and columns of the grid built by
	 * getDataSetFormula.
	 */
	@Resource
	private DimensionMapper dimensionMapper;

	@Resource
	private MetricMapper metricMapper;

	@Resource
	private FormulaService formulaService;

	/**
	 * Queried directly by getDataSetFormula for the formulas already attached to a data set.
	 */
	@Resource
	private FormulaMapper formulaMapper;

	@Autowired
	private DictionaryUtil dictionary;

	@Autowired
	private DsmanagerUtil dsmanager;


	/*
	 * 跳转到公式清单界面
	 */
	@RequestMapping
	public String toFormulaListting(@ModelAttribute("params") Map<String, Object> params,Model model) {
		logger.info("跳转生成公式清单页面!");
		// The page gets the data set list from DsmanagerUtil and the current user's name from the
		// portal service.
		model.addAttribute("datasetlist",dsmanager.getDataSetList());
		model.addAttribute("loginUser", ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		return BASE_PATH+"formula-listing";
	}

	/*
	 * 获取查看数据集已配置的计算公式
	 */
	@RequestMapping("getFormulaListting")
	@ResponseBody
	public Object getFormulaListting(@ModelAttribute("params") Map<String, Object> params) {
		// ShareService adds its sharing entries to params before the query; formulaBelong is then
		// forced to dataset, overriding any value the client sent.
		ShareService.joinSharePowerToParams(params);
		params.put("formulaBelong", "dataset");
		return JSONArray.toJSON(formulaService.getFormulaListting(params));
	}

	/*
	 * 删除公式
	 */
	@RequestMapping("deleteFormula")
	@ResponseBody
	public Object deleteFsormula(@ModelAttribute("params") Map<String, Object> params) {
		try {
			logger.info("-----执行删除指标集操作--s---");
			formulaService.deleteFsormula(params);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Result.errorResult();
		}
		return Result.successResult();
	}

	/*
	 * 跳转到公式维护界面
	 */
	@RequestMapping("toFormula")
	public String toFormula(Model model, @ModelAttribute("params") Map<String, Object> params) {
		logger.info("跳转生成公式维护页面!");
		/*
		 * 当公式代码不为空，进行历史公式编辑回显
		 */
		if (params.get("indexset_code") != null && params.get("formulaId") != null) {
			Map<String, Object> selectparams = new HashMap<String, Object>();
			selectparams.put("indexset_code", params.get("indexset_code"));
			// Rewrites the JSON into a JavaScript-style literal with bare keys and single-quoted
			// values: {"indexset_code":"D1"} becomes {'indexset_code':'D1'}, then
			// {indexset_code':'D1'}, then {indexset_code:'D1'}; the ",'" step strips the opening
			// quote of any later keys.
			String json = com.alibaba.fastjson.JSONObject.toJSONString(selectparams).replaceAll("\"", "'")
					.replaceAll("\\{'", "{").replaceAll("':", ":").replaceAll(",'", ",");
			model.addAttribute("selectparams", json);
			// formulaId must be numeric, or Integer.valueOf throws.
			FormulaEntity formula = (FormulaEntity) formulaService
					.selectByPrimaryKey(Integer.valueOf(params.get("formulaId").toString()));

			// The data set name is taken from the data set record and set on the formula, which is
			// then serialised with the same quote rewrite.
			formula.setIndexset_name(
					((DataSetEntity) dataSetService.selectByPrimaryKey(params.get("indexset_code"))).getIndexsetName());
			model.addAttribute("formulaInfo",
					com.alibaba.fastjson.JSONObject.toJSONString(formula).replaceAll("\"", "'").replaceAll("\\{'", "{")
							.replaceAll("':", ":").replaceAll(",'", ","));
		}
		model.addAttribute("loginUser", ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		model.addAttribute("loginUserOrgan",((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userOrgan"));

		// formula_type is required; the long and short forms pick the same page, and any other
		// value falls back to formula-manage.
		if (params.get("formula_type").toString().equals("makeformula") || params.get("formula_type").toString().equals("make")) {
			return BASE_PATH+"formula-manage";
		} else if (params.get("formula_type").toString().equals("checkformula") || params.get("formula_type").toString().equals("check")) {
			return BASE_PATH+"formula-check";
		} else if (params.get("formula_type").toString().equals("poolformula") || params.get("formula_type").toString().equals("pool")) {
			return BASE_PATH+"formula-pool";
		}
		return BASE_PATH+"formula-manage";
	}

	/*
	 * 获取选中的指标集公式
	 */
	@RequestMapping("getDataSetFormula")
	@ResponseBody
	public Object getDataSetFormula(@ModelAttribute("params") Map<String, Object> params, String[] organs) {
		// The result map is serialised to a JSON string at the end, so metricCodeMap and
		// formulaMap, which are already strings, arrive JSON-encoded twice.
		Map<String, Object> result = new HashMap<>();
		DataSetEntity dataset = (DataSetEntity) dataSetService.selectByPrimaryKey(params.get("indexset_code").toString());
		List<DimensionEntity> dimensionlist = dimensionMapper.getDimensionList(params);
		List<MetricEntity> metriclist = metricMapper.getMetricList(params);
		ReportEntry report = new ReportEntry();
		report.getParams().put("grid", "true");
		// Locks are keyed by "user", the same key used for the header cells locked below.
		report.setLock(new String[] { "user" });
		report.setColHeaders(false);
		report.setRowHeaders(false);
		report.setToolbars(false);
		Map<String, String> metricCodeMap = new HashMap<>();
        DataMeta datameta = new DataMeta(report);
        // Row 0, columns 0 and 1, form the empty corner above the dimension code and name columns.
        datameta.set(0, 0, new Cell());
        datameta.set(0, 1, new Cell());
        for (int i = 0; i < metriclist.size(); i++) {
            datameta.getRowColumn(0, i + 2).setData(metriclist.get(i).getTarget_name());
            // Keys join the grid column and the metric name, e.g. a second metric named Amount
            // sits in column 3 and maps key 3Amount to its target code.
            metricCodeMap.put((i + 2)+metriclist.get(i).getTarget_name(), metriclist.get(i).getTarget_code());
        }
        for (int i = 0; i < dimensionlist.size(); i++) {
            // Dimension i fills row i + 1, with its code in column 0 and its name in column 1.
            datameta.getRowColumn(i + 1, 0).setData(dimensionlist.get(i).getCode());
            datameta.getRowColumn(i + 1, 1).setData(dimensionlist.get(i).getItem_name());
        }
        Boolean isLockItemAndTarget;
        // An absent lock means true; otherwise Boolean.valueOf is true only for the text true in
        // any letter case, so any other value unlocks.
        if (params.get("lock") == null ? true : Boolean.valueOf(params.get("lock").toString()) ) {
            isLockItemAndTarget=true;
        }else {
            isLockItemAndTarget=false;
        }
        if (isLockItemAndTarget) {
            // The bound is inclusive because row 0 is the header, so rows 0 to the dimension count
            // cover the corner and every dimension row.
            for (int i = 0; i <= dimensionlist.size(); i++) {
                Cell c = (Cell) datameta.getRowColumn(i, 0);
                c.setLock("user", true);
                c = (Cell) datameta.getRowColumn(i, 1);
                c.setLock("user", true);
            }
            // Metric headers occupy columns 2 to metric count + 1, so this bound is inclusive too.
            for (int i = 2; i <= metriclist.size() + 1; i++) {
                Cell c = (Cell) datameta.getRowColumn(0, i);
                c.setLock("user", true);
            }
        }
        // Formula cells are filled only when load_report is left; otherwise the grid holds headers
        // only and formulaMap is absent from the result.
        if(params.get("load_report")!=null&&params.get("load_report").toString().equals("left")) {

			Map<String, Object> params1 = new HashMap<>();
			params1.put("report_id", dataset.getIndexsetCode());

			ShareService.joinSharePowerToParams(params1);

			// formula_type is required in this mode; a missing value throws.
			params1.put("formula_type", params.get("formula_type").toString());
			// With no organs posted, the query is limited to the current user's organ.
			if(organs==null||organs.length==0) {
				organs = new String[1];
				organs[0] = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userOrgan");
			}
			params1.put("organs", organs);
			params1.put("formulaBelong", "dataset");
			List<FormulaEntity> formulalist = formulaMapper.getFormulasByParams(params1);
			Map<String, String> formulaMap = new HashMap<String, String>();
			Map<String, OptionMapEntity> optionMap = new HashMap<String, OptionMapEntity>();
			for (int i = 0; i < dimensionlist.size(); i++) {
				for (int j = 0; j < metriclist.size(); j++) {
					// Every loaded formula is scanned for each dimension and metric pair, so the
					// work grows with dimensions times metrics times formulas.
					int count = 0;
					OptionMapEntity option = null;
					for (FormulaEntity formulaEntity : formulalist) {
						// A formula belongs to the cell when its field_name equals the metric's
						// target code and its item_id equals the dimension code.
						if (formulaEntity.getField_name().equals(metriclist.get(j).getTarget_code()) && formulaEntity.getItem_id().equals(dimensionlist.get(i).getCode())) {
							if (option == null) {
								option = new OptionMapEntity();
								option.setType(0);
								// The first option node is a placeholder, replaced by the count
								// entry once all matches are known.
								option.addOption(new EntityNode());
							}
							count++;
							EntityNode child = new EntityNode();
							child.setKey(count + "");
							child.setValue("F" + count);
							// Matches are numbered from 1 and each one's JSON is stored under
							// row_column_Fn, e.g. the second formula for dimension 0 and metric 1
							// is keyed 1_3_F2.
							formulaMap.put((i+1) + "_" + (j + 2)+"_F"+count, JSONObject.toJSONString(formulaEntity));
							option.addOption(child);
						}
					}
					// A cell with formulas becomes a dropdown; with two matches its options read
					// {2}, F1, F2, new, and the cell shows {2}.
					if (count > 0) {
						datameta.getRowColumn(i + 1, j + 2).setDataType(Cell.getDateType("DROPDOWN"));
						EntityNode newFormula = new EntityNode();
						newFormula.setKey("new");
						newFormula.setValue("new");
						option.addOption(newFormula);
						EntityNode formulaCount = new EntityNode();
						formulaCount.setKey("count");
						formulaCount.setValue("{" + count + "}");
						option.getOption().set(0, formulaCount);
						optionMap.put((i+1) + "_" + (j + 2), option);
						datameta.getRowColumn(i + 1, j + 2).setData("{" + count + "}");
						// The row_column key links the cell to its entry in the option map set on
						// the report.
						datameta.getRowColumn(i + 1, j + 2).setMutiOptionItemKey((i+1) + "_" + (j + 2));
					} else {
						// Cells with no matching formula are left blank.
						datameta.getRowColumn(i + 1, j + 2).setData("");
					}
				}
			}
			report.setOptionMap(optionMap);
			result.put("formulaMap",JSONObject.toJSONString(formulaMap));
		}
		report.setDataMeta(datameta);
		String resultJson = ReportEntryBuilder.serialize(report);
		result.put("metricCodeMap", JSONObject.toJSONString(metricCodeMap));
		result.put("report_data", resultJson);
		result.put("dataset", dataset);
		return JSONObject.toJSONString(result);
	}

	@RequestMapping("addOrUpdateFormula")
	@ResponseBody
	public Object addOrUpdateFormula(@ModelAttribute("params") Map<String, Object> params) {
		// Form parsing runs outside the try, so a missing or malformed field throws instead of
		// returning an error Result.
		FormulaEntity formulaEntity = initFormulaEntity(params);
		try {
			formulaService.addOrUpdateFormulaInfo(formulaEntity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Result.errorResult(e.getMessage());
		}
		return Result.successResult();
	}

	/**
	 * 获取公式解释
	 */
	@RequestMapping("getExplain")
	@ResponseBody
	public Object getExplain(@ModelAttribute("params") Map<String, Object> params){
		try {
			String formula = params.get("formula").toString();
			String explain = formulaService.formulaExplain(formula);
			return Result.successResult(explain);
		} catch (Exception e) {
			// Any failure, including a missing formula parameter, returns an error Result without
			// a message.
			return Result.errorResult();
		}
	}

	/**
	 * 导出公式
	 */
	@RequestMapping("exportFormula")
	public ResponseEntity<byte[]> exportFormula(String  jsonString,String fileName) {
		// The service builds the whole download response, so no Result wrapper is used.
		return formulaService.exReportFormula(jsonString,fileName);
	}

	/**
	 * 导入公式
	 */
	@RequestMapping("importFormula")
	@ResponseBody
	public Object importFormula(MultipartFile file) {
		try {
			formulaService.importFormula(file);
		} catch (Exception e) {
			logger.error("保存公式错误", e);
			return Result.errorResult(e.getMessage());
		}
		return Result.successResult();
	}

	/**
	 * 公式信息
	 */
	public FormulaEntity initFormulaEntity(Map<String, Object> params) {
		FormulaEntity formulaEntity = new FormulaEntity();
		// A missing or empty pkid leaves the key null; a non-numeric one throws
		// NumberFormatException.
		formulaEntity.setPkid(params.get("pkid") == null || params.get("pkid").toString().equals("") ? null
				: Integer.valueOf(params.get("pkid").toString()));

		// leftFormula is dot-separated: three parts give report id, item id and field name, and
		// four parts add a currency in third place, e.g. R1.I2.C1.F3; fewer than two parts throw.
		String[] leftFormula = params.get("leftFormula").toString().split("\\.");
		// A non-empty reportCode marks the formula as belonging to that report; otherwise it
		// belongs to a data set.
		if (params.get("reportCode") != null && !params.get("reportCode").equals("")) {
			formulaEntity.setReportCode(params.get("reportCode").toString());
			formulaEntity.setFormulaBelong("report");
		} else {
			formulaEntity.setFormulaBelong("dataset");
		}
		formulaEntity.setReport_id(leftFormula[0]);
		formulaEntity.setItem_id(leftFormula[1]);
		if (leftFormula.length == 4) {
			formulaEntity.setCurrency(leftFormula[2]);
		}
		// The field name is always the last part, so with only two parts it repeats the item id.
		formulaEntity.setField_name(leftFormula[leftFormula.length - 1]);
		formulaEntity.setFormula_type(params.get("formula_type").toString());
		if (formulaEntity.getFormula_type().equals("checkformula")) {
			// Wraps the two bounds in the first and last characters of threshold_type, e.g. type
			// [) with left 0 and right 100 gives [0,100); an empty threshold_type throws.
			String threshold = params.get("threshold_type").toString().substring(0, 1)
					+ params.get("threshold_left").toString() + "," + params.get("threshold_right").toString()
					+ params.get("threshold_type").toString()
							.substring(params.get("threshold_type").toString().length() - 1);
			formulaEntity.setThreshold_value(threshold);
			formulaEntity.setUse_type(params.get("use_type").toString());
		}
		formulaEntity.setFormula(params.get("rightFormula").toString());
		// Dashes are removed from both dates, as in the dimension form.
		formulaEntity.setBegin_date(params.get("begin_date").toString().replaceAll("-", ""));
		formulaEntity.setEnd_date(params.get("end_date").toString().replaceAll("-", ""));
		// sign is required for every type except poolformula, where it is left unset.
		if (!formulaEntity.getFormula_type().equals("poolformula")) {
			formulaEntity.setSign(params.get("sign").toString());
		}
		formulaEntity.setName(params.get("name").toString());
		// Frequency is always stored as 0, whatever the form sends.
		formulaEntity.setFrequency("0");
		formulaEntity.setOrgan_code(params.get("organ_code").toString());
		formulaEntity.setCreate_user(
				((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName"));
		return formulaEntity;
	}

	@Override
	protected String getBaseUrl() {
		return null;
	}

	@Override
	protected String getBasePath() {
		return null;
	}
}
