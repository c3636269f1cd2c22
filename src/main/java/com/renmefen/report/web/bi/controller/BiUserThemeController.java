/*
 * Handles a user's own theme through the "report/biUserThemeService" service. Each handler uses
 * the same pattern: it fills an input DtoImpl with process type 0, the service name and a method
 * name, and calls krmProcessService.doProcess. toTheme renders a graph page inside the user's
 * theme: it gives queryUserTheme the real path of desc.json, adds an iframe URL to the resulting
 * map and picks the view from the map's "url" entry. getLogoImg lets the service write the logo
 * straight into the response. The JSON endpoints query, update and add user themes, and validate
 * their params first.
 */
package com.renmefen.report.web.bi.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description:用户主题配置
 */
@Controller
@RequestMapping("/report/biUserTheme")
public class BiUserThemeController extends BaseController {

	public static final String BASE_URL = "/report/biUserTheme";
	/**
	 * Used to build the iframe URL for the graph page, not a view name for this controller's own
	 * pages.
	 */
	private static final String BASE_PATH = "report/bi/graph/";

	@Autowired
	private KrmProcessService krmProcessService;

	/**
	 * 跳转到主题下
	 * @param request
	 * @return
	 */
	@RequestMapping("/toTheme/{action}/{graphId}")
	public String toTheme(Model model, HttpServletRequest request, @PathVariable String action, @PathVariable String graphId) {
		// getRealPath returns null when the container cannot map the resource to a file on disk;
		// the result is passed to the service as is.
		String path = request.getSession().getServletContext().getRealPath("/WEB-INF/views/biTheme/desc.json");
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("path", path);
		in.put("__processType", 0);
		in.put("__csname", "report/biUserThemeService");
		in.put("__mdname", "queryUserTheme");
		krmProcessService.doProcess(in, out);

		// The whole output map becomes the model attribute, so every entry the service puts in it
		// is visible to the view.
		Map<String, Object> map = out.getMap();

		// For example, action "edit" and graphId "42" give "report/bi/graph/edit/42".
		map.put("iframeInitUrl", getBasePath() + action + "/" + graphId);
		model.addAttribute("themeMap", map);
		// The output must contain "url", or toString throws; for example, "dark" selects the view
		// "report/bi/theme/dark".
		return "report/bi/theme/"+map.get("url").toString();
	}

	/**
	 * Writes nothing itself; the response object goes into the DTO so the service can stream the
	 * logo into it.
	 */
	@RequestMapping("/getLogoImg")
	public void getLogoImg(HttpServletResponse response, HttpServletRequest request){
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("__processType", 0);
		in.put("__csname", "report/biUserThemeService");
		in.put("__mdname", "getLogoImg");
		// Hands the live response to the service, so the service must finish writing before this
		// method returns.
		in.put("response", response);
		krmProcessService.doProcess(in, out);
	}

	/**
	 * 查询用户主题
	 * @param params
	 * @return
	 */
	@RequestMapping("/queryUserTheme")
	@ResponseBody
	public Object queryUserTheme(@RequestParam Map<String, Object> params){
		// A non-null message means validation failed, and doProcess is never called.
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("__processType",0);
		in.put("__csname","report/biUserThemeService");
		in.put("__mdname","queryUserTheme");
		krmProcessService.doProcess(in, out);
		// Unlike update and add, this endpoint does not check "__errorMsg" before returning.
		return Result.dtoResult(out);
	}

	/**
	 * 更新用户主题
	 * @param params
	 * @return
	 */
	@RequestMapping("/updateUserTheme")
	@ResponseBody
	public Object updateUserTheme(@RequestParam Map<String, Object> params){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("__processType",0);
		in.put("__csname","report/biUserThemeService");
		in.put("__mdname","updateUserTheme");
		krmProcessService.doProcess(in, out);
		// Converts a service-reported error into an error result so the client does not receive a
		// normal-looking DTO.
		if (out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}

	/**
	 * 保存主题到用户
	 * @param params
	 * @return
	 */
	@RequestMapping("/addUserTheme")
	@ResponseBody
	public Object addUserTheme(@RequestParam Map<String, Object> params){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("__processType",0);
		in.put("__csname","report/biUserThemeService");
		in.put("__mdname","addUserTheme");
		krmProcessService.doProcess(in, out);
		// Same error mapping as in the update endpoint.
		if (out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}

	/**
	 * Supplies the URL base that BaseController asks for.
	 */
	@Override
	protected String getBaseUrl() {
		return BASE_URL;
	}

	/**
	 * Supplies the prefix for the iframe URL built in toTheme.
	 */
	@Override
	protected String getBasePath() {
		return BASE_PATH;
	}
}
