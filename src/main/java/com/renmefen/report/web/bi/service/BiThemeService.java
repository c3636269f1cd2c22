/*
 * Manages BI themes and their logo image files: paged listing, lookup, create, update and delete.
 * Save and update first validate each uploaded logo with checkUpLoadFile, which collects generated
 * names under "upLoadFileName" in out. Those names are prefixed with navLogoPath and written into
 * the themeJson logoPath array before the mapper call, and upLoad writes the files only after the
 * row is stored. Delete reads stored logo paths before removing rows, then deletes only files that
 * isInLogoDir places under the logo directory. Failures are reported through "__errorMsg" in out;
 * upload errors are rethrown as RuntimeException so the transaction rolls back.
 */
package com.renmefen.report.web.bi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.bi.mapper.BiThemeMapper;
import com.renmefen.report.web.bi.mapper.BiUserThemeMapper;
import com.renmefen.report.web.bi.model.BiTheme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 概述：主题管理服务类
 */
@Service("report/biThemeService")
public class BiThemeService extends ServiceMybatis<BiTheme> {

	@Autowired
	private BiThemeMapper biThemeMapper;
	
	@Autowired
	private BiUserThemeMapper biUserThemeMapper;
	
	/**
	 * Directory that new logos are written to, and the only directory delLogo will delete from.
	 */
	@Value("${report.navLogoPath}")
	private String navLogoPath;
	
	/**
	 * Parsed with Long.parseLong on every check, so it must be a plain byte count.
	 */
	@Value("${report.logoMaxSize}")
	private String logoMaxSize;
	
	/**
	 * Comma-separated allowed extensions, matched exactly and case-sensitively against the
	 * upload's extension.
	 */
	@Value("${report.logoType}")
	private String logoType;
	
	/**************************************************************
	 * 方法名: queryThemeList
	 * 概述: 查询主题列表
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public void queryThemeList(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		// The current user's organ id becomes the createdBy filter, so the list holds only that
		// organ's themes.
		String organId = (String) ps.getPortalInfo("userOrgan");
		params.put("createdBy", organId);
		// PageHelper pages the next query, so this must come directly before getThemeList.
		PageHelper.startPage(params);
		out.put("pageInfo", new PageInfo<BiTheme>(biThemeMapper.getThemeList(params)));
	}
	
	
	/**************************************************************
	 * 方法名: queryTheme
	 * 概述: 查询主题
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public void queryTheme(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		out.put("biTheme", biThemeMapper.getTheme(params));
	}
	
	
	/**************************************************************
	 * 方法名: delTheme
	 * 概述: 删除主题
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	@Transactional(value="report_transactionManager", propagation=Propagation.REQUIRED)
	public void delTheme(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		// Ids arrive comma-joined, e.g. "a,b" becomes ["a","b"], and the mapper receives them as
		// btIdArr.
		String[] btIdArr = params.get("btId").toString().split(",");
		params.put("btIdArr", btIdArr);
		List<String> logoPath = new ArrayList<>();
		// Paths are read from the theme rows, so this must happen before the rows are deleted.
		for (String btId : btIdArr) {
			logoPath.add(storedLogoPath(btId));
		}
		int l = biUserThemeMapper.delUserTheme(params);
		int i = biThemeMapper.delTheme(params);
		// Files are removed only when at least one of the two deletes affected a row.
		if(i==0&&l==0){
			out.put("__errorMsg", "删除主题失败");
		}else{
			delLogo(String.join(",", logoPath));
		}
	}
	
	//主题已保存的logo图片路径，逗号分隔
	private String storedLogoPath(Object btId) {
		Map<Object, Object> params = new HashMap<>();
		params.put("btId", btId);
		BiTheme biTheme = biThemeMapper.getTheme(params);
		// A missing theme yields null; otherwise logoPath is expected to be a JSON array of path
		// strings.
		Object logoPath = biTheme == null ? null : getMap(biTheme.getThemeJson()).get("logoPath");
		// For example ["/logo/a.png","/logo/b.png"] becomes "/logo/a.png,/logo/b.png"; no logoPath
		// gives an empty string.
		return logoPath == null ? "" : String.join(",", JSON.parseArray(logoPath.toString(), String.class));
	}

	//删除logo图片
	public void delLogo(Object obj){
		if(obj!=null){
			String[] logoPath = obj.toString().split(",");
			File file = null;
			for (int i = 0;i<logoPath.length;i++) {
				file = new File(logoPath[i]);
				// Paths outside navLogoPath are skipped rather than deleted.
				if (isInLogoDir(file)) {
					file.delete();
				}
			}
		}
		
	}
	
	//判断文件是否位于logo目录下
	public boolean isInLogoDir(File file){
		try {
			File base = new File(navLogoPath).getCanonicalFile();
			File target = file.getCanonicalFile();
			// Excluding equality keeps the directory itself from being deleted. Path.startsWith
			// compares whole name elements, so "/logo2/x" is not inside "/logo".
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}
	
	
	/**************************************************************
	 * 方法名: updateTheme
	 * 概述: 修改主题 
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	@Transactional(value="report_transactionManager", propagation=Propagation.REQUIRED)
	public void updateTheme(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		List<MultipartFile> multipartFileList = (List<MultipartFile>) in.get("logo");
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String organId = (String) ps.getPortalInfo("userOrgan");
		List<String> upLoadFileNameList = new ArrayList<>();
		List<String> tempList = null;
		boolean bool = true;
		// Each non-empty file is validated and adds a generated name. Each empty slot adds "",
		// keeping upLoadFileName index-aligned with the file list.
		for(MultipartFile multipartFile:multipartFileList){
			if(!multipartFile.isEmpty()){
				bool = checkUpLoadFile(multipartFile, out, navLogoPath, organId);
				// checkUpLoadFile has already set the error message, so this returns without
				// saving.
				if(!bool){
					return;
				} 
			}else{
				tempList = (List<String>) out.get("upLoadFileName");
				if(tempList==null){
					tempList = new ArrayList<>();
				}
				tempList.add("");
				out.put("upLoadFileName", tempList);
			}
		}
		if(bool){
			// Old paths are captured before the update so upLoad can delete replaced files
			// afterwards.
			Object logoPath = storedLogoPath(params.get("btId"));
			params.remove("logoPath");
			upLoadFileNameList = (List<String>) out.get("upLoadFileName");
			//修改主题，处理themeJson的logoPath
			Map<String, Object> map = getMap(params.get("themeJson").toString());
			if(upLoadFileNameList!=null&&upLoadFileNameList.size()>0){
				List<String> strList = JSON.parseArray(map.get("logoPath").toString(), String.class);
				for(int i = 0; i < upLoadFileNameList.size();i++){
					// Only slots with a new upload overwrite the submitted path. For uploads ["",
					// "o_1.png"], only strList[1] becomes navLogoPath + "/o_1.png". The submitted
					// array needs at least as many entries as there are files.
					if(!upLoadFileNameList.get(i).equals("")){
						strList.set(i, navLogoPath + "/" + upLoadFileNameList.get(i));
						// The full path is kept so upLoad can write the file at that exact
						// location.
						upLoadFileNameList.set(i, navLogoPath + "/" + upLoadFileNameList.get(i));
					}
				}
				map.put("logoPath", strList);
				params.put("themeJson", JSON.toJSONString(map));
			}
			
			params.put("modifiedBy", organId);
			if(biThemeMapper.updateTheme(params) == 0){
				out.put("__errorMsg", "修改主题失败");
				return;
			}else{
				try {
					// Old paths are split in the same order as the uploads, so index i's old file
					// is deleted before its replacement is written.
					upLoad(multipartFileList, upLoadFileNameList, logoPath.toString().split(","));
				} catch (Exception e) {
					out.put("__errorMsg", "修改logo失败");
					// Rethrowing unchecked makes the report transaction roll back the row update.
					throw new RuntimeException(e);
				}
			}
		}else{
			out.put("__errorMsg", "上传logo失败");
		}
	}
	
	
	/**************************************************************
	 * 方法名: saveTheme
	 * 概述: 保存主题 
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	@Transactional(value="report_transactionManager", propagation=Propagation.REQUIRED)
	public void saveTheme(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		List<MultipartFile> multipartFileList = (List<MultipartFile>) in.get("logo");
		PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
		String organId = (String) ps.getPortalInfo("userOrgan");
		params.put("btId", generateId());
		List<String> upLoadFileNameList = new ArrayList<>();
		// bool starts false, so an empty file list also falls through to the error branch.
		boolean bool = false;
		for(MultipartFile multipartFile:multipartFileList){
			if(!multipartFile.isEmpty()){
				bool = checkUpLoadFile(multipartFile, out, navLogoPath, organId);
				if(!bool){
					return;
				} 
			}else{
				// Creating a theme requires every slot to carry a file; any empty slot aborts it.
				bool = false;
				break;
			}
		}
		if(bool){
			upLoadFileNameList = (List<String>) out.get("upLoadFileName");
			//更新logo图片路径，保存到themeJson
			Map<String, Object> map = getMap(params.get("themeJson").toString());
			for(int i = 0; i < upLoadFileNameList.size();i++){
				upLoadFileNameList.set(i, navLogoPath + "/" + upLoadFileNameList.get(i));
			}
			// The client's logoPath is replaced entirely by the full paths of the generated files.
			map.put("logoPath", upLoadFileNameList);
			params.put("themeJson", JSON.toJSONString(map));
			params.put("createdBy", organId);
			if(biThemeMapper.saveTheme(params) == 0){
				out.put("__errorMsg", "保存主题失败");
				return;
			}
			try {
				// A null strArr means there are no previous files to delete.
				upLoad(multipartFileList, upLoadFileNameList, null);
			} catch (Exception e) {
				out.put("__errorMsg", "上传logo失败");
				throw new RuntimeException(e);
			}
		}else{
			out.put("__errorMsg", "上传logo失败");
		} 
	}
	
	
	//json转map
	public Map<String, Object> getMap(String json) {
    	// Parses into a generic map so the other themeJson fields survive re-serialization.
    	Map<String, Object> map = JSON.parseObject(json,  
                new TypeReference<Map<String, Object>>(){},  
                new Feature[0]); 
    	return map;
	}
	
	
	//上传logo
	public void upLoad(List<MultipartFile> multipartFileList,List<String> list, String[] strArr) throws Exception {
		File file = null;
		for(int i = 0; i<multipartFileList.size(); i++){
			try {
				// Empty parts are skipped, which is why callers keep the name list index-aligned
				// with the files.
				if(!multipartFileList.get(i).isEmpty()){ //未上传的文件不进行上传操作
					if(strArr != null){
						// For every non-empty index, strArr must have an entry at i.
						delLogo(strArr[i]);
					}
					file = new File(list.get(i).toString());
					multipartFileList.get(i).transferTo(file);
				}
			} catch (IllegalStateException | IOException e) {
				// IO and state failures surface as one generic checked exception.
				throw new Exception("上传文件失败");
			}
		}
	}
	
	
	/**************************************************************
	 * 方法名: checkUpLoadFile
	 * 概述: 上传文件之前的检查 
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public boolean checkUpLoadFile(MultipartFile multipartFile, DtoImpl out, String upLoadPath, String fileName){
		//校验文件类型
		String suffix = FilenameUtils.getExtension(multipartFile.getOriginalFilename());
		// Exact string matching means "PNG" fails when only "png" is configured.
		List<String> type = Arrays.asList(logoType.split(","));
		if (type.contains(suffix)) {
			//校验文件大小
			if (multipartFile.getSize()>Long.parseLong(logoMaxSize)){
				out.put("__errorMsg", "文件大小限制在1M之内");
				return false;				
			}else{
				//判断文件上传位置路径
				File file = new File(upLoadPath);
				// The target directory is created on demand; if that fails, the upload is
				// rejected.
				if (!file.exists()) {
					if (file.mkdirs()) {
					} else {
						out.put("__errorMsg", "创建目录失败");
						return false;
					}
				}
				
				//生成不重名的文件名
				List<Object> list = out.getList("upLoadFileName");
				if (list == null) {
					list = new ArrayList<Object>();
				}
				// The name is fileName + "_" + the current millis + a random number in
				// 1000000–9999999 + "." + the suffix, e.g. "o1_" + millis + "4821937.png". Because
				// the random part always has 7 digits, a name collision needs the same millisecond
				// and the same random draw.
				list.add(fileName + "_" + System.currentTimeMillis()
						+ RandomUtils.nextInt(1000000, 10000000) + "." + suffix);
				// Names accumulate across calls in the same out, one per validated file, in file
				// order.
				out.put("upLoadFileName", list);
				return true;
			}
		} else {
			out.put("__errorMsg", "不支持" + suffix + "文件格式上传");
			return false;
		}
	}
	

}
