/*
 * Maintains RepDict definitions. It offers a list page, a layer form for adding or editing, a
 * paged JSON query and add, update and delete endpoints, and each of these is a thin call into
 * RepDictService. The layer view gets the data source list from DsmanagerUtil so its form can
 * offer it. The write endpoints log an error when the service returns a count of zero or less, and
 * they respond with Result.successResult() in either case.
 */
package com.renmefen.report.web.report.controller;

import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.report.model.RepDict;
import com.renmefen.report.web.report.service.RepDictService;
import com.renmefen.report.web.util.DsmanagerUtil;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("report/repDict")
@Controller
public class RepDictController extends BaseController{

    public static final String BASE_URL = "/repDict";
    /**
     * Folder prefix that showlayer puts before its view names.
     */
    private static final String BASE_PATH = "report/sys/maintain/";
    @Resource
    private ReportDataService reportDateService;
    @Resource
    private RepDictService repDictService;
    @Autowired
    private DsmanagerUtil dsmanager;

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return null;
    }

    /**
     * Renders the maintenance list page; its rows come later from the list endpoint.
     */
    @RequestMapping
    public String toMaintain(){
        logger.info("跳转机构数定义页面!");
        return "report/sys/maintain/maintain-list";
    }

    /**
     * mode, taken from the path, chooses the form; params is bound as a model attribute and must
     * hold key when mode is update.
     */
    @RequestMapping(value = "{mode}/showlayer", method = RequestMethod.POST)
    public String showlayer(@PathVariable("mode") String mode, @ModelAttribute("params") Map<String, Object> params, Model model) {
        // Added before the mode check, so every form variant gets the data source list.
        model.addAttribute("dataSourceList", dsmanager.getDataSourceList());


        // StringUtils.equals handles null, so a null mode matches neither branch and lands on
        // user-detail.
        if (StringUtils.equals("add", mode)) {
            logger.info("跳转到增加数据模型页面");

            return BASE_PATH + "maintain-add";
        } else if (StringUtils.equals("update", mode)) {
            logger.info("跳转到增加维护定义的页面");
            // The key is read as text and the record it finds is put in the model so the update
            // form opens filled in.
            RepDict repDict = repDictService.getByKey(params.get("key").toString());
            model.addAttribute("repDict", repDict);
            return BASE_PATH + "maintain-update";
        }
        // Any mode other than add or update falls through to this view.
        return BASE_PATH + "user-detail";
    }

    @RequestMapping("list")
    @ResponseBody
    public Object getPageInfo(@RequestParam Map<String, Object> params, Model model) {
        // Paging and filters come from the request parameters, which are passed to the service as
        // they are.
        PageInfo<RepDict> page = repDictService.getPageInfo(params);
        if (page == null) {
            logger.error("维护定义查询失败!");
        }
        return page;
    }
    @RequestMapping(value = "addRepDict", method = RequestMethod.POST)
    @ResponseBody
    public Object addRepDict(Model model, @ModelAttribute RepDict repDict) {
        logger.info("开始添加维护定义信息");
        // The returned count is the service's result for the insert; zero or less is logged as a
        // failure.
        int count = repDictService.addRepDict(repDict);
        if (count <= 0) {
            logger.error("添加维护定义失败");
        }
        model.addAttribute("dataSourceList", dsmanager.getDataSourceList());
        return Result.successResult();
    }
    @RequestMapping(value = "updateRepDict", method = RequestMethod.POST)
    @ResponseBody
    public Object updateRepDict(@ModelAttribute RepDict repDict) {
        int count = repDictService.updateRepDict(repDict);
        if (count <= 0) {
            logger.error("修改维护定义失败!");
        }
        return Result.successResult();
    }
    @RequestMapping("deleteRepDict")
    @ResponseBody
    public Object deleteRepDict(@ModelAttribute RepDict repDict) {

        // Only the key of the bound RepDict is used; it is an int, so it is turned into text for
        // delByKey.
        int count = repDictService.delByKey(Integer.toString(repDict.getKey()));
        if (count <= 0) {
            logger.error("删除失败！！");
        }
        return Result.successResult();
    }

}
