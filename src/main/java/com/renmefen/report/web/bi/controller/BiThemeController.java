/*
 * Serves the theme configuration page, a logo preview, and JSON endpoints that list, read, delete,
 * update and save themes. Each JSON endpoint first validates the request map with
 * Valitation.checkMap and returns an error result if it reports a message. It then fills an input
 * DtoImpl with the params, process type 0, the service name "report/biThemeService" and a method
 * name, and calls krmProcessService.doProcess to fill an output DtoImpl. Delete, update and save
 * return an "__errorMsg" found in the output as an error result, while list and query return the
 * output as is. Update and save also pass the uploaded logo files.
 */
package com.renmefen.report.web.bi.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.report.web.bi.service.BiThemeService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description:报表主题配置
 */
@Controller
@RequestMapping("/report/biTheme")
public class BiThemeController extends BaseController {

	/**
	 * Runs every JSON operation; the controller never calls the theme service directly for these.
	 */
	@Autowired
	private KrmProcessService krmProcessService;

	/**
	 * Used here only for the logo-directory check in the preview.
	 */
	@Autowired
	private BiThemeService biThemeService;

	public static final String BASE_URL = "/report/biTheme";
	/**
	 * Prefix for view names; for example, toConfigTheme resolves to "report/bi/config_theme".
	 */
	public static final String BASE_PATH = "report/bi/";

	/**
	 * The file path comes straight from the request; if isInLogoDir rejects it, the method returns
	 * without writing a body.
	 */
	@RequestMapping(value = "/previewLogo")
	public void getImg2(HttpServletResponse response,String logoPath) {
		File file = new File(logoPath);
		if (!biThemeService.isInLogoDir(file)) {
			return;
		}
		BufferedImage bi = null;
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		try {
			// ImageIO.read returns null for a format it has no reader for; the write below then
			// throws, and the catch swallows the error.
			bi = ImageIO.read(file);
			baos = new ByteArrayOutputStream();
			// 按文件扩展名写出图片
			String suffix = logoPath.substring(logoPath.lastIndexOf(".") + 1);
			// The format name is the text after the last dot, e.g. "logo.png" gives "png"; with no
			// dot, lastIndexOf gives -1, so the whole path becomes the format name.
			ImageIO.write(bi, suffix, baos);
			// The image is encoded fully in memory before anything reaches the response, so an
			// encoding failure writes no partial body.
			byte[] bytes = baos.toByteArray();
			os = response.getOutputStream();
			os.write(bytes);
			os.flush();
		} catch (Exception e) {
			// Failures are only printed; the client gets whatever the response already holds.
			e.printStackTrace();
		} finally {
			// Closes the response stream first; closing the ByteArrayOutputStream frees nothing
			// and is only done for symmetry.
			try {
				if (os != null) {
					os.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 配置主题样式
	 * @return
	 */
	@RequestMapping("/toConfigTheme")
	public String toConfigTheme() {
		return getBasePath() + "config_theme";
	}

	/**
	 * 查询主题列表
	 * @param params
	 * @return
	 */
	@RequestMapping("/queryThemeList")
	@ResponseBody
	public Object queryThemeList(@RequestParam Map<String, Object> params){
		// A null message means the map passed validation; any other message is returned to the
		// caller as the error.
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		// The __csname and __mdname entries name the service and method that doProcess is asked to
		// run; only __mdname differs between these endpoints.
		in.put("__processType",0);
		in.put("__csname","report/biThemeService");
		in.put("__mdname","queryThemeList");
		krmProcessService.doProcess(in, out);
		// No "__errorMsg" check here, so a failure reported in the output still comes back through
		// dtoResult.
		return Result.dtoResult(out);
	}

	/**
	 * 查询主题
	 * @param params
	 * @return
	 */
	@RequestMapping("/queryTheme")
	@ResponseBody
	public Object queryTheme(@RequestParam Map<String, Object> params){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("__processType",0);
		in.put("__csname","report/biThemeService");
		in.put("__mdname","queryTheme");
		krmProcessService.doProcess(in, out);
		return Result.dtoResult(out);
	}

	/**
	 * 删除主题
	 * @param params
	 * @return
	 */
	@RequestMapping("/delTheme")
	@ResponseBody
	public Object delTheme(@RequestParam Map<String, Object> params){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("__processType",0);
		in.put("__csname","report/biThemeService");
		in.put("__mdname","delTheme");
		krmProcessService.doProcess(in, out);
		// Turns a service-side error placed in the output DTO into an error result instead of a
		// normal DTO result.
		if (out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}

	/**
	 * 更新主题
	 * @param params
	 * @param logo
	 * @return
	 */
	@RequestMapping("/updateTheme")
	@ResponseBody
	public Object updateTheme(@RequestParam Map<String, Object> params, List<MultipartFile> logo){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		// The uploaded files are passed to the service unchanged; storing them is left to the
		// service.
		in.put("logo", logo);
		in.put("__processType",0);
		in.put("__csname","report/biThemeService");
		in.put("__mdname","updateTheme");
		krmProcessService.doProcess(in, out);
		if (out.get("__errorMsg") != null){
			return Result.errorResult(out.get("__errorMsg").toString(), null);
		}
		return Result.dtoResult(out);
	}

	/**
	 * 保存主题
	 * @param params
	 * @param logo
	 * @return
	 */
	@RequestMapping("/saveTheme")
	@ResponseBody
	public Object saveTheme(@RequestParam Map<String, Object> params, List<MultipartFile> logo){
		String resultMsg = Valitation.checkMap(params);
		if (resultMsg != null){
			return Result.errorResult(resultMsg,null);
		}
		DtoImpl in = new DtoImpl();
		DtoImpl out = new DtoImpl();
		in.put("params", params);
		in.put("logo", logo);
		in.put("__processType",0);
		in.put("__csname","report/biThemeService");
		in.put("__mdname","saveTheme");
		krmProcessService.doProcess(in, out);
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
	 * Supplies the view prefix used by toConfigTheme.
	 */
	@Override
	protected String getBasePath() {
		return BASE_PATH;
	}


}
