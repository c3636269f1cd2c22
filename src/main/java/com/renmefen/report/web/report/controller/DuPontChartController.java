/*
 * Serves the DuPont chart page and two JSON endpoints for it. Each endpoint checks its request
 * parameters and copies them into an input DtoImpl, together with routing keys that name a service
 * path and a method. It then hands that DtoImpl to KrmProcessService, which fills an output
 * DtoImpl that Result.dtoResult wraps as the response. getData forwards the formula, organ and
 * date, while reCalc forwards a DuPont object parsed from the JSON text in the data parameter.
 */
package com.renmefen.report.web.report.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.report.web.report.model.dupont.DuPont;
import com.renmefen.report.web.report.service.DuPontChartService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("report/dupont")
@Controller
public class DuPontChartController extends BaseController {

    /**
     * Returned by getBaseUrl, the URL prefix that BaseController works with.
     */
    public static final String BASE_URL = "report/dupont";
    /**
     * Ends in a slash so that appending a view name, as dataMake does with "dupont", gives
     * "report/dupont/dupont".
     */
    private static final String BASE_PATH = "report/dupont/";

    @Resource
    DuPontChartService duPontChartService;
    @Resource
    private KrmProcessService krmProcessService;

    /**
     * Binds formula, organ and date as model attributes so the rendered view can read them; the
     * method itself only picks the view.
     */
    @RequestMapping
    public String dataMake(Model model, @ModelAttribute("formula") String formula, @ModelAttribute("organ") String organ,
                           @ModelAttribute("date") String date) {
        return getBasePath() + "dupont";
    }

    /**
     * 获取公式衔接主要数据
     *
     * @param params
     * @param model
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getData", method = RequestMethod.POST)
    @ResponseBody
    public Object getData(@RequestParam Map<String, Object> params, Model model) throws Exception {
        // 参数校验
        String valitResult = Valitation.valit(new Object[][]{
                {"null", params.get("formula"), "", "公式不能为null"},
                {"null", params.get("organId"), "", "机构编号不能为null"},
                {"null", params.get("reportDate"), "", "日期不能为null"},});
        // Valitation returns an empty string when every check passes; otherwise its message goes
        // back as an error result and nothing is sent to the process service.
        if (!valitResult.equals("")) {
            return Result.errorResult(valitResult);
        }
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();

        // Keys with a double underscore prefix carry routing values, here the service path and the
        // method name getData, beside the business parameters in the same map.
        in.put("__processType", 0);
        in.put("__csname", "report/duPontChartService");
        in.put("__mdname", "getData");
        in.put("formula", params.get("formula"));
        in.put("organId", params.get("organId"));
        // Hyphens are removed, so a date sent as YYYY-MM-DD reaches the service as YYYYMMDD.
        in.put("reportDate", params.get("reportDate").toString().replace("-", ""));
        // doProcess writes its results into out, which is why out is created empty before the call
        // and returned after it.
        krmProcessService.doProcess(in, out);
        return Result.dtoResult(out);
    }

    /**
     * 重算，公式衔接使用
     *
     * @param params
     * @param model
     * @throws Exception
     */
    @RequestMapping(value = "/reCalc", method = RequestMethod.POST)
    @ResponseBody
    public Object reCalc(@RequestParam Map<String, Object> params, Model model) throws Exception {

        // 参数校验
        String valitResult = Valitation.valit(new Object[][]{
                {"null", params.get("organId"), "", "机构编号不能为null"},
                {"null", params.get("reportDate"), "", "日期不能为null"},});
        // Only organId and reportDate are checked here; unlike getData, formula is not required.
        if (!valitResult.equals("")) {
            return Result.errorResult(valitResult);
        }

        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();

        in.put("__processType", 0);
        in.put("__csname", "report/duPontChartService");
        in.put("__mdname", "reCalc");


        // Gson turns the JSON text of the data parameter into a DuPont object, which goes to the
        // service as pdpObj.
        Gson gson = new GsonBuilder().create();
        in.put("pdpObj", gson.fromJson(params.get("data").toString(), DuPont.class));
        in.put("organId", params.get("organId"));
        // The date is passed exactly as sent, with no hyphen stripping as in getData.
        in.put("reportDate", params.get("reportDate"));
        krmProcessService.doProcess(in, out);
        return Result.dtoResult(out);

    }

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }
}
