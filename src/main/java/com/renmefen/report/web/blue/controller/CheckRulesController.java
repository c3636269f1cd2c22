/*
 * Backs the validation-rule page. It lists the reports the user may see and queries validation
 * formulas through the generic process dispatcher. It also flips a formula between enabled and
 * disabled. Request maps are checked by Valitation before any dispatch, and each list query adds
 * the share-permission filter before it runs.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.model.ValidateFormula;
import com.renmefen.report.web.validate.service.ValidateFormulaService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 批量校验规则
 */
@Controller
@RequestMapping(value = "/report/checkRules")
public class CheckRulesController extends BaseController {

    /**
     * Returned by getBaseUrl. The request mapping of this class is /report/checkRules, not this
     * value.
     */
    public final static String BASE_URL = "/report/batchCheck";
    /**
     * Prefix for every view name this controller returns.
     */
    public final static String BASE_PATH = "report/blue/";

    @Autowired
    private ShareService shareService;

    @Autowired
    private ReportService reportService;

    @Autowired
    private KrmProcessService krmProcessService;
    
    @Autowired
    private ValidateFormulaService validateFormulaService;
    
    /**
     * 查询报表列表
     * @return
     */
    @RequestMapping(value = "/queryReportList")
    @ResponseBody
    public java.lang.Object queryReportList() {
    	// isPage false returns all matching reports with no paging.
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("isPage", false);
    	// Must run before the query so the share-permission conditions are in the map.
    	ShareService.joinSharePowerToParams(params);
    	List<CommonEntity> list = reportService.queryPageInfo(params).getList();
    	return Result.successResult(list);
    }
    
    /**
     * 查询校验公式列表
     * @param params
     * @return
     */
    @RequestMapping(value = "/queryCheckRulesList")
    @ResponseBody
    public java.lang.Object queryCheckRulesList(@RequestParam Map<String, Object> params) {
        // A non-null message means the map failed validation; it is returned as the error with no
        // data.
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg, null);
        }
        // in names the target: __csname is the service, __mdname the method, params its argument
        // and __processType 0 the mode. The dispatcher writes its result into out.
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/validateFormulaService");
        in.put("__mdname", "queryValidateFormulaList");
        krmProcessService.doProcess(in, out);
        // Builds the response from whatever the dispatched method put into out.
        return Result.dtoResult(out);
    }
    

    /**
     * 调整到质检规则页面
     * @return
     */
    @RequestMapping(value = "/toCheckRules")
    public String toCheckRules(Model model) {
    	Map<String,Object>  params = new HashMap<String,Object>();
    	params.put("isPage", false);
    	ShareService.joinSharePowerToParams(params);
    	List<CommonEntity> list = reportService.queryPageInfo(params).getList();
    	model.addAttribute("reportList", list);
        // Resolves to the view report/blue/check/check_rules.
        return getBasePath()+ "check/check_rules";
    }
    
    @ResponseBody
    @RequestMapping(value = "/updateStatus/{pkid}/{status}")
	public Result updateStatus(@PathVariable String pkid, @PathVariable String status) {
		ValidateFormula formula = new ValidateFormula();
		// Flips the status: "1" becomes "0", and any other value, such as "0", becomes "1".
		formula.setStatus(status.equals("1")?"0":"1");
		formula.setPkid(pkid);
		int updateValidateFormulat = validateFormulaService.updateValidateFormulat(formula);
		// Success only if at least one formula row with this pkid was updated.
		return  updateValidateFormulat > 0 ? Result.successResult() : Result.errorResult();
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
