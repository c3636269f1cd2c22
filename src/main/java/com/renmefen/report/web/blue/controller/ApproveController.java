/*
 * Serves the report review pages and actions. The index pages list the reports visible under the
 * share permission for a picker. The forced-review search turns a report's stored template into
 * JSON for the front end. Force-approve and reject both go through updateStatus, which records the
 * outcome on the fill plan for an organ, report and date. The workflow endpoints render approve or
 * reject pages for a task and pass decisions to WorkFlowService. checkUserOrRoles lets the caller
 * act on a task only when the current user, or one of the user's roles, is linked to that task.
 */
package com.renmefen.report.web.blue.controller;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.blue.service.ApproveService;
import com.renmefen.report.web.design.model.Report;
import com.renmefen.report.web.design.model.ReportFormat;
import com.renmefen.report.web.design.service.ReportFormatService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.model.json.ReportEntry;
import com.renmefen.report.web.report.model.json.ReportEntryBuilder;
import com.renmefen.report.web.util.ReportEntrySystemParamsHelper;
import com.renmefen.workflow.service.WorkFlowService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.task.IdentityLink;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报表审核
 */
@Controller
@RequestMapping(value = "report/approve")
public class ApproveController extends BaseController {

    /**
     * Gives the report list for the index pages and the single report looked up by code.
     */
    @Autowired
    private ReportService reportService;

    /**
     * Gives the stored template that the forced-review search serializes.
     */
    @Autowired
    private ReportFormatService reportFormatService;

    /**
     * Handles the task-name lookup, the approve and reject decisions, and the identity links of a
     * task.
     */
    @Autowired
    private WorkFlowService workFlowService;

    /**
     * Writes the approve or reject outcome onto fill plans and reports how many rows it changed.
     */
    @Autowired
    private ApproveService approveService;

    /**
     * Null here, so every view name in this controller is built from getBasePath alone.
     */
    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return "/report/blue/approve/";
    }

    /**
     * 强制审核
     *
     * @param model
     * @return:
     */
    @RequestMapping("/force")
    public String index(Model model) {
        Map params = new HashMap();
        // 不带分页的GroupbyCode
        params.put("isPage", false);
        // Adds the share-permission conditions into the same map, so it must run before
        // queryPageInfo reads the map.
        ShareService.joinSharePowerToParams(params);
        // With isPage false the whole result set comes back, and getList() takes its rows for the
        // view.
        List<CommonEntity> list = reportService.queryPageInfo(params).getList();
        model.addAttribute("reportList", list);
        return getBasePath() + "force-approve-index";
    }

    /**
     * 审核
     *
     * @param model
     * @return:
     */
    @RequestMapping("/")
    public String approve(Model model) {
        // Same report-list query as the force page; only the returned view name differs.
        Map params = new HashMap();
        // 不带分页的GroupbyCode
        params.put("isPage", false);
        ShareService.joinSharePowerToParams(params);
        List<CommonEntity> list = reportService.queryPageInfo(params).getList();
        model.addAttribute("reportList", list);
        return getBasePath() + "approve-index";
    }

    /**
     * 强制审核搜索
     *
     * @param organCode
     * @param repCode
     * @param model
     * @return:
     */
    @RequestMapping(value = "force/search/{organCode}/{repCode}/{beginDate}/{endDate}")
    @ResponseBody
    public Result search(@PathVariable String organCode, @PathVariable String repCode, @PathVariable String beginDate, @PathVariable String endDate, Model model) {
        // Finds the template by repCode alone; the three nulls leave the other filters unset.
        ReportFormat format = reportFormatService.selectReportFormat(repCode, null, null, null);
        if (null == format) {
            // A repCode without a template stops the request with this exception instead of
            // returning a Result.
            throw new RuntimeException("该维度[repCode:" + repCode + "]的报表对应的模板不存在!");
        }
        // Rebuilds the ReportEntry object tree from the template's stored JSON text.
        ReportEntry entity = ReportEntryBuilder.deserializer(format.getReportFormat());
        // Fills the default system parameters first. The next line then sets reportFormatId, so it
        // ends up holding the request's own value.
        ReportEntrySystemParamsHelper.setSystemParams(entity);
        // reportFormatId becomes repCode/beginDate/endDate joined with slashes, e.g. repCode "R1",
        // beginDate "B", endDate "E" gives "R1/B/E".
        ReportEntrySystemParamsHelper.setSystemParams(entity, "reportFormatId", repCode +"/"+ beginDate + "/" + endDate);
        // The same JSON text is built here for the log and again on the next line for the
        // response. fastjson accepts its unquoted keys and single-quoted values.
        logger.info("Json"+ JSONObject.parseObject("{reportdata:" + ReportEntryBuilder.serialize(entity) + ",repCode:'" + repCode + "',organCode:'" + organCode + "',beginDate:'" + beginDate + "',endDate:'" + endDate + "'}"));
        // The response holds reportdata (the serialized template) plus repCode, organCode,
        // beginDate and endDate exactly as they came from the path.
        return Result.successResult(JSONObject.parseObject("{reportdata:" + ReportEntryBuilder.serialize(entity) + ",repCode:'" + repCode + "',organCode:'" + organCode + "',beginDate:'" + beginDate + "',endDate:'" + endDate + "'}"));
    }

    /**
     * 强行通过
     *
     * @return:
     */
    @RequestMapping("/force/approve")
    @ResponseBody
    public Result forceapprove(@ModelAttribute("params") Map<String, Object> params) {
        // Same path as reject, with approve=true and its own success message.
        return updateStatus(params, true, "强制审核通过成功!");
    }

    /**
     * 审核报表
     *
     * @param organCode
     * @param reportId
     * @param blueDate
     * @param model
     * @return:
     */
    @RequestMapping(value = "/approve/{organCode}/{reportId}/{blueDate}")
    public String approve(@PathVariable String organCode, @PathVariable String reportId, @PathVariable String blueDate, Model model) {
        // Lists only the report found by code and reuses the approve-index view. organCode and
        // blueDate from the path are not read.
        Report report = reportService.selectReportByCode(reportId);
        List list = new ArrayList();
        list.add(report);
        model.addAttribute("reportList", list);
        return getBasePath() + "approve-index";
    }

    /**
     * 驳回
     *
     * @return:
     */
    @RequestMapping(value = "/reject")
    @ResponseBody
    public Result reject(@ModelAttribute("params") Map<String, Object> params) {
        // Same path as force-approve, with approve=false.
        return updateStatus(params, false, "驳回成功!");
    }

    /**
     * 在请求的机构、报表、日期对应的填报计划上记录审核结果，没有填报计划时拒绝
     */
    private Result updateStatus(Map<String, Object> params, boolean approve, String successMsg) {
        // The params map must carry organCode, reportId and blueDate as Strings. A return of 0
        // means no fill plan row was updated, and that becomes the error result.
        if (approveService.updateStatus((String) params.get("organCode"), (String) params.get("reportId"), (String) params.get("blueDate"), approve) == 0) {
            return Result.errorResult("该报表没有对应的填报计划!");
        }
        return Result.successResult(successMsg);
    }

    /**
     * 跳转到工作流审批页面
     *
     * @param repCode
     * @param beginDate
     * @param endDate
     * @param taskId
     * @param processInstanceId
     * @param model
     * @return
     */
    @RequestMapping("/workflow/approve/index/{repCode}/{beginDate}/{endDate}/{taskId}/{processInstanceId}")
    public String WorKFlowApproveIndex(@PathVariable String repCode, @PathVariable String beginDate, @PathVariable String endDate, @PathVariable String taskId,
                                       @PathVariable String processInstanceId, Model model) {
        // Copies the path values into the model so the approve page can post them back to the
        // workflow approve endpoint.
        model.addAttribute("repCode", repCode);
        model.addAttribute("beginDate", beginDate);
        model.addAttribute("endDate", endDate);
        model.addAttribute("taskId", taskId);
        // Looks up the task's display name; this call needs taskId to name an existing task.
        model.addAttribute("name", workFlowService.getNameByTask(taskId).getName());
        model.addAttribute("processInstanceId", processInstanceId);
        return getBasePath() + "workflow-auditing-index";
    }

    /**
     * 跳转到工作流驳回页面
     *
     * @param repCode
     * @param beginDate
     * @param endDate
     * @param taskId
     * @param processInstanceId
     * @param model
     * @return
     */
    @RequestMapping("/workflow/check/index/{repCode}/{beginDate}/{endDate}/{taskId}/{processInstanceId}")
    public String WorKFlowRejectIndex(@PathVariable String repCode, @PathVariable String beginDate, @PathVariable String endDate, @PathVariable String taskId,
                                      @PathVariable String processInstanceId, Model model) {
        // Same model as the approve page, rendered with the reject (check) view.
        model.addAttribute("repCode", repCode);
        model.addAttribute("beginDate", beginDate);
        model.addAttribute("endDate", endDate);
        model.addAttribute("taskId", taskId);
        model.addAttribute("name", workFlowService.getNameByTask(taskId).getName());
        model.addAttribute("processInstanceId", processInstanceId);
        return getBasePath() + "workflow-check-index";
    }

    /**
     * 自定义工作流-审批
     *
     * @param taskId
     * @param processInstanceId
     * @param comments
     * @return
     */
    @RequestMapping(value = "/workflow/approve/{taskId}/{processInstanceId}/{comments}")
    @ResponseBody
    public Result WorKFlowApprove(@PathVariable String taskId, @PathVariable String processInstanceId, @PathVariable String comments) {
        // comments comes from the URL path, so it cannot contain a slash.
        logger.info("审核" + comments);
        workFlowService.approve(taskId, processInstanceId, comments);
        // Reports success once approve returns; any failure inside it surfaces as an exception
        // rather than an error result.
        return Result.successResult();
    }

    /**
     * 自定义工作流-驳回
     *
     * @param taskId
     * @param processInstanceId
     * @param comments
     * @return
     */
    @RequestMapping(value = "/workflow/reject/{taskId}/{processInstanceId}/{comments}")
    @ResponseBody
    public Result WorKFlowReject(@PathVariable String taskId, @PathVariable String processInstanceId, @PathVariable String comments) {
        logger.info("驳回" + comments);
        // Unlike approve, reject's own Result is passed back unchanged, so the service decides
        // success or failure.
        Result result = workFlowService.reject(taskId, processInstanceId, comments);
        return result;
    }

    /**
     * 根据TaskId 查找是否有权限
     *
     * @param taskId
     */
    @RequestMapping(value = "/workflow/{taskId}")
    @ResponseBody
    public Result checkUserOrRoles(@PathVariable String taskId) {
        // Identity links of the task: each link names either a candidate user or a candidate
        // group.
        List<IdentityLink> checkUserOrRoles = workFlowService.checkUserOrRoles(taskId);
        // Fetched by bean name from the context rather than injected.
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String userId = ps.getPortalInfo("userId");
        String role[] = ps.getRoles(userId);
        List<String> roles = new ArrayList<String>(role.length);
        for (int index = 0; index < role.length; index++) {
            // Each role entry must contain a comma. The trimmed text after the first comma is the
            // role id, e.g. "x, admin" gives "admin".
            roles.add(role[index].split(",")[1].trim());
        }
        boolean result = false;
        // A task with no identity links is refused outright.
        if (checkUserOrRoles == null || checkUserOrRoles.size() <= 0) {
            return Result.errorResult();
        } else {
            for (int i = 0; i < checkUserOrRoles.size(); i++) {
                IdentityLink identityLink = checkUserOrRoles.get(i);
                String user_id = identityLink.getUserId();
                String groupId = identityLink.getGroupId();
                // A link matches when its user id equals the current user or its group id is one
                // of the parsed role ids. The loop checks every link, and one match is enough.
                if (userId.equals(user_id) || roles.contains(groupId)) {
                    result = true;
                }
            }
            return result ? Result.successResult() : Result.errorResult();
        }
    }

}
