/*
 * Saves, updates and reads the current user's BI theme, and streams that theme's logo image. Each
 * method takes the user id from the portal service's "userName" value, not from the request. Saves
 * and updates report a zero row count through "__errorMsg" in out instead of throwing. The theme
 * query falls back to the first "theme" dictionary entry when the user has none. The logo is
 * served only if BiThemeService accepts its path as inside the logo directory.
 */
package com.renmefen.report.web.bi.service;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.bi.mapper.BiUserThemeMapper;
import com.renmefen.report.web.bi.model.BiTheme;
import com.renmefen.report.web.bi.model.BiUserTheme;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 概述：用户主题服务类
 */
@Service("report/biUserThemeService")
public class BiUserThemeService extends ServiceMybatis<BiUserTheme> {

	@Autowired
	private BiUserThemeMapper biUserThemeMapper;
	
	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private BiThemeService biThemeService;
	
	/**************************************************************
	 * 方法名: addUserTheme
	 * 概述: 新增用户主题
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public void addUserTheme(Dto in, DtoImpl out) throws Exception{
		// The request's "params" map is changed in place, and any userId the client sent is
		// overwritten with the portal user name.
		Map<Object, Object> params = in.getMap("params");
		String userName = (String) ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("userId", userName);
		// A zero count means no row was inserted, so the failure is reported to the caller through
		// out and no exception is thrown.
		if(biUserThemeMapper.addUserTheme(params) == 0){
			out.put("__errorMsg", "保存主题失败");
		}
	}

	
	/**************************************************************
	 * 方法名: updateUserTheme
	 * 概述: 修改用户主题
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public void updateUserTheme(Dto in, DtoImpl out) throws Exception{
		Map<Object, Object> params = in.getMap("params");
		String userName = (String) ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("userId", userName);
		// A zero update count is reported the same way as in addUserTheme.
		if(biUserThemeMapper.updateUserTheme(params) == 0){
			out.put("__errorMsg", "修改主题失败");
		}
	}
	

	/**************************************************************
	 * 方法名: queryUserTheme
	 * 概述: 查询用户主题
	 * 参数:
	 * 返回:
	*****************************************************************
	 */
	public void queryUserTheme(Dto in, DtoImpl out) throws Exception{
		// A new map is used here, so the lookup key is only the portal user's id.
		Map<Object, Object> params = new HashMap<>();
		String userName = (String) ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("userId", userName);
		BiTheme biTheme = biUserThemeMapper.getUserTheme(params);
		Map<String, Object> map = new HashMap<>();
		String themeUrl = "";
		// Both branches fill userTheme, themeName and url, so callers always get themeName and
		// url.
		if(biTheme!=null){
			map.put("userTheme", biTheme);
			map.put("themeName", biTheme.getTheme());
			themeUrl = biTheme.getThemeUrl();
			map.put("url", themeUrl);
		}else{
			// The fallback takes the name from dicname and the url from dicvalue of the first
			// entry; userTheme stays null here, and an empty list makes get(0) throw.
			List<DictionaryEntity> dicList = dictionaryService.getDictionarysByType("theme");
			map.put("userTheme", biTheme);
			map.put("themeName", dicList.get(0).getDicname());
			themeUrl = dicList.get(0).getDicvalue();
			map.put("url", themeUrl);
		}
		out.put(map);
	}
	
	
	/**************************************************************
	 * 方法名: getLogoImg
	 * 概述: 获取logo图片
	 * 参数: in:   response
	 *     out
	 * 返回:
	*****************************************************************
	 */
	public void getLogoImg(Dto in, DtoImpl out) throws Exception{
		// The caller must put the servlet response under "response"; the image is written straight
		// to it and out is left unused.
		HttpServletResponse response = (HttpServletResponse) in.get("response");  
		Map<Object, Object> params = new HashMap<>();
		String userName = (String) ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
		params.put("userId", userName);
		BiTheme biTheme = biUserThemeMapper.getUserTheme(params);
		// With no stored theme, nothing is written to the response.
		if(biTheme!=null){
			String themeJson = biTheme.getThemeJson();
			JSONObject jsonObject = JSONObject.parseObject(themeJson);
			// themeJson must hold a "logoPath" array; only its first element is used.
			File picFile = new File(jsonObject.getJSONArray("logoPath").getString(0));//主题中的logo图片路径(数组，取第一个)
			// A path outside the logo directory ends the call without writing anything.
			if (!biThemeService.isInLogoDir(picFile)) {
				return;
			}
			// The extension is everything after the first dot: "logo.png" gives "png", but
			// "logo.min.png" gives "min.png", which matches no branch, so no content type is set.
			String ext = picFile.getName().substring(picFile.getName().indexOf(".") + 1);
	        if(ext.equals("jpg")){  
	            response.setContentType("image/jpeg");  
	        } else if(ext.equals("JPG")){  
	            response.setContentType("image/jpeg");  
	        } else if(ext.equals("png")){  
	            response.setContentType("image/png");  
	        } else if(ext.equals("PNG")){  
	            response.setContentType("image/png");  
	        }
	        // The file is copied in chunks of up to 1024 bytes until read returns -1.
	        InputStream inst=new FileInputStream(picFile);
	        OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());
	        int n=0;
	        byte[] buff = new byte[1024];
	        while((n=inst.read(buff))!=-1){
	            outputStream.write(buff, 0, n);
	        }
	        // The buffered stream is flushed before closing so its last bytes reach the client.
	        outputStream.flush();
	        outputStream.close();
	        inst.close();
		}
	}
	
}
