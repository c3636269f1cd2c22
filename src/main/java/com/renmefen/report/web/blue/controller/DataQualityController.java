/*
 * Renders the data-quality landing page: a request to /report/dataQuality returns the
 * dataquality-index view under report/blue/dataquality/.
 */
package com.renmefen.report.web.blue.controller;

import com.renmefen.common.base.BaseController;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 数据质量 控制程序
 *
 */
@Controller
@RequestMapping(value = "report/dataQuality")
public class DataQualityController extends BaseController {

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return "report/blue/dataquality/";
    }


    /**
     * 数据质量首页
     *
     * @return
     */
    @RequestMapping("")
    public String index() {
        // Returns just the view name; the page gets no model data.
        return getBasePath() + "dataquality-index";
    }
}
