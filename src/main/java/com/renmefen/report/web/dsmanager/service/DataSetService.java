/*
 * Manages index sets through DataSetMapper. Inserts, updates and deletes are checked by affected
 * row count and throw a RuntimeException when nothing changed, and a lookup by code throws when no
 * row is found. Import checks every parsed index set against existing rows before inserting any.
 * getDataSetsFileds merges each index set's own fields with its storage parameters into one
 * grouped structure.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.report.web.dictionary.service.DictionaryService;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.model.DataSetEntity;
import com.renmefen.report.web.dsmanager.model.ParamEntity;
import com.renmefen.report.web.dsmanager.model.StorageMappingEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 指标集Service
 * 
 */
@Service("report/dataSetService")
public class DataSetService extends ServiceMybatis<DataSetEntity> {

	@Resource
	private DataSetMapper dataSetMapper;
	@Resource
	private DictionaryService dictionaryService;
	@Resource
	private StorageParametersService storageParametersService;

	/**
	 * 增加或修改指标集相关信息
	 * 
	 * @param dataSetEntity
	 * @param type
	 */
	public void addOrUpdateDataSetInfo(DataSetEntity dataSetEntity, String type) {
		int count = 0;
		// Only the exact string "add" inserts; any other type value runs an update.
		if (type.equals("add")) {
			logger.info("-------新增指标集相关信息-------");
			count = dataSetMapper.addDataSetInfo(dataSetEntity);
		} else {
			logger.info("-------修改指标集相关信息-------");
			count = dataSetMapper.updateDataSetInfo(dataSetEntity);
		}
		// Zero affected rows, for example an update whose code matches nothing, counts as a
		// failure.
		if (count <= 0) {
			throw new RuntimeException("新增或修改指标集相关信息错误");
		}
	}

	/**
	 * 查询所有指标集相关信息
	 * 
	 * @param params
	 * @return
	 */
	public PageInfo<DataSetEntity> getDataSetList(Map<String, Object> params) {
		// Paging is always applied here; PageHelper reads the paging keys from params and limits
		// the next query on this thread.
		PageHelper.startPage(params);
		List<DataSetEntity> list = dataSetMapper.getDataSetList(params);
		return new PageInfo<>(list);
	}

	/**
	 * 根据指标集编码获得指标集相关信息
	 * 
	 * @param params
	 * @return
	 */
	public DataSetEntity getDataSetByCode(Map<String, Object> params) {
		DataSetEntity dataSetEntity = dataSetMapper.getDataSetByCode(params);
		if (dataSetEntity == null) {
			throw new RuntimeException("根据编码获得指标集信息错误");
		}
		return dataSetEntity;
	}

	/**
	 * 根据指标集编码删除指标集
	 * 
	 * @param params
	 */
	public void deleteDataSet(Map<String, Object> params) {
		if (dataSetMapper.deleteDataSetInfo(params) <= 0) {
			throw new RuntimeException("删除指标集信息错误");
		}
	}

	public List<CommonEntity> getDataSetTypeTree(Map<String, Object> params) {
		List<CommonEntity> tree = dataSetMapper.getDataSetTypeTree(params);
		return tree;
	}
	
	public List<CommonEntity> getIndexSetCode(String indexSetCode){
		List<CommonEntity> code = dataSetMapper.getIndexSetCode(indexSetCode);
		return code;
	}
	
	public void importDateSet(MultipartFile file) throws Exception{
		FileUpUtils<DataSetEntity> fileUtil = new FileUpUtils<DataSetEntity>();
        List<DataSetEntity> list =fileUtil.getFileContextResult(file, "index", DataSetEntity.class);
        
        boolean flag = true;
        for (DataSetEntity dataSetEntity : list) {
            // An index set counts as existing when a row matches its code together with its begin
            // and end dates. The first match stops the scan, and nothing is inserted.
            DataSetEntity dataAndCode = dataSetMapper.getDataAndCode(dataSetEntity.getIndexsetCode(),dataSetEntity.getBeginDate(),dataSetEntity.getEndDate());
            
            if(dataAndCode != null){
                flag=false;
                break;
            } 
        }
        if(flag){
            for (DataSetEntity dataSetEntity : list) {
                this.insertSelective(dataSetEntity);
            }
        }else{
            logger.error("请检查指标集,导入数据中存在已有指标集,不能进行导入");
            throw new RuntimeException("请检查指标集,导入数据中存在已有指标集,不能进行导入");
        }
	}

	public Boolean checkIndexSetCode(String indexset_code) {
		// Returns true when no row carries the code, meaning it is free, and false when it is
		// taken.
		if(dataSetMapper.checkIndexSetCode(indexset_code)>0){
			return false;
		}else{
			return true;
		}
	}

	public String getPhysicsColumns(String  indexSetId){    	   
       List<StorageMappingEntity> list = dataSetMapper.getphysicsColumns(indexSetId);
       // Each srcCol is followed by a comma, and the last comma is cut off: columns a and b build
       // "a,b," and return "a,b". A null or empty list returns an empty string.
       if(list!=null&&list.size()>0){
			Iterator<StorageMappingEntity> it = list.iterator();
			StringBuffer buf = new StringBuffer();
			while (it.hasNext()) {
				StorageMappingEntity sme = it.next();
				buf.append(sme.getSrcCol());
				buf.append(",");
			}
			return buf.toString().substring(0, buf.lastIndexOf(","));
		}else {
			return "";
		}
	}

	/**
	 * 根据指标集获取指标集字段、参数字段数据
	 * 
	 * @param codes
	 * @return
	 */
	public Object getDataSetsFileds(String codes) {
		Map<String, Object> result = new HashMap<>();
		List<Map<String, Object>> datas = new ArrayList<>();
		result.put("group", true);
		result.put("data", datas);
		// codes is a comma-separated list; "A,B" yields two entries in data, in that order.
		String[] indexSetCodes = codes.split(",");
		for (String code : indexSetCodes) {
			// 查询数据
			DataSetEntity dataset = this.selectByPrimaryKey(code);
			List<CommonEntity> fileds = getIndexSetCode(code);
			// Parameters are read from the map returned by the storage parameter service under the
			// key "params"; if that value is null, no parameter fields are added.
			List<ParamEntity> paramList = (List) storageParametersService.getIndexSetCode(code).get("params");
			if (paramList != null) {
				for (ParamEntity paramEntity : paramList) {
					// Each parameter is shaped as a field entry with keys col, dicname and
					// coltype, and flagged isParam = true so callers can tell it from an ordinary
					// column.
					CommonEntity param = new CommonEntity();
					param.put("col", paramEntity.getField());
					param.put("dicname", paramEntity.getName());
					param.put("coltype", paramEntity.getParamType());
					param.put("isParam", true);
					fileds.add(param);
				}
			}
			// Each entry holds the index set name as title, its code and its fields; the result is
			// {group: true, data: [entries]}.
			Map<String, Object> data = new HashMap<>();
			data.put("title", dataset.getIndexsetName());
			data.put("code", code);
			data.put("fields", fileds);
			datas.add(data);
		}
		return result;
	}
}
