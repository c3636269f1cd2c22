/*
 * Serves dictionary and tree data as JSON strings for dropdowns and tree widgets. Most of it comes
 * from TreeCacheService, and the report data set type tree comes from DataSetService. getDicJson
 * picks one of three cache lookups by the type parameter. getDicFields lists the property names of
 * one cached node, and getDropdownJson reads dictionary rows by type through RepDictService.
 * refreshDictCache asks the cache to reload, and toShowTree renders the maintenance view.
 */
package com.renmefen.report.web.report.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.dsmanager.service.DataSetService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;
import com.renmefen.report.web.report.model.Node;
import com.renmefen.report.web.report.model.RepDict;
import com.renmefen.report.web.report.service.RepDictService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("report/tree")
@Controller
public class TreeController extends BaseController {

    public static final String BASE_URL = "/tree";
    private static final String BASE_PATH = "report/sys/tree/";
    /**
     * The type codes that getDicJson compares against the type parameter; any other value takes
     * the plain tree branch.
     */
    private static final String DROPDOWN_TYPE = "0";
    public static final String ORGANTREE_TYPE = "11";

    @Resource
    DataSetService dataSetService;
    @Resource
    RepDictService repDictService;
    @Resource
    TreeCacheService treeCacheService;

    @RequestMapping(value = "/getReportTree", method = RequestMethod.POST)
    @ResponseBody
    public List<CommonEntity> getReportTree(@RequestParam Map<String, Object> params, Model model) {
        // 操作权限
        ShareService.joinSharePowerToParams(params);
        return dataSetService.getDataSetTypeTree(params);
    }

    /**
     * @param params
     * @param model
     * @return the json string for dropdown or select tree
     */
    @RequestMapping(value = "/getDicJson", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String getDicJson(@RequestParam Map<String, Object> params, Model model) {
        // Appending "" turns a missing type into the text "null", which matches neither code and
        // so takes the plain tree branch.
        String type = params.get("type") + "";
        // A missing key becomes an empty string rather than the text "null".
        String key = null == params.get("key") ? "" : String.valueOf(params.get("key"));
        if (DROPDOWN_TYPE.equals(type)) {
            // The dropdown result is returned as the cache gives it, without the square brackets
            // the tree branches add.
            return treeCacheService.getDropdownJson(key);
        } else if (ORGANTREE_TYPE.equals(type)) {
            // The organ of the current user comes from the portal service, looked up by bean name,
            // and is passed to the cache with the key.
            String organId = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userOrgan");
            // Wrapping the cache text in square brackets makes it a JSON array, which is the form
            // the tree widgets receive.
            return "[" + treeCacheService.getOrganTreeJson(key, organId) + "]";
        }
        return "[" + treeCacheService.getTreeJson(key) + "]";
    }

    /**
     * @param params
     * @param model
     * @return the property names of the dictionary node in json
     */
    @RequestMapping(value = "/getDicFields", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String getDicFields(@RequestParam Map<String, Object> params, Model model) {
        String key = null == params.get("key") ? "" : String.valueOf(params.get("key"));
        Node node = treeCacheService.getNode(key);
        List<String> fields = new ArrayList<String>();
        // Only the property names are kept; for a node whose props hold name and code, the
        // response is ["name","code"], in the map's key order.
        for (String propKey : node.getProps().keySet()) {
            fields.add(propKey);
        }
        Gson gson = new GsonBuilder().create();
        return gson.toJson(fields);
    }

    /**
     * 给下拉控件返回键值对
     *
     * @param params
     * @param model
     * @return
     */
    @RequestMapping(value = "/getDropdownJson", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String getDropdownJson(@RequestParam Map<String, Object> params, Model model) {
        // As in getDicJson, a missing type reaches the service as the text "null".
        String type = params.get("type") + "";
        List<RepDict> dics = repDictService.getDictByType(type);
        Gson gson = new GsonBuilder().create();
        // The RepDict rows are serialized whole, with each field Gson finds, for the dropdown to
        // take its pairs from.
        return gson.toJson(dics);
    }

    /**
     * 刷新字典缓存
     *
     * @param params
     * @param model
     * @return
     */
    @RequestMapping(value = "/refreshDictCache", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String refreshDictCache(@RequestParam Map<String, Object> params, Model model) {
        if (null != TreeCacheService.getDicCache() || 0 != TreeCacheService.getDicCache().size()) {
            // load rebuilds the dictionary cache that the other endpoints read, and the reply text
            // is the same whether or not a reload ran.
            treeCacheService.load();
        }
        return "refresh success!";
    }

    /**
     * 维护定义展示
     *
     * @return
     */
    @RequestMapping
    public String toShowTree() {
        // Renders report/sys/tree/tree, the page that uses the JSON endpoints above.
        return BASE_PATH + "tree";
    }

    @Override
    protected String getBaseUrl() {
        return null;
    }

    @Override
    protected String getBasePath() {
        return null;
    }

}
