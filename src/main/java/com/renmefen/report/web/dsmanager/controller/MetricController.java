/*
 * Handles the metric columns of an index set: listing, checking, creating or updating, reordering,
 * deleting, importing and exporting them. Most handlers pass request parameters to MetricService
 * and wrap the outcome in a Result. initMetricInfo builds entities for saving from the request
 * map. The reorder endpoint builds its own entities from a posted JSON array and sends each
 * through the same add-or-update call in update mode. getCols first loads the report format for a
 * report code and date range to learn its index sets, then asks the service for their columns.
 */
package com.renmefen.report.web.dsmanager.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.dsmanager.mapper.MetricMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.MetricEntity;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.dsmanager.service.MetricService;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 度量
 *
 */
@Controller
@RequestMapping("report/metric")
public class MetricController extends BaseController {

	public static final String BASE_URL = "/metric";
	
	private static final String BASE_PATH ="report/dsmanager/dataset/";
	
	@Resource
	private MetricService metricService;
	
	@Resource
	private MetricMapper metricMapper;
	
	@Resource
	private DataSetService dataSetService;

	@Resource
	private ReportFormatService reportFormatService;
	/**
	 * 获取度量栏位
	 * @param params
	 * @return
	 */
	
	@RequestMapping(value="/getCols")
	@ResponseBody
	public Object getCols(@RequestParam Map<String, Object> params) throws Exception{
		// repcode, startDate and endDate must all be present, since toString is called on each
		// value.
		String repCode = params.get("repcode").toString();
		String beginDate = params.get("startDate").toString();
		String endDate = params.get("endDate").toString();
		ReportFormat format = reportFormatService.findReportFormat(repCode,beginDate,endDate);
		ReportEntry rfe = ReportEntryBuilder.deserializer(format.getReportFormat());
		// The index set codes are wrapped in single quotes and joined with ',', so codes A and B
		// become 'A','B'. That string is added to params as indexSetCodes.
		String indexSetCodes = "'" + StringUtils.join(rfe.getIndexSets(), "','") + "'";
		List<MetricEntity> metricList = null;
		try {
			params.put("indexSetCodes",indexSetCodes);
			// A service failure is only printed; metricList stays null, and that null is what gets
			// converted and returned.
			metricList = metricService.getCols(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return JSONArray.toJSON(metricList);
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
	 * 添加或修改度量(栏)信息
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping("addOrUpdateMetric")
	@ResponseBody
	public Object addOrUpdateMetric(@ModelAttribute("params") Map<String, Object> params){
		// type is read before the try, so it must be present. It is handed to the service together
		// with the built entity; the keepmetric endpoint passes "update" here.
		String type = params.get("type").toString();
		try {
			logger.info("-----新增/修改 度量(栏)信息-----");
			MetricEntity MetricEntity = initMetricInfo(params);
			metricService.addOrUpdateMetricInfo(MetricEntity,type);
		}catch (Exception e){
			logger.error("新增或修改度量(栏)信息错误", e);
			return Result.errorResult();
		}
		return Result.successResult();
	}

	/**
	 * 获取度量(栏)列表
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping("list")
	@ResponseBody
	public Object getMetricList(@ModelAttribute("params") Map<String, Object> params) {
		// Any value for isall, even an empty one, selects the unpaged mapper query. Without it,
		// the service returns a paged list.
		if(params.get("isall")!=null){
			return JSONArray.toJSON(metricMapper.getMetricList(params));
		}else{
			logger.info("-----分页查询度量(栏)信息-----");
			return JSONArray.toJSON(metricService.getMetricList(params));
		}
	}

	/**
	 * 删除度量(栏)
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping("delete")
	@ResponseBody
	public Object delMetric(@ModelAttribute("params") Map<String, Object> params) {
		try {
			logger.info("-----删除科目(维度)信息-----");
			metricService.delMetricByCode(params);
			return Result.successResult();
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return Result.errorResult();
		}
	}

	/**
	 * 度量(栏)排序
	 * 
	 * @param params
	 * @return
	 */
	@RequestMapping("sort")
	public String sort(@ModelAttribute("params") Map<String, Object> params, Model model) {
		DataSetEntity dataSetEntity = dataSetService.getDataSetByCode(params);
		model.addAttribute("dataset", dataSetEntity);
		// indexset_code and typeName must be present; both are copied to the sort view alongside
		// the data set.
		model.addAttribute("indexset_code", params.get("indexset_code").toString());
		model.addAttribute("typeName", params.get("typeName").toString());

		return BASE_PATH+"dataset-metric-sort";
	}
	
	/**
	 * 保存指标栏当中的排序
	 * @param params
	 * @param mode
	 * @return
	 */
	@RequestMapping("keepmetric")
	@ResponseBody
	public Object keep(@ModelAttribute("params") Map<String, Object> params, Model mode){
		logger.info("-----保存指标栏配置-----");
		// alldimensionp must hold a JSON array of objects. It is parsed before the try, so a
		// missing or malformed value is not turned into an error result.
		JSONArray jsonarray = JSONArray.parseArray(params.get("alldimensionp").toString());
		try {
            for (Object aJsonarray : jsonarray) {
                JSONObject jsonObject = (JSONObject) aJsonarray;
                MetricEntity metricEntity = new MetricEntity();
                // The posted begin and end dates are set as the old dates. Apart from code, order
                // and index set, nothing else is filled in.
                metricEntity.setOld_begin_date(jsonObject.getString("begin_date"));
                metricEntity.setOld_end_date(jsonObject.getString("end_date"));
                metricEntity.setTarget_code(jsonObject.getString("target_code"));
                metricEntity.setTarget_order(jsonObject.getInteger("target_order"));
                metricEntity.setIndexset_code(jsonObject.getString("indexset_code"));

                // Each element is saved on its own. An exception ends the loop and returns an
                // error result, after the earlier elements have already been passed to the
                // service.
                metricService.addOrUpdateMetricInfo(metricEntity, "update");
            }
			return Result.successResult();
		} catch (Exception e) {
			return Result.errorResult();
		}	
	}
	
	/**
	 * 批量删除度量(栏)
	 * 
	 * @param metricCodes
	 * @param indexCode
	 * @return
	 */
	@RequestMapping("delMetricBatch")
	@ResponseBody
	public Object delMetricBatch(String[] metricCodes, String indexCode) {
		try {
			// If metricCodes is not sent, Arrays.asList fails inside the try and an error result
			// is returned.
			metricService.delMetricCodesBatch(indexCode,Arrays.asList(metricCodes));
			return Result.successResult();
		} catch (Exception e) {
			return Result.errorResult();
		}
	}

	/**
	 * 检查度量栏是否存在
	 * 
	 * @param params
	 *            新增度量栏的指标体系代码和度量栏代码
	 * @return 不存在返回true，已存在返回false
	 */
	@RequestMapping("checkMetric")
	@ResponseBody
	public Boolean checkMetric(@ModelAttribute("params") Map<String, Object> params) {
		MetricEntity dimension = metricService.getMetricByCodeAndIndexsetCode(params.get("indexset_code").toString(), params.get("code").toString());
		// Returns true when no metric with that code exists under the index set, and false when
		// one is found.
		if (dimension == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * 导出指标栏
	 * @param jsonString
	 * @param fileName
	 * @return
	 */
	@RequestMapping("toExport")
	public ResponseEntity<byte[]>  exportDataModel(String jsonString, String fileName){
		// Building the download response, body and headers alike, is left to the service.
		return metricService.exportMetric(jsonString,fileName);	
	}
	
	@RequestMapping("importMetric")
	@ResponseBody
	public Object importMetric(MultipartFile file,String indexCode){
        try {
            // Unlike most handlers here, this one returns the exception message, so the caller
            // sees why the import failed.
            metricService.importMetric(file,indexCode);
            return Result.successResult();
        }
        catch(Exception e) {
            return Result.errorResult(e.getMessage());
        }
	}

	/**
	 * 初始化度量栏的信息
	 * @param params
	 *            新增度量栏的指标体系代码和度量栏代码
	 * @return 
	 */
	public MetricEntity initMetricInfo(Map<String, Object> params) {
		// target_code, target_name, indexset_code, begin_date and end_date are required. Dashes
		// are stripped from the new dates only, so a hyphenated date becomes digits.
		// old_begin_date and old_end_date are copied as given, and only when present.
		MetricEntity metricEntity = new MetricEntity();
		metricEntity.setTarget_code(params.get("target_code").toString());
		metricEntity.setTarget_name(params.get("target_name").toString());
		metricEntity.setIndexset_code(params.get("indexset_code").toString());
		metricEntity.setBegin_date(params.get("begin_date").toString().replace("-",""));
		metricEntity.setEnd_date(params.get("end_date").toString().replace("-",""));
		// Every entity built here gets status 1, whatever the request holds.
		metricEntity.setStatus(1);
		if(params.get("old_begin_date")!=null){
			metricEntity.setOld_begin_date(params.get("old_begin_date").toString());
		}
		if(params.get("old_end_date")!=null){
			metricEntity.setOld_end_date(params.get("old_end_date").toString());
		}
		return metricEntity;
	}

}
