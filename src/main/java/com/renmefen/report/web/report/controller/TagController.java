/*
 * Renders reusable tree-picker and icon-picker views. It copies named request parameters into the
 * model unchanged, so each view is set up entirely by the caller's query string. treeselect,
 * organtree and tree share one common set of keys, and organtree adds level. tree adds further
 * keys such as treeId, functionName and onCheck. No service is called, and any parameter that is
 * missing becomes a null model attribute.
 */
package com.renmefen.report.web.report.controller;

import com.renmefen.common.base.BaseController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("report/tag")
public class TagController extends BaseController{


    /**
     * Every value stays the raw string from getParameter and is null when absent; any conversion
     * is left to the view.
     */
    @RequestMapping(value = "treeselect")
    public String treeSelect(HttpServletRequest request, Model model) {

        // The attribute names match the parameter names, so a caller configures the view by
        // passing the same names it uses.
        model.addAttribute("id", request.getParameter("id"));
        model.addAttribute("nameId", request.getParameter("nameId"));
        model.addAttribute("url", request.getParameter("url"));
        model.addAttribute("extId", request.getParameter("extId"));
        model.addAttribute("checked", request.getParameter("checked"));
        model.addAttribute("selectIds", request.getParameter("selectIds"));
        model.addAttribute("idKey", request.getParameter("idKey"));
        model.addAttribute("pIdKey", request.getParameter("pIdKey"));
        model.addAttribute("curId", request.getParameter("curId"));
        model.addAttribute("isLayer", request.getParameter("isLayer"));
        model.addAttribute("treeSelectId", request.getParameter("treeSelectId"));
        model.addAttribute("rootNodeName", request.getParameter("rootNodeName"));
        model.addAttribute("chkboxType", request.getParameter("chkboxType"));
        model.addAttribute("isCheck", request.getParameter("isCheck"));
        // View names here carry no base path prefix, since getBasePath returns null for this
        // controller.
        return "tag/tree-select";
    }
    /**
     * Takes the same keys as treeselect plus level, and renders the organ variant of the tree
     * picker.
     */
    @RequestMapping(value = "organtree")
    public String organTree(HttpServletRequest request, Model model) {

        model.addAttribute("id", request.getParameter("id"));
        model.addAttribute("nameId", request.getParameter("nameId"));
        model.addAttribute("url", request.getParameter("url"));
        model.addAttribute("extId", request.getParameter("extId"));
        model.addAttribute("checked", request.getParameter("checked"));
        model.addAttribute("selectIds", request.getParameter("selectIds"));
        model.addAttribute("idKey", request.getParameter("idKey"));
        model.addAttribute("pIdKey", request.getParameter("pIdKey"));
        model.addAttribute("curId", request.getParameter("curId"));
        model.addAttribute("isLayer", request.getParameter("isLayer"));
        model.addAttribute("treeSelectId", request.getParameter("treeSelectId"));
        model.addAttribute("rootNodeName", request.getParameter("rootNodeName"));
        model.addAttribute("chkboxType", request.getParameter("chkboxType"));
        // level is read only by this endpoint; the other tree views never receive it.
        model.addAttribute("level", request.getParameter("level"));
        model.addAttribute("isCheck", request.getParameter("isCheck"));
        return "tag/organ-tree-select";
    }
    /**
     * Takes the largest key set and renders a view under the report folder, not under tag like the
     * other two trees.
     */
    @RequestMapping(value = "tree")
    public String tree(HttpServletRequest request, Model model) {
        // The first fourteen keys match treeselect; the keys from treeId onward are read only by
        // this view.
        model.addAttribute("id", request.getParameter("id"));
        model.addAttribute("nameId", request.getParameter("nameId"));
        model.addAttribute("url", request.getParameter("url"));
        model.addAttribute("extId", request.getParameter("extId"));
        model.addAttribute("checked", request.getParameter("checked"));
        model.addAttribute("selectIds", request.getParameter("selectIds"));
        model.addAttribute("idKey", request.getParameter("idKey"));
        model.addAttribute("pIdKey", request.getParameter("pIdKey"));
        model.addAttribute("curId", request.getParameter("curId"));
        model.addAttribute("isLayer", request.getParameter("isLayer"));
        model.addAttribute("treeSelectId", request.getParameter("treeSelectId"));
        model.addAttribute("rootNodeName", request.getParameter("rootNodeName"));
        model.addAttribute("chkboxType", request.getParameter("chkboxType"));
        model.addAttribute("isCheck", request.getParameter("isCheck"));
        model.addAttribute("treeId", request.getParameter("treeId"));
        model.addAttribute("text", request.getParameter("text"));
        model.addAttribute("functionName", request.getParameter("functionName"));
        model.addAttribute("type", request.getParameter("type"));
        model.addAttribute("key", request.getParameter("key"));
        model.addAttribute("onCheck", request.getParameter("onCheck"));
        model.addAttribute("treeField", request.getParameter("treeField"));
        // cookie is forwarded like every other value, as plain request text.
        model.addAttribute("cookie", request.getParameter("cookie"));


        return "report/tag/tree";
    }
    /**
     * Spring binds id from the request parameter of the same name; it is null when absent.
     */
    @RequestMapping(value = "fontawesome")
    public String fontAwesome(String id, Model model) {

        // Only the id is passed on, so the icon picker knows which field to fill.
        model.addAttribute("id", id);

        return "tag/font-awesome";
    }

    /**
     * Both overrides return null, since each handler here returns a full view name.
     */
    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return null;
    }
}
