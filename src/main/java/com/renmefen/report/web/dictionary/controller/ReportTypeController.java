/*
 * Spring MVC controller for report type dictionary entries: a list page, a JSON list, add/update,
 * delete, and the form dialog. Each action is delegated to DictionaryService, and failures in save
 * or delete come back as Result.errorResult().
 */
package com.renmefen.report.web.dictionary.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.dictionary.model.DictionaryEntity;
import com.renmefen.report.web.dictionary.service.DictionaryService;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 报表类型管理
 */
@Controller
@RequestMapping("report/reportType")
public class ReportTypeController extends BaseController {

    @Resource
    private DictionaryService dictionaryService;

    @RequestMapping
    public String reportType() {
        return getBasePath() + "reportType-list";
    }

    @RequestMapping("list")
    @ResponseBody
    public Object list(@RequestParam Map<String, Object> params) {
        // Request parameters go to the service as query filters, and its paged result is returned
        // as the response body.
        return dictionaryService.getDictionaryList(params);
    }

    @RequestMapping("addOrUpdateReportType")
    @ResponseBody
    public Object addOrUpdateReportType(DictionaryEntity dic, String type) {
        try {
            // Any type other than "add" is treated as an update. A null type throws inside the try
            // and so yields an error result.
            if (type.equals("add")) {
                dictionaryService.addOrUpdateDictionaryInfo(dic, "add");
            } else {
                dictionaryService.addOrUpdateDictionaryInfo(dic, "update");
            }
        } catch (Exception e) {
            return Result.errorResult();
        }
        return Result.successResult();
    }

    @RequestMapping("delReportType")
    @ResponseBody
    public Object delReportType(Integer dicid) {

        try {
            // dicid is bound from the request; any service failure becomes an error result.
            dictionaryService.delDictionaryInfo(dicid);
        } catch (Exception e) {
            return Result.errorResult();
        }
        return Result.successResult();
    }

    @RequestMapping("{mode}/showlayer")
    public String showlayer(@PathVariable String mode, Model model,
                            DictionaryEntity dic) {
        // add opens an empty form. update loads the entry by the dicid bound into dic. Any other
        // mode returns an empty view name.
        if (mode.equals("add")) {
            model.addAttribute("type", "add");
            return getBasePath() + "reportType-saveorupdate";
        }
        if (mode.equals("update")) {
            model.addAttribute("type", "update");
            model.addAttribute("reportType", dictionaryService.getDictionaryById(dic.getDicid()));
            return getBasePath() + "reportType-saveorupdate";
        }
        return "";
    }

    @Override
    protected String getBaseUrl() {
        return "report/reportType";
    }

    @Override
    protected String getBasePath() {
        return "report/dictionary/reportType/";
    }

}
