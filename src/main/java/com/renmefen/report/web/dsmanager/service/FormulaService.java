/*
 * Manages the formulas attached to report cells: paged lists, saving, deleting, file import and
 * export, turning formula text into readable names, and working out formula values. Saving goes
 * through addOrUpdateFormulaInfo; for the "makeformula" and "poolformula" types it calls
 * addOrUpdateGenFormula, which uses formulaExist to refuse a date range that overlaps another
 * formula of the same cell. formulaExplain splits a formula into operands with OPERAND_SEPARATORS
 * and lets getExplain swap each dotted reference for the report, data set, dimension, currency and
 * metric names. getRelatedFormula and getFormulaValueByOrgan get values from the Hook that
 * ReportDataService builds for one organ and date.
 */
package com.renmefen.report.web.dsmanager.service;

import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.dsmanager.mapper.FormulaMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;
import com.renmefen.report.web.dsmanager.model.FormulaEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service("report/formulaService")
public class FormulaService extends ServiceMybatis<FormulaEntity> {
	@Resource
	private FormulaMapper formulaMapper;
	@Resource
	private DataSetService dataSetService;
	@Resource
	private DimensionService dimensionService;
	@Resource
	private MetricService metricService;
	@Resource
	private 	ReportService reportService;
	@Resource
	private ReportDataService reportDataService ;
	@Resource
	private 	TreeCacheService treeCacheService;
	/**
	 * Paging is taken from the map and bound to this single query.
	 */
	public PageInfo<FormulaEntity> getFormulasByParams(Map<String,Object> params){
		PageHelper.startPage(params);
		List<FormulaEntity>  list =  formulaMapper.getFormulasByParams(params);
		return new PageInfo<FormulaEntity>(list);	
	}
	
	/**
	 * A blank pkid means a new record; a known pkid whose report, item or field name has changed
	 * is inserted as a new row, and the stored row is left as it was.
	 */
	public void addOrUpdateFormulaInfo(FormulaEntity formulaEntity){
		int count = 0;
		if(formulaEntity.getPkid()==null || formulaEntity.getPkid().equals("")){
			if(formulaEntity.getFormula_type().equals("makeformula") || formulaEntity.getFormula_type().equals("poolformula")){
				count = addOrUpdateGenFormula(formulaEntity,"add");
			}else{
				count = formulaMapper.addFormlaInfo(formulaEntity);
			}
		}else{
			// pkid must refer to a stored formula, or the comparisons below fail on null.
			FormulaEntity formula =  formulaMapper.getFormulaById(formulaEntity.getPkid());
			if(!formula.getReport_id().equals(formulaEntity.getReport_id()) || !formula.getItem_id().equals(formulaEntity.getItem_id())
					||!formula.getField_name().equals(formulaEntity.getField_name())){
				if(formulaEntity.getFormula_type().equals("makeformula") || formulaEntity.getFormula_type().equals("poolformula")){
					count = addOrUpdateGenFormula(formulaEntity,"add");
				}else{
					count = formulaMapper.addFormlaInfo(formulaEntity);
				}
			}else{
				if(formulaEntity.getFormula_type().equals("makeformula") || formulaEntity.getFormula_type().equals("poolformula")){
					count = addOrUpdateGenFormula(formulaEntity,"update");
				}else{
					count = formulaMapper.updateFormlaInfo(formulaEntity);
				}
			}
		}
		// A save that writes no row, from any branch, is reported as an error.
		if(count <=0){
			throw new RuntimeException("新增或修改操作错误");
		}
	}
	/**
	 * 新增或修改一条生成或汇总公式
	 */
	public int addOrUpdateGenFormula(FormulaEntity formulaEntity,String type){
		// Only generated and pool formulas come here; an overlap throws, so the returned count
		// comes from the mapper alone.
		int count=0;
		Boolean flag = formulaExist(formulaEntity,type);
		if(flag){
			if(type.equals("update")){
				count = formulaMapper.updateFormlaInfo(formulaEntity);
			}else{
				count = formulaMapper.addFormlaInfo(formulaEntity);
			}
		}else{
			throw new RuntimeException("同一时间段内不能存在多条生成/汇总公式");
		}
		return count;
	}
	/**
	 * 判断同一时间段内不能存在多条生产/汇总公式
	 */
	public boolean formulaExist(FormulaEntity formulaEntity,String type){
		// flag means no overlap, so true is returned when the cell has no generated or pool
		// formula at all.
		boolean flag = true;
		if(formulaMapper.getCellGenFormulaCount(formulaEntity)>0){
			List<FormulaEntity> formulas = formulaMapper.getCellGenFormulas(formulaEntity);
			for(FormulaEntity formula:formulas){
				if(type.equals("update")){
					// On update the record being edited is skipped, so it never conflicts with its
					// own stored dates.
					if(formula.getPkid().equals(formulaEntity.getPkid())){
						continue;
					}
				}
				 // Dates are compared as strings, so the order is right only when both sides use
				 // the same fixed-width format such as yyyyMMdd.
				 String start = formulaEntity.getBegin_date();
				 String end = formulaEntity.getEnd_date();
				 // The three tests catch a new range that covers the stored begin, covers the
				 // stored end, or lies inside the stored range; for example, stored
				 // 20200101–20201231 and new 20200601–20200630 fail the third test.
				 if(start.compareTo(formula.getBegin_date())<=0 && end.compareTo(formula.getBegin_date())>=0){
					 flag = false;
				 }
				 if(start.compareTo(formula.getEnd_date())<=0 && end.compareTo(formula.getEnd_date())>=0){
					 flag = false;
				 }
				 if(start.compareTo(formula.getBegin_date())>0 && end.compareTo(formula.getEnd_date())<0){
					 flag = false;
				 }
				 if(!flag){
					 return flag;
				 }
			}
			return flag;
		}
		return flag;
	}
	
	
	/** 公式中分隔操作数的运算符、括号和函数参数的逗号 */
	private static final String OPERAND_SEPARATORS = "\\(|\\)|\\[|\\]|\\<|>|\\+|\\-|\\*|\\/|\\=|\\&|\\||,";

	/**
	 * 公式解析
	 */
	public String formulaExplain(String formula){
		// Every operator, bracket and argument comma is turned into '-' and split on it, so each piece is one
		// operand; an empty piece comes from adjacent operators and is skipped below.
		String[] formulas = formula.replaceAll(OPERAND_SEPARATORS,"-").split("-");
		for(String nowFormula:formulas){
			// Empty pieces come from adjacent operators, such as ")+", and are skipped.
			if(!nowFormula.equals("")){
				String explain = getExplain(nowFormula);
				// Braces are escaped because replaceFirst reads its first argument as a regex;
				// replacing only the first match lets a repeated operand be replaced one
				// occurrence per turn.
				String regex = nowFormula.replace("{", "\\{").replace("}", "\\}");
				formula = formula.replaceFirst(regex, explain);
			}
		}
		return formula;
	}
	
	public String getExplain(String formula){
		String[] formualArray = formula.split("\\.");
		// Constants and names with fewer than three dotted parts are left as they are.
		if(formualArray.length <3){
			return formula;
		}
		String reportName = null;
		// A first part in braces, such as "{R1}", holds a report id, which moves every other part
		// one place right.
		Boolean flag = formualArray[0].substring(0, 1).equals("{") &&formualArray[0].substring(formualArray[0].length()-1).equals("}");
		if(flag){
			String report = formualArray[0];
			reportName =	((Report)reportService.selectByPrimaryKey(report.substring(report.indexOf("{")+1, report.indexOf("}")))).getName();
		}
        // The data set part is a primary key, and the data set's index set code then scopes the
        // dimension and metric lookups.
        DataSetEntity dataset = (DataSetEntity) dataSetService.selectByPrimaryKey(flag?formualArray[1]:formualArray[0]);
		String datasetName = dataset.getIndexsetName();
		DimensionEntity dimension = dimensionService.getDimensionByCodeAndIndexsetCode(dataset.getIndexsetCode(), flag?formualArray[2]:formualArray[1]);
		String dimensionName = dimension.getItem_name();
		// The metric is always the last part, whether or not a report prefix or currency is
		// present.
		MetricEntity metric = metricService.getMetricByCodeAndIndexsetCode(dataset.getIndexsetCode(), formualArray[formualArray.length-1]);
		String metricName = metric.getTarget_name();
		String currency = null;
		// The currency is index 3 with a prefix and index 2 without; for "{R1}.DS.D.M" index 3 is
		// the metric, which matches no case, so no currency is added.
		if(formualArray.length>3){
			switch (flag?formualArray[3]:formualArray[2] ) {
			case "RMB":
				 currency = "人民币";
				break;
			case "USB":
				 currency = "美元";
				 break;
			default:
				break;
			}
		}
		// For example "{R1}.DS1.D1.RMB.M1" becomes report name, data set name, dimension name,
		// "人民币" and metric name, joined by dots.
		return (reportName==null?"":reportName+".")+datasetName+"."+dimensionName+"."+(currency==null?"":currency+".")+metricName;
	}
	
	
	public PageInfo<FormulaEntity> getFormulaListting(Map<String,Object> params){
		PageHelper.startPage(params);
		List<FormulaEntity>  formulaListting =  formulaMapper.getFormulaListting(params);
		return new PageInfo<FormulaEntity>(formulaListting);
	}
	
	public void deleteFsormula(Map<String,Object> params){
		// Deleting nothing counts as an error.
		if(formulaMapper.deleteFsormula(params)<=0){
			throw new RuntimeException("删除指标集信息错误");
		}
	}
	/**
	 * 获取已选报表配置的汇总公式的数据项代码
	 */
	public List<CommonEntity> getSumFormula(String reportIds,String date){
		return formulaMapper.getSumFormula(reportIds, date);
	}

	/**
	 * On an IOException the trace is printed and null is returned, so callers must handle a null
	 * response.
	 */
	public ResponseEntity<byte[]> exReportFormula(String jsonString,String fileName){
		try {
			return ResponseUtils.download(jsonString, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  null;
	}
	/**
	 * 导入EXCEL表格 公式信息
	 * @param file
	 * @throws Exception
	 */
	@Transactional(value="report_transactionManager", propagation=Propagation.REQUIRED)
	public void importFormula(MultipartFile file) throws Exception{
		FileUpUtils<FormulaEntity> fileUtil = new FileUpUtils<FormulaEntity>();
	    // The rows come from the "formula" sheet, mapped onto FormulaEntity.
	    List<FormulaEntity> list = fileUtil.getFileContextResult(file, "formula", FormulaEntity.class);
	    boolean flag = true;
	    // All rows are checked before any insert, so one overlap rejects the whole file; each row
	    // is checked again as it is inserted, so rows of the file that overlap each other roll
	    // the import back.
	    for(FormulaEntity formulaEntity:list){
	    	if(formulaEntity.getFormula_type().equals("makeformula") || formulaEntity.getFormula_type().equals("poolformula")){
				if(!formulaExist(formulaEntity,"add")){
					flag = false;
					break;
				}
			}
	    }
	    if(flag){
	    	for (FormulaEntity formulaEntity : list) {
	    		if((formulaEntity.getFormula_type().equals("makeformula") || formulaEntity.getFormula_type().equals("poolformula"))
	    				&& !formulaExist(formulaEntity,"add")){
	    			throw new RuntimeException("同一时间段内不能存在多条生成/汇总公式,所有公式不进行导入");
	    		}
	    		// Every row is inserted, whatever its type; only the generated and pool rows are
	    		// checked for overlap.
	    		formulaMapper.addFormlaInfo(formulaEntity);
			}
	    }else{
	    	throw new RuntimeException("同一时间段内不能存在多条生成/汇总公式,所有公式不进行导入");
	    }
		
	}
	
	public List<FormulaEntity> getFormulaByIndexCodeAndTypeAndOrgan(String indexCode,String formulaType,String organId){
		return formulaMapper.getFormulaByIndexCodeAndTypeAndOrgan(indexCode, formulaType, organId);
	}
	
	/**
	 * The reference is split on dots: part 0 is taken as the report id, part 1 as the item and the
	 * last part as the target name.
	 */
	public List<FormulaEntity> getCellGenFormula(String formula,String organ,String formulaType){
		FormulaEntity formulaEntity = new FormulaEntity();
		 String[] formulaIndex = formula.split("\\.");
		 formulaEntity.setReport_id(formulaIndex[0]);
		 formulaEntity.setItem_id(formulaIndex[1]);
		 formulaEntity.setTarget_name(formulaIndex[formulaIndex.length-1]);
		 formulaEntity.setOrgan_code(organ);
		 formulaEntity.setFormula_type(formulaType);
		 return formulaMapper.getCellGenFormulas(formulaEntity);
	}
	
	public List<FormulaEntity> getReportFormula(Map<String,Object> params){
		// reportCode and formula_type must be present in the map; "organs", when given, must be a
		// String[].
		String reportCode = params.get("reportCode").toString();
		String formulaType = params.get("formula_type").toString();
		String[] organs = null ;
		if(params.get("organs") != null){
			organs = (String[]) params.get("organs"); 	
		}
		String date = null ;
		if(params.get("date") != null){
			date = params.get("date").toString();		
		}
		
		return formulaMapper.getReportFormula(reportCode, formulaType,organs,date); 
	}
	
	public void getRelatedFormula(Dto in,DtoImpl out){
		String rightFormula = in.getString("rightFormula");
		String organ = in.getString("organ");
		String date = in.getString("date");
		
		List<FormulaEntity> formulaEntitys = new ArrayList<FormulaEntity>();
		// Each operand of the right-hand formula is looked at on its own, split the same way as in
		// formulaExplain.
		String[] formulas = rightFormula.replaceAll(OPERAND_SEPARATORS,"-").split("-");
		String[] formulaArray =null;
		// One probe entity is reused for every operand; each field it uses is set again before
		// each lookup.
		FormulaEntity example = new FormulaEntity();
		//报表取数对象
		Hook<ReportValue, String> hk = reportDataService.getIndexValues(organ, date);
		for(String formula:formulas){
			formulaArray = formula.split("\\.");
			if(formulaArray.length>=3){
				Boolean flag = formulaArray[0].substring(0, 1).equals("{") && formulaArray[0].substring(formulaArray[0].length()-1).equals("}");
				// The report id is the first part after any braced prefix, and the item is the
				// part after that.
				example.setReport_id(flag?formulaArray[1]:formulaArray[0]);
			    example.setItem_id(flag?formulaArray[2]:formulaArray[1]);
			    // The currency is at index 3 for a five-part reference with a report prefix, at
			    // index 2 for a four-part reference without one, otherwise null.
			    example.setCurrency(flag?(formulaArray.length==5?formulaArray[3]:null):(formulaArray.length==4?formulaArray[2]:null));
			    example.setField_name(formulaArray[formulaArray.length-1]);
			    // Only generated formulas are looked up, for the given organ and date.
			    example.setFormula_type("makeformula");
			    FormulaEntity formulaEntity = getCellPoolOrMakeFormulaByOrganAndCode(example, date, organ);
			    if(formulaEntity!=null){
			    	formulaEntitys.add(formulaEntity);
			    }
			}
		}
		for(FormulaEntity formula:formulaEntitys){
			formula.setFormula_explain(formulaExplain(formula.getLeftFormula()));
			// The left formula of each found formula is worked out with the Hook built once for
			// this organ and date.
			formula.setLeftFormulaValue(hk.process(formula.getLeftFormula()).getDoubleValue());
		}
		out.put("formulaEntitys", formulaEntitys);
	}
	
	public void getFormulaValueByOrgan(Dto in,DtoImpl out){
		String formula = in.getString("formula");
		String date = in.getString("date");
		String organCode = in.getString("organ");
		String treeId = in.getString("treeId");
		
		List<CommonEntity> organAndFormulaValues = new ArrayList<CommonEntity>();
		//获取机构树中各个下级机构信息
		Map<String,String> organs = treeCacheService.getChildrens(treeId, organCode, 1);
		// The requested organ may appear among its own children and is skipped, so only child
		// organs get a value.
		for(String code:organs.keySet()){
			if(code.equals(organCode)){
				continue;
			}
			//报表取数对象
			Hook<ReportValue, String> hk = reportDataService.getIndexValues(code, date);
			// Each child gets its own Hook, because the values depend on the organ as well as the
			// date.
			CommonEntity organAndFormulaValue = new CommonEntity();
			organAndFormulaValue.put("organName", organs.get(code));
			organAndFormulaValue.put("fomrulaValue", hk.process(formula).getDoubleValue());
			organAndFormulaValue.put("organCode", code);
			organAndFormulaValues.add(organAndFormulaValue);
		}
		out.put("organAndFormulaValues", organAndFormulaValues);	
	}
	
	/**
	 * The mapper does the matching on the probe's cell fields, date and organ.
	 */
	public FormulaEntity getCellPoolOrMakeFormulaByOrganAndCode(FormulaEntity formula, String date, String organ){
		return formulaMapper.getCellPoolOrMakeFormulaByOrganAndCode(formula, date, organ);
	}
	
	/**
	 * Passes the report codes, organs, check type, date and top organ straight to the mapper.
	 */
	public List<FormulaEntity> getFormulaByReportsAndCheckType(String[] reportCodes ,String[] organs,String checkType,String date,String topOrgan){
		return formulaMapper.getFormulaByReportsAndCheckType(reportCodes, organs, checkType,date,topOrgan);
	}
	
	public List<FormulaEntity> getFormulaByReportsAndType(String[] reportCodes ,String[] organs,String formulaType,String date,String topOrgan){
		return formulaMapper.getFormulaByReportsAndType(reportCodes, organs, formulaType, date, topOrgan);
	}
}
