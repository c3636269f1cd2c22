/*
 * Shows fill plans. The index lists the reports the user may see. plan-list returns one page of
 * plans for an organ, the user's own organ by default. plan-sub-list returns one page of plans for
 * the organs directly under a given organ. Both list endpoints first start PageHelper paging from
 * the request map, then add an organname to each row from the tree cache, and wrap the rows in a
 * PageInfo.
 */
package com.renmefen.report.web.blue.controller;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.blue.service.PlanService;
import com.renmefen.report.web.design.service.ReportService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;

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
 * 填报计划
 */
@Controller
@RequestMapping(value = "report/plan")
public class PlanController extends BaseController {

    @Autowired
    private ReportService reportService;
    @Autowired
    private ShareService shareService;
    @Autowired
    private PlanService planService;
    @Autowired
    private TreeCacheService treeCacheService;



    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return "/report/blue/plan/";
    }

    /**
     * 首页
     *
     * @return
     */
    @RequestMapping("")
    private String index(Model model) {
        // Raw map, filled the same way as the other report-list pages: isPage off, then the
        // share-permission filter.
        Map params = new HashMap();
        // 不带分页的GroupbyCode
        params.put("isPage", false);
        ShareService.joinSharePowerToParams(params);
        List<CommonEntity> list = reportService.queryPageInfo(params).getList();
        model.addAttribute("reportList", list);
        return getBasePath()+"plan-index";
    }
    /**
     * 查询填报计划数据
     *
     * @return
     */
    @RequestMapping("plan-list")
    @ResponseBody
    public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params) {
        // PageHelper reads the paging values from the request map and applies them to the next
        // query run on this thread.
        PageHelper.startPage(params);
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String organId;
        // An absent or empty organId falls back to the current user's organ from the portal.
        if(params.get("organId")!=null&&!((String)params.get("organId")).equals("")){
            organId= (String) params.get("organId");
        }else{
            organId = ps.getPortalInfo("userOrgan");
        }
        params.put("organId",organId);
        // Runs the paged query for the chosen organ with the rest of the request filters.
        List<CommonEntity> list=planService.queryPageInfo(params);
        if(list!=null&&list.size()>0){
            for(int x=0;x<list.size();x++){
                CommonEntity commonEntity=list.get(x);
                String organCode=commonEntity.getString("organCode");
                // getChildrens with tree type "2" and depth 1 returns a map keyed by organ code.
                // The row's own code is used to read its name from it.
                String organName=(String)treeCacheService.getChildrens("2",organCode,1).get(organCode);
                commonEntity.set("organname",organName);
                // Writes back the same object already changed in place, so the list is unchanged
                // apart from the new organname.
                list.set(x,commonEntity);
            }
        }
       // Wraps the rows; the paging totals come from the page that PageHelper produced.
       return new PageInfo(list);
    }

    /**
     * 跳转到下级机构补录统计页面
     *
     * @return
     */
    @RequestMapping("/blue/{organCode}/{reportId}/{blueDate}")
    public String blue(@PathVariable String organCode, @PathVariable String reportId,
                       @PathVariable String blueDate, Model model){
        logger.info("跳转到下级机构补录统计");
        // Passes the path values into the sub-organ page, which then calls plan-sub-list with
        // them.
        model.addAttribute("organCode",organCode);
        model.addAttribute("reportId",reportId);
        model.addAttribute("blueDate",blueDate);
        return getBasePath() + "plan-sub-index";
    }
    /**
     * 查询填报计划数据
     *
     * @return
     */
    @RequestMapping("plan-sub-list")
    @ResponseBody
    public PageInfo subList(@RequestParam Map<String, Object> params) {
        PageHelper.startPage(params);
        // organCode is required; without it toString() throws before any query runs.
        String organCode=params.get("organCode").toString();
        // Organ codes one level below organCode in tree "2", used as the IN filter for the plan
        // query.
        List<String> childrens=treeCacheService.getChildren("2",organCode,1);
        List<CommonEntity> list=planService.queryPageInfoInOrgans(childrens,params);
        if(list!=null&&list.size()>0){
            for(int x=0;x<list.size();x++){
                CommonEntity commonEntity=list.get(x);
                String orgCode=commonEntity.getString("organCode");
                // Same name lookup as plan-list, keyed by each row's own organ code.
                String organName=(String)treeCacheService.getChildrens("2",orgCode,1).get(orgCode);
                commonEntity.set("organname",organName);
                list.set(x,commonEntity);
            }
        }
        return new PageInfo(list);
    }
}
