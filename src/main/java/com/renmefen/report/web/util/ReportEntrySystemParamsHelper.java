/*
 * Adds system values taken from the current HTTP request to a ReportEntry's params, and sets the
 * entry's lock to the current user's role names. The request comes from Spring's
 * RequestContextHolder, so setSystemParams(entry) needs a request bound to the calling thread.
 * Both overloads create the params map when it is null before writing to it.
 */
package com.renmefen.report.web.util;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.report.model.json.ReportEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 系统参数设置
 *
 */
public class ReportEntrySystemParamsHelper
{
    public static void setSystemParams(ReportEntry entry)
    {
        // If no request is bound to this thread, getRequestAttributes returns null and this line
        // throws.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        Map<String, String> reportParams = entry.getParams();
        if(reportParams == null){
        	reportParams = new HashMap<String, String>();
        	entry.setParams(reportParams);
        }
        reportParams.put("serverHost", getServerHost(request));
        // The watermark URL is the server host with the fixed path
        // /report/design/report/getWatermark appended.
        reportParams.put("watermarkImgUrl", getServerHost(request)+"/report/design/report/getWatermark");
        
        PortalService ps = (PortalService)SpringContextHolder.getBean("portalServiceImpl");		
		List<Map<String,String>> findCurUserRoleList = new ArrayList();
		String[] roles = ps.getRoles(ps.getPortalInfo("userName"));
		for (String role : roles) {
			// Each role string must hold at least an id and a name separated by commas; a role
			// with fewer parts throws here.
			String[] roleInfo = role.split(",");
			Map<String,String> roleMap = new HashMap();
			roleMap.put("id", roleInfo[0]);
			roleMap.put("name", roleInfo[1]);
			findCurUserRoleList.add(roleMap);
		}
		
        String[] result = new String[findCurUserRoleList==null?0:findCurUserRoleList.size()];
        for (int i = 0; i < result.length; i++) {
        	result[i] = findCurUserRoleList.get(i).get("name");
        }
        // The lock is replaced only when the user has at least one role; with none, the entry
        // keeps its existing lock.
        if(result != null && result.length > 0){
            entry.setLock(result);
        }
    }
    
    public static String getServerHost(HttpServletRequest request){
    	 String scheme = request.getScheme();
         String serverName = request.getServerName();
         int serverPort = request.getServerPort();
         String contextPath = request.getServletContext().getContextPath();
         // The port is always written out, even the scheme's default, followed by the context
         // path.
         String serverHost = scheme + "://" + serverName + ":" + serverPort + contextPath;
         return serverHost;
    }
    
    /**
     * Sets a single key, overwriting any value already stored under it.
     */
    public static void setSystemParams(ReportEntry entry,String key,String value){
    	Map<String, String> params = entry.getParams();
        if(params == null){
        	params = new HashMap<String, String>();
        	entry.setParams(params);
        }
        params.put(key, value);
    }

}
