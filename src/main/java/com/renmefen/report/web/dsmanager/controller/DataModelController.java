/*
 * Handles the data-model pages under report/datamodel. A mode switch picks a view and fills its
 * model, and JSON endpoints add, update, list, delete, export and import models. Creating and
 * listing stamp the current user and organ, taken from the portal service bean. Generation turns a
 * model's storage mappings into metric rows for one or more index sets: existing sets have their
 * metrics deleted and rebuilt, otherwise a new set is first added from the form. Deleting a model
 * also removes its storage rules, mappings and parameters by model code.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.dsmanager.model.DataModelEntity;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.model.StorageEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;
import com.renmefen.report.web.dsmanager.model.StorageParameterEntity;
import com.renmefen.report.web.dsmanager.service.DataModelService;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.MetricService;
import com.renmefen.report.web.dsmanager.service.StorageMappingService;
import com.renmefen.report.web.dsmanager.service.StorageParametersService;
import com.renmefen.report.web.dsmanager.service.StorageService;
import com.renmefen.report.web.util.DictionaryUtil;
import com.renmefen.report.web.util.DsmanagerUtil;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("report/datamodel")
public class DataModelController extends BaseController {
	@Override
	protected String getBaseUrl() {
		return BASE_URL;
	}

	@Override
	protected String getBasePath() {
		return BASE_PATH;
	}

	public static final String BASE_URL = "/datamodel";
	/**
	 * Prefix for every view name returned here. Each view is this path plus a page name.
	 */
	private static final String BASE_PATH = "report/dsmanager/datamodel/";

	@Resource
	private DataModelService dataModelService;

	@Resource
	private StorageService storageService;

	@Resource
	private StorageParametersService storageParametersService;

	@Resource
	private DataSetService dataSetService;

	@Resource
	private MetricService metricService;

	@Resource
	private StorageMappingService storageMappingService;

	/**
	 * Both utilities supply lookup lists, such as dictionary entries by type, data sources and
	 * data models, that the view branches put on the page model.
	 */
	@Autowired
	private DictionaryUtil dictionary;

	@Autowired
	private DsmanagerUtil dsmanager;

	/**
	 * 跳转到数据模型管理
	 *
	 * @return
	 */
	@RequestMapping
	public String toDataModel() {
		logger.info("跳转到数据模型管理");
		return BASE_PATH + "datamodel";
	}

	/**
	 * 跳转到模型管理页面页面
	 *
	 * @param mode
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "{mode}/showlayer", method = {RequestMethod.POST,
			RequestMethod.GET})
	public String showlayer(@PathVariable("mode") String mode,
			@ModelAttribute("params") Map<String, Object> params, Model model) {
		// Each branch reads its request keys with toString, so a missing key throws
		// NullPointerException. A mode that matches no branch falls through to the user-detail
		// view.
		if (StringUtils.equals("add", mode)) {
			logger.info("跳转到增加数据模型页面");
			return BASE_PATH + "datamodel-add";
		} else if (StringUtils.equals("stroage", mode)) {
			logger.info("跳转到数据模型-存储规则页面");
			String code = params.get("modelCode").toString();
			DataModelEntity modelCode = dataModelService.getModelCode(code);
			model.addAttribute("dataModel", modelCode);
			// The storage page receives the loaded model together with the data-source list.
			model.addAttribute("dataSourceList",dsmanager.getDataSourceList());
			return BASE_PATH+"datamodel-stroage";
		} else if(StringUtils.equals("addStroage",mode)){
			logger.info("跳转到添加存储规则页面");
			model.addAttribute("modelCode",params.get("modelCode").toString());
			model.addAttribute("dataSourceList",dsmanager.getDataSourceList());
			return BASE_PATH+"datamodel-stroage-add";
		} else if (StringUtils.equals("edit", mode)) {
			logger.info("跳转到修改数据模型页面");
			String code = params.get("modelCode").toString();
			DataModelEntity modelCode = dataModelService.getModelCode(code);
			model.addAttribute("dataModel", modelCode);
			return BASE_PATH + "datamodel-update";
		} else if(StringUtils.equals("storeupdate",mode)){
			logger.info("跳转到修改存储规则页面");
			// The rule is looked up from the whole params map, and dscode, schema and ruleId are
			// echoed back to the page alongside it.
			StorageEntity conditions = storageService.getConditions(params);
			model.addAttribute("storage",conditions);
			model.addAttribute("dscode" , params.get("dscode").toString());
			model.addAttribute("schema",params.get("schema").toString());
			model.addAttribute("ruleId",params.get("ruleId").toString());
			model.addAttribute("dataSourceList",dsmanager.getDataSourceList());
			return BASE_PATH+"datamodel-stroage-update";
		} else if (StringUtils.equals("storageMapping",mode)){
			logger.info("跳转到添加存储规则映射页面");
			model.addAttribute("modelCode",params.get("modelCode").toString());
			model.addAttribute("storeContent",params.get("storeContent").toString());
			model.addAttribute("dscode" , params.get("dscode").toString());
			model.addAttribute("ruleId",params.get("ruleId").toString());
			model.addAttribute("storeType",params.get("storeType").toString());
			model.addAttribute("schema",params.get("schema").toString());
			model.addAttribute("tableName",params.get("tableName").toString());
			// Dimensions reach the page as a JSON string, while column types are passed as a plain
			// list.
			model.addAttribute("dimensions",JSONArray.toJSONString(dictionary.getDictionaryListByType("dimension")));
			model.addAttribute("colTypes",dictionary.getDictionaryListByType("colType"));
			return BASE_PATH +"datamodel-add-storage-mapping";
		} else if (StringUtils.equals("parameter",mode)){
			logger.info("跳转到存储规则的参数页面");
			model.addAttribute("modelCode",params.get("modelCode").toString());
			model.addAttribute("ruleId",params.get("ruleId").toString());
			model.addAttribute("storeContent",params.get("storeContent").toString());
			return BASE_PATH +"storage-parameter";
		} else if(StringUtils.equals("addDataSet",mode)){
			// The dataset form gets frequency and index-set-type entries from the dictionary, plus
			// all data models.
			model.addAttribute("modelCode",params.get("modelCode").toString());
			model.addAttribute("frequencyList",dictionary.getDictionaryListByType("frequency"));
			model.addAttribute("indexsetList",dictionary.getDictionaryListByType("indexsettype"));
			model.addAttribute("datamodelList",dsmanager.getDataModelList());
			return BASE_PATH+"dataset-add";
		} else if (StringUtils.equals("datasetList", mode)) {
			//跳转到指标集列表的页面
			model.addAttribute("modelCode",params.get("modelCode").toString());
			return BASE_PATH+"dataset-list";
		} else if (StringUtils.equals("preCheck", mode)) {
			logger.info("跳转到校验前置页面");
			// Models are filtered to the current organ and creator, both read from the portal.
			Map map=new HashMap();
			PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
			map.put("organCode",ps.getPortalInfo("userOrgan"));
			map.put("create", ps.getPortalInfo("userName"));
			map.put("isPage",false);	// 不分页
			model.addAttribute("ruleId",params.get("ruleId").toString());

			// getDataModel returns a wrapper, and getList takes its rows for the page.
			List<DataModelEntity> datamodels=dataModelService.getDataModel(map).getList();

			model.addAttribute("datamodels",datamodels);
			return BASE_PATH+"datamodel-precheck";
		}
		return BASE_PATH + "user-detail";
	}


	@RequestMapping(value = "/addDataModel", method = RequestMethod.POST)
	@ResponseBody
	public Object addDataModel(
			@ModelAttribute DataModelEntity dataModelEntity) {
		PortalService ps = (PortalService) SpringContextHolder
				.getBean("portalServiceImpl");
		String userName = ps.getPortalInfo("userName");
		// Creator and organ come from the portal session and overwrite any values bound from the
		// form.
		dataModelEntity.setCreateUser(userName);
		String organId = ps.getPortalInfo("userOrgan");
		dataModelEntity.setOrganCode(organId);
		logger.info("开始添加数据模型信息");
		int model = dataModelService.addDataModel(dataModelEntity);
		// A non-positive insert count is only logged. The response is a success result carrying
		// the entity in both cases.
		if (model<=0) {
			logger.info("数据模型添加失败");
		}
		return Result.successResult(dataModelEntity);
	}

	/**修改数据模型
	 *
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/updateDataModel", method = RequestMethod.POST)
	@ResponseBody
	public Object updateDataModel(
			@ModelAttribute("params") Map<String, Object> params) {
		logger.info("开始修改数据模型信息");
		try {
			// The entity is built from params rather than bound, so only code, name and
			// description plus the portal user and organ are set. A ParseException becomes an
			// error result, and a zero update count is only logged.
			DataModelEntity dataModelEntity = DataModelEntityInfo(params);
			int num = dataModelService.updateDateModel(dataModelEntity);
			if (num<=0) {
					logger.info("数据模型修改失败");
			}
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
			return Result.errorResult();
		}
		return Result.successResult();
	}

	/**
	 * 查看数据模型
	 *
	 * @return
	 */
	@RequestMapping(value = "/list")
	@ResponseBody
	public Object getDataModel(
			@ModelAttribute("params") Map<String, Object> params) {
		logger.info("分页");
		PortalService ps = (PortalService) SpringContextHolder
				.getBean("portalServiceImpl");
		// Listing is scoped to the caller's organ and user name, which overwrite any request
		// params of the same names.
		params.put("organCode", ps.getPortalInfo("userOrgan"));
		params.put("create", ps.getPortalInfo("userName"));
		return JSONArray.toJSON(dataModelService.getDataModel(params));
	}



	/**
	 * 删除数据模型
	 *
	 * @param params
	 * @return
	 */
	@RequestMapping(value = "/deleteDataModel")
	@ResponseBody
	public Object delDataSet(
			@ModelAttribute("params") Map<String, Object> params) {
		try {
			// 删除数据模型及其存储规则、映射和参数
			logger.info("删除数据模型");
			// The model row goes first, then its storage rules, mappings and parameters. Each is
			// removed through a new entity given just the model code. Any exception stops the
			// sequence and yields an error result.
			dataModelService.deleteDataModel(params.get("modelCode").toString());
			StorageEntity storage = new StorageEntity();
			storage.setModelCode(params.get("modelCode").toString());
			storageService.delete(storage);
			StorageMappingEntity storageMapping = new StorageMappingEntity();
			storageMapping.setModelCode(params.get("modelCode").toString());
			storageMappingService.delete(storageMapping);
			StorageParameterEntity storageParameter = new StorageParameterEntity();
			storageParameter.setModelCode(params.get("modelCode").toString());
			storageParametersService.delete(storageParameter);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Result.errorResult();
		}
		return Result.successResult();
	}

	/**
	 * 导出文件
	 *
	 * @param jsonString
	 * @param fileName
	 * @return
	 */
	@RequestMapping("toExport")
	public ResponseEntity<byte[]> exportDataModel(String jsonString,
			String fileName) {
		// Both request values are passed straight to the service, which builds the whole download
		// response.
		return dataModelService.exportDataModel(jsonString, fileName);
	}


	/**
	 * 导入文件
	 *
	 * @param file
	 * @return
	 */
	@RequestMapping("importDataModel")
	@ResponseBody
	public Object importDataModel(MultipartFile file) {
		try {
			// Any exception from the import becomes an error result carrying its message instead
			// of propagating.
			dataModelService.importDataModel(file);
		} catch (Exception e) {
			return Result.errorResult(e.getMessage());
		}
		return Result.successResult();
	}

	/**
	 * 生成按钮
	 * @param datasetcode
	 * @param modelCode
	 * @param datasetentity
	 * @return
	 */
	 @RequestMapping("generation")
	 @ResponseBody
	 public Object generaTion(String[] datasetcode, String modelCode,DataSetEntity datasetentity){
		 try {
			 //根据关联模型的id来查询所有关联模型的列名，列类型，备注
			 List<StorageMappingEntity> mapping = dataModelService.getModelCodeByMapping(modelCode);
			 PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
			 //传入了指标集编码则重新生成，否则新增指标集后生成
			 if (datasetcode!=null&&datasetcode.length!=0) {
			 	//对将要重新生成的指标集做生成
				 for (String code: datasetcode) {
					 DataSetEntity dataset = new DataSetEntity();
					 dataset.setIndexsetCode(code);
					 // selectOne fetches the full dataset by index set code, because generaMetric
					 // needs its dates. The set's metrics are then deleted, so regeneration does
					 // not leave old rows beside the new ones.
					 dataset = (DataSetEntity)dataSetService.selectOne(dataset);
					 //重新生成则先删除对应的指标
					 MetricEntity metric=new MetricEntity();
					 metric.setIndexset_code(code);
					 metricService.delete(metric);
					 //对其做重新生成
					 generaMetric(mapping,dataset);
				 }
			 }else{
				datasetentity.setModelCode(modelCode);
				// Dashes are stripped so dates are stored as yyyyMMdd; for example, a yyyy-MM-dd
				// value loses both dashes. A form without a begin or end date throws here, and the
				// request returns an error result.
				datasetentity.setBeginDate(datasetentity.getBeginDate().replace("-",""));
				datasetentity.setEndDate(datasetentity.getEndDate().replace("-",""));
				datasetentity.setCreateOrgan(ps.getPortalInfo("userOrgan"));
				datasetentity.setCreateUser(ps.getPortalInfo("userName"));
				// The set is saved before its metrics are generated, so the metrics refer to an
				// index set code that is already stored.
				dataSetService.addOrUpdateDataSetInfo(datasetentity, "add");
				generaMetric(mapping,datasetentity);
			 }
		 }catch(Exception e){
			 // A failure in either path is logged and answered with an error result.
			 logger.error(e.getMessage(),e);
			 return Result.errorResult();
		 }
		 return Result.successResult();
	 }

	/**
	 *生成栏表
	 * @param mapping
	 * @param dataset
	 */
	public void generaMetric(List<StorageMappingEntity> mapping,DataSetEntity dataset){
		// One MetricEntity is created once and overwritten on every pass. Every field is set again
		// each time, so each insert sees only this iteration's values.
		MetricEntity metric = new MetricEntity();
		for (StorageMappingEntity storageMappingEntity : mapping) {
			metric.setIndexset_code(dataset.getIndexsetCode());
			// Dates are stripped of dashes again; on dates already in yyyyMMdd form this changes
			// nothing.
			metric.setBegin_date(dataset.getBeginDate().replace("-",""));
			metric.setEnd_date(dataset.getEndDate().replace("-",""));
			metric.setTarget_code(storageMappingEntity.getMappingColNum());
			metric.setTarget_name(storageMappingEntity.getRemarks());
			metric.setStatus(1);
			// Mappings lacking a column number or remarks are skipped, so there can be fewer
			// metrics than mappings. For example, three mappings where one has empty remarks give
			// two metrics.
			if ((metric.getTarget_code()==null||metric.getTarget_code().equals("")) || (metric.getTarget_name()==null||metric.getTarget_name().equals(""))) {
				continue;
			}
			metricService.addOrUpdateMetricInfo(metric,"add");
		}
	}

	/**指标分集编码判断
	 *
	 * @param indexsetCode
	 * @return
	 */
	@RequestMapping("checkIndexSetCode")
	@ResponseBody
	public Boolean checkIndexSetCode(String indexsetCode) {
		logger.info("校验指标集编码是否存在!");
		// The answer comes from DataSetService unchanged and is written as the response body.
		Boolean checkIndexSetCode = dataSetService.checkIndexSetCode(indexsetCode);
		return checkIndexSetCode;
	}

	/**校验数据模型存在
	 *
	 * @param modelCode
	 * @return
	 */
	@RequestMapping("checkDataModelCode")
	@ResponseBody
	public Boolean checkDataModelCode(String modelCode){
		// True means no model has this code as its primary key, so the code is free to use. An
		// existing model gives false.
		DataModelEntity model = dataModelService.selectByPrimaryKey(modelCode);
		if (model == null) {
			return true;
		}
		return false;
	}

	/**根据模型的编码查询数据
	 * @param modelCode
	 * @return
	 */
	@RequestMapping("modelDataSetList")
	@ResponseBody
	public PageInfo<DataSetEntity> getDataSetList(@RequestParam String modelCode) {
		logger.info("根据模型编码查询指集");
		// No startPage is called, so PageInfo wraps the whole list as a single page.
		List<DataSetEntity> indexSetByModelCode = dataModelService.getIndexSetByModelCode(modelCode);
		PageInfo<DataSetEntity> pageInfo = new PageInfo<>(indexSetByModelCode);
		return pageInfo;

	}

	/**根据指集查询栏表
	 *
	 * @param params
	 * @return
	 */
	@RequestMapping("getMetricByIndexSetCode")
	@ResponseBody
	public Object getMetricByIndexSetCode(@ModelAttribute("params") Map<String, Object> params,
			MetricEntity metricEntity) {
		logger.info("根据指集查询栏表");
		/**根据指标集的编码查询我们需要的栏表*/
		List<MetricEntity> list = dataModelService.getMetricByIndexSetCode(params.get("indexSetCode").toString());
		/**根据我们的模型的编码 查询我们的存储规则映射*/
		List<StorageMappingEntity> mapping = dataModelService.getModelCodeByMapping(params.get("modelCode").toString());
		// Every rebuilt metric is inserted with add, never updated.
		String type = "add";
		// For each existing metric row, all metrics of its index set are deleted. Then, when the
		// model has mappings, one metric per mapping is inserted with that row's dates.
		for (MetricEntity metricEntitys : list) {
			/**先删除所关联指标集的栏表*/
			dataModelService.delByIndexSetCode(metricEntitys.getIndexset_code());
			if (mapping.size()==0) {
				continue;
			}
			for (StorageMappingEntity mappingEntity : mapping) {
				// metricEntity is the request-bound object, reused as a template. Fields not set
				// here keep the values bound from the request, and each insert uses the current
				// field values.
				metricEntity.setIndexset_code(metricEntitys.getIndexset_code());
				metricEntity.setBegin_date(metricEntitys.getBegin_date().replace("-",""));
				metricEntity.setEnd_date(metricEntitys.getEnd_date().replace("-",""));
				metricEntity.setTarget_code(mappingEntity.getMappingColNum());
				metricEntity.setTarget_name(mappingEntity.getRemarks());
				metricService.addOrUpdateMetricInfo(metricEntity, type);
			}
		}
		return Result.successResult();
	}

	/**修改数据模型时，为数据模型实体类赋值
	 *
	 * @param params
	 * @return
	 * @throws ParseException
	 */
	public DataModelEntity DataModelEntityInfo(Map<String, Object> params)
			throws ParseException {
		// If modelCode, modelName or description is missing from params, toString throws
		// NullPointerException. The user and organ always come from the portal.
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		DataModelEntity dataModelEntity = new DataModelEntity();
		dataModelEntity.setModelCode(params.get("modelCode").toString());
		dataModelEntity.setModelName((params.get("modelName").toString()));
		dataModelEntity.setDescription((params.get("description").toString()));
		dataModelEntity.setOrganCode(ps.getPortalInfo("userOrgan"));
		dataModelEntity.setCreateUser(ps.getPortalInfo("userName"));
		return dataModelEntity;
	}
}
