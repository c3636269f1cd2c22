/*
 * Stores, lists, binds and moves chart definitions (BiFormat). Most methods pass straight through
 * to the injected mapper, and deleting a chart also clears its user bindings. collectData finds
 * the current user's root favourites folder, and collect recurses from that root into a tree of
 * folders and favourite charts. exportGraph streams a zip with one JSON entry per chart named
 * "<graphId>.graph". importGraph reads either a single such file or an archive, then writes every
 * record through one batch session that is committed or rolled back as a whole.
 */
package com.renmefen.report.web.bi.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.collect.Lists;
import com.renmefen.common.base.CollectTreeNode;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.SysUser;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.DateUtils;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.ZipUtil;
import com.renmefen.report.web.bi.mapper.BiFormatMapper;
import com.renmefen.report.web.bi.model.BiFormat;
import com.renmefen.report.web.design.model.CollectType;
import com.renmefen.report.web.design.service.CollectTypeService;
import com.renmefen.report.web.design.service.ShareService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("report/biFormatService")
public class BiFormatService extends ServiceMybatis<BiFormat>{
	@Resource
	private BiFormatMapper biFormatMapper;
	@Resource
	private CollectTypeService collectTypeService;
	@Autowired(required = false)
	@Qualifier("reportSqlSessionTemplate")
	private SqlSessionTemplate sqlSessionTemplate;
	
	public BiFormat getBiFormatById(String graphId) {
		return biFormatMapper.getBiFormatById(graphId);
	}
	public BiFormat getBiFormat(String graphId,String graphName,String graphType){
		return biFormatMapper.getBiFormat(graphId,graphName,graphType);
	}
	public int saveBiFormat(String graphId,String graphName,String graphType,String dataFormat,String layoutFormat,String createBy,String createTime){
		return biFormatMapper.saveBiFormat(graphId, graphName, graphType, dataFormat, layoutFormat, createBy, createTime);
	}
	public int updateBiFormat(String graphId,String dataFormat,String layoutFormat){
		return biFormatMapper.updateBiFormat(graphId, dataFormat, layoutFormat);
	}
	public int deleteBiFormat(String graphId) {
		// User bindings are removed only when a chart row was actually deleted; the count returned
		// comes from the chart delete alone.
		int count =biFormatMapper.deleteBiFormat(graphId);
		if(count>0){
			biFormatMapper.deleteUserByGraphId(graphId);
		}
		return count;
	}
	public PageInfo<CommonEntity> queryPageInfo(Map<String,Object> params){
		List<CommonEntity> list = null;
		try{
			// Paging starts unless "isPage" is present.
			if (params.get("isPage") == null) {
				PageHelper.startPage(params);
			}
			list = biFormatMapper.getUserAllGraphs(params);
		}catch(Exception e){
			// On failure the query is retried once with "dynamicSQL" removed from the caller's map
			// and with paging always started; a second failure propagates.
			params.remove("dynamicSQL");
			PageHelper.startPage(params);
			list = biFormatMapper.getUserAllGraphs(params);
		}
		return new PageInfo<CommonEntity>(list);
	}
	
	public int saveUserBind(BiFormat biFormat){
		logger.info("根据角色获取分配的用户");
		List<String> userIds = biFormatMapper.findUserIdsByGraphId(biFormat.getGraphId());
		List<String> curUserIds = Lists.newArrayList(biFormat.getUserIds());
		userIds.addAll(curUserIds);
		logger.info("根据角色删除角色-用户配置信息");
		// Existing bindings are deleted and the submitted ids inserted, so the list replaces the
		// old one; an empty array leaves the chart with no users. getUserIds must not be null. The
		// method returns 1 in every case.
		biFormatMapper.deleteUserByGraphId(biFormat.getGraphId());
		if(biFormat.getUserIds().length > 0){
			logger.info("添加角色-用户配置信息");
			biFormatMapper.insertUserByGraphId(biFormat);
		}
		return 1;
	}
	
	public Object collectData(){
		List<CollectTreeNode> result = new ArrayList<CollectTreeNode>();
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String userid = ps.getPortalInfo("userName");
		List<CollectType> selectAllType = collectTypeService.selectAllTypeFileterParent(userid, "graph");
		List<CommonEntity> collectTypeList = collectTypeService.selectCollects(userid, "graph");
		String rootId = "";
		// The root is the last type whose parent is null or "0". When there is none, rootId stays
		// "" and only types whose parent is "" are collected.
		for(CollectType collectType:selectAllType){  
			if(null==collectType.getParentId() || collectType.getParentId().equals("0")){
				rootId = collectType.getId();
			}
		}  
		result = collect(rootId,selectAllType,collectTypeList);
		return result;
	}
	/**
	 * 收藏夹递归
	 * @param rootId
	 * @param selectAllType
	 * @param collectTypeList
	 * @return
	 */
	public List<CollectTreeNode> collect(String rootId,List<CollectType> selectAllType,List<CommonEntity> collectTypeList){
		// Each type whose parent equals rootId becomes a "paperFile" folder. Its children are its
		// subfolders, built by recursing on its id, followed by the favourites whose "collectId"
		// matches. Parent ids must form a tree, because a cycle would recurse without end.
		List<CollectTreeNode> list = new ArrayList<CollectTreeNode>();
		for(CollectType collectType:selectAllType){  
			if(collectType.getParentId() != null && collectType.getParentId().equals(rootId)){
				CollectTreeNode catalogue = new CollectTreeNode(collectType.getId(), collectType.getName(), collectType.getParentId());
				catalogue.setType("paperFile");
				List<CollectTreeNode> childrens = new ArrayList<CollectTreeNode>();
				childrens.addAll(collect(collectType.getId(), selectAllType, collectTypeList));
				for(CommonEntity collect:collectTypeList){
					// Every favourite needs a non-null "collectId".
					if(collect.get("collectId").toString().equals(collectType.getId())){
						childrens.add(new CollectTreeNode(collect.getString("pkid"),collect.getString("collectReportName"),collect.getString("url"),catalogue));
					}
				}
				catalogue.setChildren(childrens);
				list.add(catalogue);
			}
		}
		return list;
	}
	
	/**
	 * 导出报文
	 * @param jsonString
	 * @param response
	 * @throws IOException
	 */
	public void exportGraph(String jsonString,HttpServletResponse response) throws IOException{
		// The zip writes straight to the response stream, and close finishes the archive.
		ZipUtil zu = new ZipUtil(response.getOutputStream());  
  
        // HTML entities are unescaped before the text is parsed as a JSON array of BiFormat.
        jsonString = StringEscapeUtils.unescapeHtml4(jsonString);
        System.out.println(jsonString);
        List<BiFormat> biFormats = JSONArray.parseArray(jsonString,BiFormat.class);
        for(BiFormat biFormat:biFormats){
        	// Each whole record is serialized under the entry name graphId + ".graph", the form
        	// importGraph reads back.
        	zu.writeToZip(biFormat.getGraphId()+".graph", JSONObject.toJSONString(biFormat));
		}
        zu.close();
	}
	/**
	 * 导入报文
	 * @param file 上传的图表文件(.graph或压缩包)
	 * @throws IOException 
	 * @throws CloneNotSupportedException 
	 */
	public void importGraph(MultipartFile file) throws IOException, CloneNotSupportedException{
		// A batch session with autocommit off, so every save and update below is applied or undone
		// together.
		SqlSession session = sqlSessionTemplate.getSqlSessionFactory().openSession(ExecutorType.BATCH,false);
		// This local mapper hides the injected field, so every statement goes through the batch
		// session.
		BiFormatMapper biFormatMapper = session.getMapper(BiFormatMapper.class);
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String userName = ps.getPortalInfo("userName");
		List<BiFormat> biFormats = new ArrayList<BiFormat>();
		// The suffix is the text after the last "."; "a.graph" gives "graph". A name without a dot
		// yields the whole name and is handled as an archive.
		String fileSuffix =  file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf(".") + 1);
		File f = File.createTempFile("tmp", null);
		file.transferTo(f);	
		if(fileSuffix.equals("graph")){
	    	StringBuffer context = new StringBuffer();
	    	InputStreamReader isr = new InputStreamReader(new FileInputStream(f),"UTF-8");
	    	BufferedReader read = new BufferedReader(isr);
	    	String temp;  
	        // readLine drops line breaks, and the lines are joined with no separator.
	        while ((temp = read.readLine()) != null) {  
	           context.append(temp);
	        }
	        read.close();  
	        biFormats.add(JSONObject.parseObject(context.toString(),BiFormat.class));
	    }else{
			ZipUtil zu = new ZipUtil(f);
			List<String> allContext = zu.readToZip("graph");
			for(String biFormat:allContext){
				biFormats.add(JSONObject.parseObject(biFormat,BiFormat.class));
			}
	    }
		try{
			for(BiFormat bi:biFormats){
				// An existing id is updated only when the current user created it. Otherwise the
				// batch is rolled back and an exception thrown, which the catch handles. A new id
				// is saved under the current user with the current "yyyy-MM-dd HH:mm:ss" time.
				BiFormat biData = biFormatMapper.getBiFormatById(bi.getGraphId());
				if(biData != null){
					if(biData.getCreateBy().equals(userName)){
						biFormatMapper.updateBiFormat(bi.getGraphId(),bi.getDataFormat(),bi.getLayoutFormat());
					}else{
						session.rollback();
						throw new RuntimeException("导入的图表中，部分非导入者创建，无法导入！！");
					}
				}else{
					biFormatMapper.saveBiFormat(bi.getGraphId(),bi.getGraphName(),bi.getGraphType(),bi.getDataFormat(),bi.getLayoutFormat(),userName,DateUtils.getDate("yyyy-MM-dd HH:mm:ss"));
				}
			}
		}catch(Exception e){
			// On any failure the temp file is removed, the session is rolled back and closed, and
			// only the message is rethrown.
			f.delete();
			session.rollback();
			session.close();
			throw new RuntimeException(e.getMessage());
		}
		// On success the temp file is deleted and the whole batch committed at once.
		f.delete();
		session.commit();
		session.close();
	}

	public List<SysUser> findUserByGraphId(String id) {
		return biFormatMapper.findUserByGraphId(id);
	}
	
	public List<CommonEntity> queryBiListByUser(Map<String, Object> params) {
		return biFormatMapper.queryBiListByUser(params);
	}
	
	public List<CommonEntity> getGraphTreeByShare(){
		// params starts empty and is filled only by ShareService before the query runs.
		Map<String, Object> params = new HashMap<String, Object>();
		ShareService.joinSharePowerToParams(params);
		return biFormatMapper.getGraphTreeByShare(params);
	}
}
