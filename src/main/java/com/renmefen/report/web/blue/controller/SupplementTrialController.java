/*
 * Backs the supplement-approval page. The page action puts the current user's organ id and name
 * into the model. queryPlanList checks the request map with Valitation and then sends it through
 * the generic process dispatcher to the queryPlanList method of report/supplementTrialService.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.model.KrmProcessService;
import com.renmefen.common.model.Valitation;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.service.RepDictService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 补录审批
 */
@Controller
@RequestMapping(value = "/report/supplementTrial")
public class SupplementTrialController extends BaseController {

    /**
     * Returned by getBaseUrl. It matches this class's own request mapping.
     */
    public final static String BASE_URL = "/report/supplementTrial";
    /**
     * Prefix for the view name returned by toSupplementTrial.
     */
    public final static String BASE_PATH = "report/blue/";

    @Autowired
    private ShareService shareService;

    @Autowired
    private ReportService reportService;

    @Autowired
    private KrmProcessService krmProcessService;
    @Autowired
    private RepDictService repDictService;
    @Resource
    private TreeCacheService treeCacheService;

    /**
     * 查询报表计划列表
     *
     * @param params
     * @return
     */
    @RequestMapping(value = "/queryPlanList")
    @ResponseBody
    public Object queryPlanList(@RequestParam Map<String, Object> params) {
        // A non-null message from checkMap becomes the error result, and the query is not
        // dispatched.
        String resultMsg = Valitation.checkMap(params);
        if (resultMsg != null) {
            return Result.errorResult(resultMsg, null);
        }
        // in names the target service and method, with process type 0. out receives whatever the
        // dispatched method produces.
        DtoImpl in = new DtoImpl();
        DtoImpl out = new DtoImpl();
        in.put("params", params);
        in.put("__processType", 0);
        in.put("__csname", "report/supplementTrialService");
        in.put("__mdname", "queryPlanList");
        krmProcessService.doProcess(in, out);
        return Result.dtoResult(out);
    }

    /**
     * 调整到补录审批页面
     *
     * @return
     */
    @RequestMapping(value = "/toSupplementTrial")
    public String toSupplementTrial(Model model) {
        // Fetched by bean name to read the signed-in user's organ.
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String organId = ps.getPortalInfo("userOrgan");
        // Unlike PlanController, which passes tree type "2", this lookup passes an empty tree
        // type. The organ name is read from the returned map by the organ's own id.
        String organName = (String) treeCacheService.getChildrens("", organId, 1).get(organId);
        model.addAttribute("organId", organId);
        model.addAttribute("organName", organName);
        // Resolves to report/blue/approve/supplement_trial.
        return getBasePath() + "approve/supplement_trial";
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
