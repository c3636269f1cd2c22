/*
 * Opens the report filling page: the index action returns the blue-index view under
 * /report/blue/blue/ and puts no data in the model.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 报表填报
 */
@Controller
@RequestMapping(value = "report/blue")
public class BlueController extends BaseController {

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return "/report/blue/blue/";
    }

    /**
     * 填报
     *
     * @return
     */
    @RequestMapping("/index")
    public String index() {
        return getBasePath() + "blue-index";
    }

}
