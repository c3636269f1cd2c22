/*
 * Base for Spring MVC controllers: a per-class logger, abstract hooks for the base URL and view
 * path, and an optional permission prefix checked through the "portalServiceImpl" bean. Its
 * @ModelAttribute method puts the request parameters into the model as "params", which Spring runs
 * before each handler method of the subclass.
 */
package com.renmefen.common.base;

import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;

/**
 * 控制器基类：日志、视图路径，以及请求参数Map("params")
 */
public abstract class BaseController {

	/**
	 * getClass() names the logger after the concrete subclass.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/** 请求映射的基础路径 */
	protected abstract String getBaseUrl();

	/** 视图所在的基础目录 */
	protected abstract String getBasePath();

	/** 权限前缀，未设置时为null */
	protected String getBasePermission() {
		return null;
	}

	/**
	 * 当前用户须有权限 权限前缀:perm(没有前缀时为 perm)，否则抛出异常
	 */
	protected void checkPermission(String perm) {
		// For example, prefix "report" and perm "edit" check "report:edit".
		String permission = getBasePermission() == null ? perm : getBasePermission() + ":" + perm;
		if (!SpringContextHolder.<PortalService>getBean("portalServiceImpl").isPermitted(permission)) {
			throw new IllegalStateException("没有权限：" + permission);
		}
	}

	/**
	 * 把请求参数整理为Map，供处理方法以 @ModelAttribute("params") 取用。
	 * 单值参数为String，多值参数为String[]。
	 */
	@ModelAttribute("params")
	public Map<String, Object> params(HttpServletRequest request) {
		Map<String, Object> params = new LinkedHashMap<>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String[] values = entry.getValue();
			// A single value is unwrapped to a String; repeated parameters stay as the String
			// array.
			params.put(entry.getKey(), values.length == 1 ? values[0] : values);
		}
		return params;
	}
}
