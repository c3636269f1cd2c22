/*
 * Registers every function definition from the function service in the static FunctionEngine when
 * the web application starts. The Spring root context is read from the servlet context and the
 * superclass is not called, so that context must already exist; otherwise getWebApplicationContext
 * returns null.
 */
package com.renmefen.report.web.listener;

import com.ec.report.core.engine.fun.FunctionEngine;
import com.renmefen.report.web.dsmanager.service.FunctionService;

import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 系统启动时加载函数到函数引擎
 */
public class SysInitListener extends ContextLoaderListener {
	protected Logger logger = LoggerFactory.getLogger(SysInitListener.class);
	private FunctionService functionService;
	
	public SysInitListener(){
	}
	
	public void contextInitialized(ServletContextEvent sce) {
		WebApplicationContext springContext = WebApplicationContextUtils.getWebApplicationContext(sce.getServletContext());
		functionService = (FunctionService) springContext.getBean("report/functionService");
		Map<String, String> funcMap = functionService.getAllFuncMap();
		for (Map.Entry<String, String> entry : funcMap.entrySet()) {
			 try{
				 // Each definition is put on its own, so a failure is logged with its key and the
				 // rest still load; the final info message is logged either way.
				 FunctionEngine.put(entry.getValue());
		     }catch(Exception e){
		    	 logger.error("function "+entry.getKey()+" load error! "+e.getMessage());
		     }
		}
		logger.info("function load success!");
	  }

	public void contextDestroyed(ServletContextEvent sce) {}
}
