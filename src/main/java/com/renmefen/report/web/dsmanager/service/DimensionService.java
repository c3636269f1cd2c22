/*
 * Keeps the dimension (item) records of an index set: lookups, paged lists, add, update and delete
 * through DimensionMapper, plus two ways to import records from an uploaded file. Most mapper
 * writes return a row count, and a count of zero or less becomes a RuntimeException, which the
 * caller sees as a failed save or delete. importDimension parses the upload with FileUpUtils and
 * inserts each row with the inherited insertSelective. importForExcel reads raw rows, rejects the
 * file if any code already exists in the index set, and then inserts through its own batch session
 * taken from the report SqlSessionTemplate.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ImportExeclUtil;
import com.renmefen.report.web.dsmanager.mapper.DataSetMapper;
import com.renmefen.report.web.dsmanager.mapper.DimensionMapper;
import com.renmefen.report.web.dsmanager.model.DimensionEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import tk.mybatis.mapper.entity.Example;

@Service("report/dimensionService")
public class DimensionService extends ServiceMybatis<DimensionEntity> {
	@Resource
	private DimensionMapper dimensionMapper;
	@Resource
	private DataSetMapper dataSetMapper;
	/**
	 * Optional injection, so the field stays null when no bean of that name exists; only
	 * importForExcel uses it, to open its batch session.
	 */
	@Autowired(required=false)
	@Qualifier("reportSqlSessionTemplate")
	private SqlSessionTemplate sqlSessionTemplate;
	
	public List<DimensionEntity> getRows(Map<String,Object> params) throws Exception{
		 return dimensionMapper.getRows(params);
	}
	
	/**
	 * A type of "add" inserts and any other value updates; type must not be null because equals is
	 * called on it.
	 */
	public void addOrUpdateDimensioInfo(DimensionEntity dimensionEntity,String type){
		int count = 0;
		if(type.equals("add")){ 
			count = dimensionMapper.addDimensionInfo(dimensionEntity);
		}else{
			count = dimensionMapper.updateDimensionInfo(dimensionEntity);
		}
		if(count <=0){
			throw new RuntimeException("新增/修改维度(科目)错误");
		}
	}
	public PageInfo<DimensionEntity> getDimensionList(Map<String,Object> params){
		// PageHelper takes the paging values from the map and applies them to the next query only,
		// so this call must come directly before the mapper query.
		PageHelper.startPage(params);
		List<DimensionEntity>  list =  dimensionMapper.getDimensionList(params);
		 return new PageInfo<DimensionEntity>(list);
	}
	
	/**
	 * Unlike getDimensionByCodeAndIndexsetCode, a missing record throws here instead of returning
	 * null.
	 */
	public DimensionEntity getDimensionByCode(Map<String,Object> params){
		 DimensionEntity dimensionEntity =  dimensionMapper.getDimensionByCode(params);
		 if(dimensionEntity==null){
			 throw new RuntimeException("获取维度(科目)信息错误");
		 }
		 return dimensionEntity;		 
	}
	
	public void delDimensionByCode(Map<String,Object> params){
		// A delete that matches no row counts as an error.
		if(dimensionMapper.deleteDimensionInfo(params)<=0){
			throw new RuntimeException("删除维度(科目)信息错误");
		}
	}
	
	/**
	 * Returns whatever the mapper gives, null included when no dimension matches the pair.
	 */
	public DimensionEntity getDimensionByCodeAndIndexsetCode(String indexset_code,String code){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("indexset_code", indexset_code);
		params.put("code", code);
		return dimensionMapper.getDimensionByCodeAndIndexsetCode(params);
		 
	}
	
	public void importDimension(MultipartFile file,String indexCode) throws Exception{
		FileUpUtils<DimensionEntity> fileUtil = new FileUpUtils<DimensionEntity>();
	    List<DimensionEntity> list = fileUtil.getFileContextResult(file, "item", DimensionEntity.class);
	    // flag stays true only while no row of the file matches an existing record by code, begin
	    // date, end date and index set; nothing is inserted until every row has passed.
	    boolean flag = true;
	    for(DimensionEntity dimensionEntity:list){
	    	// One row from another index set aborts the whole import before any insert.
	    	if(!dimensionEntity.getIndexset_code().equals(indexCode)){
	    		throw new RuntimeException("部分指标代码不属于该指标集，无法导入!");	
	    	}
	    	DimensionEntity dateAndCode = dimensionMapper.getDimensionDateAndCode(dimensionEntity.getCode(),dimensionEntity.getBegin_date(),dimensionEntity.getEnd_date(),dimensionEntity.getIndexset_code());
	    	if(dateAndCode != null){
	    		flag = false;
	    		break;
	    	}
	    }
	    if(flag){
			 for(DimensionEntity dimensionEntity:list){
				 insertSelective(dimensionEntity);
			 }
		 }else{
			 logger.error("请检查指标集,导入数据中存在已有指标代码,不能进行导入");
			 throw  new RuntimeException("请检查指标集,导入数据中存在已有指标代码,不能进行导入");
		 }
	}
	
	 public void importForExcel(MultipartFile file,String indexCode)throws IOException{
		    ImportExeclUtil eu = new ImportExeclUtil();
	        List<List<String>> fileData = eu.read(file.getInputStream(),true);
	        // Row 0 is taken as the header, so a file with only that row imports nothing and
	        // raises no error.
	        if(fileData.size()>1){
	        	//第一列为维度代码
	            List<String> codes = (List<String>) CollectionUtils.collect(fileData, new Transformer() {  
	                public Object transform(Object o) {  
	                    List<String> report = (List<String>) o;  
	                    return report.get(0);  
	                }  
	            });  
	            Example example = new Example(DimensionEntity.class);
	    		// The codes come from the first column of every row, and if even one already
	    		// exists in this index set, the whole file is rejected.
	    		example.createCriteria().andEqualTo("indexset_code", indexCode).andIn("code", codes);
	    		List<DimensionEntity> list = selectByExample(example);
	    		if(list.size()>0){
	    			logger.error("请检查指标集,导入数据中存在已有指标代码,不能进行导入");
					 throw  new RuntimeException("请检查指标集,导入数据中存在已有指标代码,不能进行导入");
	    		    
	    		}else{
	                // Batch session with auto-commit off: inserts are buffered and sent only on
	                // commit.
	                SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH,false);//获得一批量操作的session
	                // This local mapper shadows the field, so the inserts below go into the batch
	                // session and not the auto-committing one.
	                DimensionMapper dimensionMapper = session.getMapper(DimensionMapper.class);//获取DimensionMapper接口
	                try {
	                for(int i = 1; i<fileData.size(); i++){
	                	List<String> itemData= (List<String>) fileData.get(i);
	                	for(int j=0;j<itemData.size();j++){
	    					// An empty cell in any of the first five columns rolls back the
	    					// buffered inserts, so a bad row anywhere leaves nothing stored.
	    					if(itemData.get(j).equals("")&&j<5){
	    						session.rollback();
	    						session.close();
	    						throw new RuntimeException("请将信息填写完整");
	    					}	
	    				}
	                	DimensionEntity item = new DimensionEntity();
	                	item.setIndexset_code(indexCode);
	                	// Columns 0 to 4 map in order to code, name, begin date, end date and
	                	// frequency; any further columns are ignored.
	                	item.setCode(itemData.get(0));
	        			item.setItem_name(itemData.get(1));
	        			item.setBegin_date(itemData.get(2));
	        			item.setEnd_date(itemData.get(3));
	        			item.setFrequency(itemData.get(4));
	                    dimensionMapper.insertSelective(item);
	                }
	                // Only this commit sends the buffered inserts to the database.
	                session.commit();
	                } finally {
	                	session.close();
	                }
	    		}
	        }
	        
	    }

	/**
	 * Returns the deleted count without checking it, unlike delDimensionByCode.
	 */
	public int delDimensionBatch(String indexCode,List<String> dimensionCodes){
		return dimensionMapper.delDimensionBatch(indexCode, dimensionCodes);
	}
}
