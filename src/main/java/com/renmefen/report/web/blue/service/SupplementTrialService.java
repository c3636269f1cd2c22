/*
 * Builds a paged list of plan rows for the current user's organ and labels each row with its organ
 * name. queryPlanList reads the organ from the portal service and starts PageHelper paging on the
 * request parameters. It then runs PlanMapper.queryPageInfo, looks up each row's organCode in the
 * tree cache, stores the result as organname, and wraps the list in a PageInfo.
 */
package com.renmefen.report.web.blue.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.blue.mapper.PlanMapper;
import com.renmefen.report.web.blue.model.PlanModel;
import com.renmefen.report.web.report.cachemanager.TreeCacheService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("report/supplementTrialService")
public class SupplementTrialService extends ServiceMybatis<PlanModel> {
    @Autowired
    private PlanMapper planMapper;
    @Autowired
    private PlanService planService;
    @Autowired
    private TreeCacheService treeCacheService;

    public void queryPlanList(Dto in, DtoImpl out) throws Exception {
        Map params = in.getMap("params");
        // The portal service is fetched from the Spring context by bean name on every call.
        PortalService ps = (PortalService) SpringContextHolder.getBean("portalServiceImpl");
        String organId = ps.getPortalInfo("userOrgan");
        // The session organ overwrites any organId the client sent in params.
        params.put("organId", organId);
        // PageHelper pages the next query run on this thread, so this call must stay directly
        // before queryPageInfo.
        PageHelper.startPage(params);
        List<CommonEntity> list = planMapper.queryPageInfo(params);
        // For a null or empty result, naming is skipped and a PageInfo is still returned.
        if (list != null && list.size() > 0) {
            CommonEntity commonEntity = null;
            String organCode = "";
            String organName = "";
            for (int x = 0; x < list.size(); x++) {
                commonEntity = list.get(x);
                organCode = commonEntity.getString("organCode");
                // The returned map is keyed by organ code; a code missing from it leaves organname
                // null.
                organName = (String) treeCacheService.getChildrens("", organCode, 1).get(organCode);
                commonEntity.set("organname", organName);
                list.set(x, commonEntity);
            }
        }

        out.put("pageInfo", new PageInfo(list));
    }
}
