/*
 * Passes plan paging queries to PlanMapper, either unrestricted or limited to a given list of
 * organ codes.
 */
package com.renmefen.report.web.blue.service;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.blue.mapper.PlanMapper;
import com.renmefen.report.web.blue.model.PlanModel;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("report/planService")
public class PlanService extends ServiceMybatis<PlanModel> {
    @Autowired
    private PlanMapper planMapper;

    /**
     * No PageHelper.startPage call is made here, unlike SupplementTrialService.queryPlanList, so
     * any paging has to be started by the caller.
     */
    public List<CommonEntity> queryPageInfo(Map params) {
        return planMapper.queryPageInfo(params);
    }

    public List<CommonEntity> queryPageInfoInOrgans(List<String> list, Map params) {
        // Writes into the caller's map: any earlier organCodeList is overwritten, and the list
        // stays in the map after the call.
        params.put("organCodeList", list);
        return planMapper.queryPageInfoInOrgans(params);
    }
}
