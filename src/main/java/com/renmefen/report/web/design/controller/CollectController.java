/*
 * Serves the current user's report favourites: a page entry, a JSON tree of folders with their
 * saved reports, a paged list, and endpoints to add, delete and reorder a favourite. Each data
 * endpoint resolves the user through the portal service bean on every call, not from a field, and
 * passes that name to the services as the owner or filter. The tree and the save endpoint use the
 * folder ids kept by the collection-type services. The client must pick a folder before saving,
 * because save reads the folder id from the submitted node.
 */
package com.renmefen.report.web.design.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CollectTreeNode;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.design.model.CollectType;
import com.renmefen.report.web.design.model.ReportCollect;
import com.renmefen.report.web.design.service.CollectTypeService;
import com.renmefen.report.web.design.service.ReportCollectService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping({"report/design/collect"})
public class CollectController extends BaseController {

    // BASE_URL and BASE_PATH differ; only BASE_PATH builds the returned view name.
    public static final String BASE_URL = "design/collect";
    private static final String BASE_PATH = "report/design/collect/";
    @Resource
    private ReportCollectService reportCollectService;
    @Resource
    private CollectTypeService collectTypeService;

    protected String getBaseUrl() {
        return BASE_URL;
    }

    protected String getBasePath() {
        return BASE_PATH;
    }

    protected String getBasePermission() {
        return "design:collect";
    }

    /**
     * @descrption 页面跳转
     */
    @RequestMapping
    public String enter(Model model) {
        logger.info("跳转到我的收藏页面(" + getBasePath() + "collect-list" + ")");
        // Resolves to the view "report/design/collect/collect-list".
        return BASE_PATH + "collect-list";
    }

    /**
     * @descrption 收藏树
     */
    @RequestMapping(value = "tree", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public String Tree(String catalogType) {
        // Looked up per request, so the user name always reflects the current portal session.
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        String userid = ps.getPortalInfo("userName");
        // Holds every saved report of the user; each row is matched to its folder through its
        // collectId value.
        List<CommonEntity> collectTypeList = collectTypeService.selectCollects(userid, catalogType);
        List<CollectType> selectAllType = collectTypeService.selectAllTypeFileterParent(userid, catalogType);
        List<CollectTreeNode> list = new ArrayList<>();
        Iterator<CollectType> iterator2 = selectAllType.iterator();
        while (iterator2.hasNext()) {
            CollectType collectType = (CollectType) iterator2.next();
            String id = collectType.getId();
            String name = collectType.getName();
            String parentId = collectType.getParentId();
            CollectTreeNode parentNode = new CollectTreeNode(id, name, parentId);
            parentNode.setType("paperFile");

            // A null parentId throws here and fails the whole tree; a parent of "0" marks a
            // top-level folder, which keeps the default icon.
            if (!collectType.getParentId().equals("0")) {
                //非顶级目录图标Skin
                parentNode.setIconSkin("diy03");
            }

            // Scans all favourites for each folder, so the cost is folders × favourites. A null
            // pkid, collectId, collectReportName or url in any row makes toString throw and fails
            // the request.
            Iterator<CommonEntity> iterator = collectTypeList.iterator();
            while (iterator.hasNext()) {
                CommonEntity commonEntity = (CommonEntity) iterator.next();
                String pkid = commonEntity.get("pkid").toString();
                String collectId = commonEntity.get("collectId").toString();
                String collectReportName = commonEntity.get("collectReportName").toString();
                String url = commonEntity.get("url").toString();
                if (id.equals(collectId)) {
                    CollectTreeNode subNode = new CollectTreeNode(pkid, collectReportName, url, parentNode);
                    // Report nodes are appended before their folder node. For example, folders
                    // A(id "1", parent "0") and B(id "2", parent "1") with one favourite whose
                    // collectId is "2" give the order [A, favourite, B].
                    list.add(subNode);
                }
            }
            list.add(parentNode);
        }
        return JSON.toJSONString(list);
    }

    /**
     * @descrption 按分页显示收藏
     */
    @RequestMapping(value = "list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        logger.info("分页显示建表记录，参数：" + params.toString());
        // Overwrites any client-sent collector, so a user can only page their own favourites.
        params.put("collector", ps.getPortalInfo("userName"));
        if (params.containsKey("sortC")) {
            // Converts the client's camel-case sort column with camelhumpToUnderline before it
            // reaches the query.
            params.put("sortC", com.renmefen.common.utils.StringConvert.camelhumpToUnderline(params.get("sortC").toString()));
        }
        PageInfo<CommonEntity> page = reportCollectService.queryPageInfo(params);
        return page;
    }

    /**
     * @descrption 添加收藏
     */
    @RequestMapping(value = "save", method = RequestMethod.POST)
    @ResponseBody
    public Result save(@RequestParam Map<String, Object> params, @ModelAttribute ReportCollect repCollect) {
        // checknode must be a JSON array string, and the id of its first element is the target
        // folder. A missing or empty array throws before anything is saved; extra elements are
        // ignored.
        String id = JSONArray.parseArray((String) params.get("checknode")).getJSONObject(0).get("id").toString();

        // The key is "CollectId" with a capital C; the service reads it under that exact spelling.
        params.put("CollectId", id);

        int count = reportCollectService.save(params, repCollect);
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }

    @RequestMapping(value = "delete", method = RequestMethod.POST)
    @ResponseBody
    public Result del(String pkid) {
        logger.info("开始删除报表");
        // The deleted count is not checked, so success is returned even when no row matched pkid.
        reportCollectService.deleteCollectReport(pkid);
        return Result.successResult();
    }

    /**
     * @descrption修改收藏
     */
    @RequestMapping(value = "update", method = RequestMethod.POST)
    @ResponseBody
    public Result update(String targetNodeId, String treeNodePkid, int orderNum) {
        logger.info("开始更新报表");
        int count = reportCollectService.updateCollectReport(targetNodeId, treeNodePkid, orderNum);

        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }


}
