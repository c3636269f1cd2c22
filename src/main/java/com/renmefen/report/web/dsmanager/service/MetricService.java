/*
 * Manages metric rows through the metric mapper. Add, update, fetch and delete check the mapper's
 * row count or result, and throw a RuntimeException when nothing was written or found. Listing is
 * paged with PageHelper. Export passes a JSON string to a download helper. Import parses an
 * uploaded file into entities, checks the whole batch against the index set and existing rows, and
 * only then inserts them one by one.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.mapper.MetricMapper;
import com.renmefen.report.web.dsmanager.model.MetricEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("report/metricService")
public class MetricService extends ServiceMybatis<MetricEntity>{
	
	@Resource
	private MetricMapper metricMapper;
	@Resource
	private DataSetMapper dataSetMapper;

	/**
	 * 获取表字段数据集
	 * @param params
	 * @return
	 * @throws Exception 
	 */
	public List<MetricEntity> getCols(Map<String, Object> params) throws Exception {
		return metricMapper.getColsList(params);
	}
	
	/**
	 * 新增修改度量(栏)
	 * @param metricEntity
	 * @param type
	 */
	public void addOrUpdateMetricInfo(MetricEntity metricEntity, String type){
		int count = 0;
		// Only the exact string "add" inserts. Any other value updates, and a null type throws a
		// NullPointerException here.
		if(type.equals("add")){
			count = metricMapper.addMetricInfo(metricEntity);
		}else{
			count = metricMapper.updateMetricInfo(metricEntity);
		}

		// A count of zero or less means no row was written, so the caller gets an exception
		// instead of a silent success.
		if(count <= 0){
			throw new RuntimeException("新增/修改度量(栏)错误");
		}
	}
	
	/**
	 * 获取度量(栏)信息 列表
	 * @param params
	 * @return
	 */
	public PageInfo<MetricEntity> getMetricList(Map<String, Object> params){
		// PageHelper paging applies to the next query run on this thread, so this call must stay
		// directly before getMetricList.
		PageHelper.startPage(params);
		List<MetricEntity> list = metricMapper.getMetricList(params);
		return new PageInfo<MetricEntity>(list);
	}
	
	/**
	 * 获取度量(栏)信息
	 * @param params
	 * @return
	 */
	public MetricEntity getMetricByCode(Map<String, Object> params){
		MetricEntity metricEntity = metricMapper.getMetricByCode(params);
		if(null == metricEntity){
			throw new RuntimeException("获取度量(栏)信息错误");
		}
		return metricEntity;
	}
	
	/**
	 * 删除度量(栏)信息
	 * @param params
	 */
	public void delMetricByCode(Map<String, Object> params){
		if(metricMapper.deleteMetricInfo(params) <= 0){
			throw new RuntimeException("删除度量(栏)信息错误");
		}
	}
	
	/**
	 * 根据指标集CODE和目标code获取度量信息
	 * @param indexset_code
	 * @param code
	 * @return
	 */
	public MetricEntity getMetricByCodeAndIndexsetCode(String indexset_code, String code){
		Map<String, Object> params = new HashMap<>();
		params.put("indexset_code", indexset_code);
		params.put("target_code", code);
		// Unlike getMetricByCode, the mapper result is returned without a null check.
		return metricMapper.getMetricByCodeAndIndexsetCode(params);
	}
	
	/**
	 * 根据指标集CODE和目标code( 批量 )关联删除度量信息
	 * @param indexCode
	 * @param metricCodes
	 * @return
	 */
	public int delMetricCodesBatch(String indexCode, List<String> metricCodes){
		return metricMapper.delMetricCodesBatch(indexCode, metricCodes);
	}
	
	/**
	 * 导出度量
	 * @param jsonString
	 * @param fileName
	 * @return
	 */
	public ResponseEntity<byte[]> exportMetric(String jsonString, String fileName) {
		try {
			return ResponseUtils.download(jsonString, fileName);
		} catch (IOException e) {
			e.printStackTrace();
			// On an IOException the stack trace is printed and null is returned, so callers must
			// handle a null response.
			return null;
		}
	}
	
	/**
	 * 导入metric
	 * @param file
	 * @param indexCode
	 * @throws Exception
	 */
	public void importMetric(MultipartFile file, String indexCode) throws Exception{
		FileUpUtils<MetricEntity> fileUtil = new FileUpUtils<MetricEntity>();
		List<MetricEntity> list = fileUtil.getFileContextResult(file, "target", MetricEntity.class);

		boolean flag = true;

		// This first pass checks every entry before anything is written. An entry from another
		// index set aborts at once. An existing row with the same index set, target code, begin
		// date and end date stops the scan, and the import is rejected below.
		for (MetricEntity metricEntity : list) {
			if(!indexCode.equals(metricEntity.getIndexset_code())){
				throw new RuntimeException("部分指标属性不属于该指标集，无法导入!");
			}
			MetricEntity dateAndCode = metricMapper.getMetricDateAndCode(metricEntity.getIndexset_code(), metricEntity.getTarget_code(),metricEntity.getBegin_date(),metricEntity.getEnd_date());
			if(dateAndCode!=null){
				flag = false;
				break;
			}
		}

		// Inserts run only after every entry has passed the checks. An empty file inserts nothing
		// and raises no error.
		if(flag){
			for (MetricEntity metricEntity : list) {
				insertSelective(metricEntity);
			}
		}else{
			logger.error("请检查指标集,导入数据中存在已有指标集,不能进行导入");
			throw new RuntimeException("请检查指标集,导入数据中存在已有指标集,不能进行导入");
		}
	}
}
