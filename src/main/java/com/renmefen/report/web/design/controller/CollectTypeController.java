/*
 * Manages the current user's favourite folders: a tree of them as JSON, create-or-update, deleting
 * a folder together with its subfolders, and moving a folder under a new parent. The user name
 * always comes from the portal service bean per request, and save overwrites any holder sent by
 * the client with it. The tree uses the same filtered folder query as the favourites tree,
 * converted to generic tree nodes by TreeUtils.
 */
package com.renmefen.report.web.design.controller;

import com.alibaba.fastjson.JSON;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringUtil;
import com.renmefen.common.utils.TreeUtils;
import com.renmefen.report.web.design.model.CollectType;
import com.renmefen.report.web.design.service.CollectTypeService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = {"report/design/collectype"})
public class CollectTypeController extends BaseController {
    // The mapping prefix and the view path use different forms; this controller returns JSON only
    // and never builds a view from BASE_PATH.
    public static final String BASE_URL = "report/design/collectype";
    private static final String BASE_PATH = "design/collectype/";
    @Resource
    private CollectTypeService collectTypeService;

    @Override
    protected String getBaseUrl() {
        return BASE_URL;
    }

    @Override
    protected String getBasePath() {
        return BASE_PATH;
    }

    @RequestMapping(value = "tree", method = RequestMethod.POST)
    @ResponseBody
    public String tree(String catalogType) {
        logger.info("收藏类型树");
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        String userid = ps.getPortalInfo("userName");
        List<CollectType> selectAllType = collectTypeService.selectAllTypeFileterParent(userid, catalogType);
        // Turns the flat folder list into tree nodes so the client receives nested folders rather
        // than rows.
        List<CommonEntity> typeTree = TreeUtils.toTreeNodeList(selectAllType, CollectType.class);
        return JSON.toJSONString(typeTree);
    }

    @RequestMapping(value = "save", method = RequestMethod.POST)
    @ResponseBody
    public Result save(@ModelAttribute CollectType collectType) {
        logger.info("开始添加或更新菜单");
        int MaxId = 0;
        // An empty id means a new folder; the number selectMaxId returns becomes its id as a
        // string.
        if (StringUtil.isEmpty(collectType.getId())) {
            MaxId = collectTypeService.selectMaxId();
            collectType.setId(String.valueOf(MaxId));
        }
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        // Set on both insert and update, so ownership cannot be taken from the request.
        collectType.setHolder(ps.getPortalInfo("userName"));
        int count = collectTypeService.saveOrUpdateType(collectType);
        if (count > 0) {
            // For a new folder the client receives the assigned id; for an update MaxId stays 0
            // and the payload is 0.
            return Result.successResult(MaxId);
        }
        return Result.errorResult();
    }

    @RequestMapping(value = "delete", method = RequestMethod.POST)
    @ResponseBody
    public Result dels(String id) {
        logger.info("删除类型及其子类型");
        Integer count = 0;
        // A null id skips the service and yields an error result through count 0; an empty string
        // is still passed on.
        if (null != id) {
            count = collectTypeService.deleteMenuByRootId(id);
        }
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }

    // No HTTP method restriction, unlike the other endpoints here.
    @RequestMapping("updateParentCollectType")
    @ResponseBody
    public Result updateParentCollectType(String nodeId, String parentId, int orderNum) {
        int count = collectTypeService.updateParentCollectType(nodeId, parentId, orderNum);
        // Only exactly 0 counts as failure; any other value, including a negative one, returns
        // success.
        if (count == 0) {
            return Result.errorResult();
        }
        return Result.successResult();
    }
}
