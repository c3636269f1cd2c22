/*
 * Handles report sharing: the share management page, a paged list of shares, creation by organ,
 * role or user, single and batch deletion, and a user's rejections of shares. The list endpoint
 * picks its filter from shareFlag: shares the user made, shares visible to the user under their
 * share power, or the user's rejected shares. It then decorates each row with a readable target
 * label from the organ tree cache or the portal role names. Rejections record the current user as
 * their owner, so the list's rejection branch depends on rows the rejection endpoints create.
 */
package com.renmefen.report.web.design.controller;

import com.alibaba.fastjson.JSONArray;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.BaseController;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.Result;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.common.utils.StringConvert;
import com.renmefen.common.utils.StringUtil;
import com.renmefen.report.web.design.model.Rejection;
import com.renmefen.report.web.design.model.Share;
import com.renmefen.report.web.design.model.ShareList;
import com.renmefen.report.web.design.service.RejectionService;
import com.renmefen.report.web.design.service.ShareService;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping({"report/design/share"})
public class ShareController extends BaseController {

    public static final String BASE_URL = "design/share";
    private static final String BASE_PATH = "report/design/share/";
    @Resource
    private ShareService shareService;
    @Resource
    private RejectionService rejectionService;
    @Resource
    private TreeCacheService treeCacheService;

    protected String getBaseUrl() {
        return BASE_URL;
    }

    protected String getBasePath() {
        return BASE_PATH;
    }

    protected String getBasePermission() {
        return "design:share";
    }

    /**
     * @descrption 页面跳转
     */
    @RequestMapping
    public String enter(Model model) {
        logger.info("跳转到分享管理页面");
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        // An empty filter map fetches every role so the page can offer roles as share targets.
        model.addAttribute("roleList", ps.getAllRoles(new HashMap<>()));
        return BASE_PATH + "share-list";
    }


    @RequestMapping(value = "list", method = RequestMethod.POST)
    @ResponseBody
    public PageInfo<CommonEntity> list(@RequestParam Map<String, Object> params, Model model) {
        logger.info("分页显示建表记录，参数：" + params.toString());
        PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
        // shareFlag "0" lists shares the current user made.
        if (params.get("shareFlag") != null && params.get("shareFlag").toString().equals("0")) {
            params.put("sharername", ps.getPortalInfo("userName"));
        } else if (params.get("shareFlag") != null && params.get("shareFlag").toString().equals("1")) {
            // shareFlag "1" lets the service add the user's share-power conditions to params
            // before the sharer name is set.
            ShareService.joinSharePowerToParams(params);

            params.put("sharername", ps.getPortalInfo("userName"));
        } else {
            // Any other or missing shareFlag lists only shares the user has rejected, keyed by
            // their share ids.
            List<Rejection> list = rejectionService.getUserRejection();
            String[] rejections = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                rejections[i] = list.get(i).getShareId();
            }
            if (rejections != null && rejections.length > 0) {
                params.put("rejections", rejections);
            } else {
                // 无拒绝记录时 返回一个空的PageInfo
                return new PageInfo(new ArrayList());
            }
        }

        if (StringUtil.isNotEmpty(params.get("targetOrgan"))) {
            // A comma list such as "A01,B02" becomes the array ["A01","B02"] so the query can
            // match several organs.
            String[] organs = params.get("targetOrgan").toString().split(",");
            params.put("targetOrgan", organs);
        }

        if (params.containsKey("sortC")) {
            params.put("sortC", StringConvert.camelhumpToUnderline(params.get("sortC").toString()));
        }

        PageInfo<CommonEntity> page = shareService.queryPageInfo(params);

        // Rows are changed in place, so the labels travel in the same page object that is
        // returned.
        List<CommonEntity> list = page.getList();
        for (Iterator<CommonEntity> iterator = list.iterator(); iterator.hasNext(); ) {
            CommonEntity share = (CommonEntity) iterator.next();
            if (share.get("targetOrgan") != null && !share.get("targetOrgan").equals("")) {
                // Asks the cache for the organ at depth 1 under an empty root and takes the name
                // stored under the organ's own key; a missing key gives a null label.
                share.set("sharetarget", treeCacheService.getChildrens("", share.get("targetOrgan").toString(), 1).get(share.get("targetOrgan").toString()));
            } else if (share.get("targetRole") != null && !share.get("targetRole").equals("")) {
                share.set("sharetarget", ps.getRoleName(share.get("targetRole").toString()) + "(角色)");
            } else {
                // A row with no organ, role or user produces the text "null(用户)", because Java
                // string concatenation renders null that way.
                share.set("sharetarget", share.get("targetUser") + "(用户)");
            }
        }
        return page;
    }

    /**
     * @descrption 添加共享
     */
    @RequestMapping(value = "save", method = RequestMethod.POST)
    @ResponseBody
    public Result saveByOrgan(ShareList sharelist, @ModelAttribute Share share) {
        logger.info("开始添加分享或指标集");

        try {
            // Any exception from the batch save becomes an error result that carries its message
            // instead of propagating.
            shareService.savaShareBatch(sharelist, share);
        } catch (Exception e) {
            return Result.errorResult(e.getMessage());
        }

        return Result.successResult();
    }

    @RequestMapping(value = "saveByRole", method = RequestMethod.POST)
    @ResponseBody
    public Result saveByRole(@RequestParam Map<String, Object> params, @ModelAttribute Share share) {
        logger.info("分页显示建表记录，参数：" + params.toString());
        // Success depends on the service reporting at least one saved row.
        int count = shareService.saveByRole(params, share);
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }

    @RequestMapping(value = "saveByUser", method = RequestMethod.POST)
    @ResponseBody
    public Result saveByUser(@RequestParam Map<String, Object> params, @ModelAttribute Share share) {
        logger.info("分页显示建表记录，参数：" + params.toString());
        int count = shareService.saveByUser(params, share);
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }

    @RequestMapping(value = "delete", method = RequestMethod.POST)
    @ResponseBody
    public Result del(String pkid) {
        logger.info("开始删除报表");
        // The deleted count is not checked, so success is returned whether or not pkid matched.
        shareService.deleteShareReport(pkid);
        return Result.successResult();
    }

    @RequestMapping(value = "batchdelete", method = RequestMethod.POST)
    @ResponseBody
    public Result batchdelete(@RequestBody String reportStr) {
        logger.info("开始删除报表");
        // The request body must be a JSON array whose objects map onto Share fields; a malformed
        // body throws before anything is deleted.
        List<Share> reportList = JSONArray.parseArray(reportStr, Share.class);//解析成复杂类型的list；
        shareService.batchdeleteShareReport(reportList);

        return Result.successResult();
    }

    @RequestMapping(value = "rejection")
    @ResponseBody
    public Object addRejection(Rejection rejection) {

        int count = 0;
        try {
            PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
            // Overwrites any client-sent user code so a rejection is always recorded for the
            // caller; any failure here or in the service becomes an error result.
            rejection.setUserCode(ps.getPortalInfo("userName"));
            count = rejectionService.addRejectio(rejection);
        } catch (Exception e) {
            return Result.errorResult();
        }
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }

    @RequestMapping(value = "delrejection")
    @ResponseBody
    public Object delRejection(Rejection rejection) {

        int count = 0;
        try {
            PortalService ps = SpringContextHolder.getBean("portalServiceImpl");
            rejection.setUserCode(ps.getPortalInfo("userName"));
            // Deletes only under the caller's user code; a count of 0, meaning nothing matched,
            // returns an error.
            count = rejectionService.delRejectio(rejection);
        } catch (Exception e) {
            return Result.errorResult();
        }
        if (count > 0) {
            return Result.successResult();
        }
        return Result.errorResult();
    }
}
