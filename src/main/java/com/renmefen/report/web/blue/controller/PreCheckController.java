/*
 * Saves a model pre-check from form fields bound into PreCheckModel. Any exception from the save
 * is logged and becomes an error result with no detail, so the client only sees success or
 * failure.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.Result;
import com.renmefen.report.web.blue.model.PreCheckModel;
import com.renmefen.report.web.blue.service.PreCheckService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 模型预校验
 */
@Controller
@RequestMapping(value = "report/precheck")
public class PreCheckController extends BaseController {
    @Autowired
    private PreCheckService preCheckService;
    @Override
    protected String getBaseUrl() {
        return null;
    }
    @Override
    protected String getBasePath() {
        return null;
    }

    /**
     * 保存预校验
     * @param model
     * @return
     */
    @RequestMapping("addOrUpdate")
    @ResponseBody
    public Result addOrUpdate(PreCheckModel model){
        // saveOrUpdate decides between insert and update; the controller only reacts to whether it
        // throws.
        try {
            preCheckService.saveOrUpdate(model);
        } catch (Exception e) {
            logger.error("保存失败", e.getMessage());
            return Result.errorResult();
        }
        return Result.successResult();
    }
}
