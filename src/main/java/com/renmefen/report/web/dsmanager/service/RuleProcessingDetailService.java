/*
 * Spring service that inserts rule-processing detail rows through the inherited MyBatis base and
 * deletes them by rule code; an insert that writes no row is raised as an error.
 */
package com.renmefen.report.web.dsmanager.service;

import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.report.web.dsmanager.model.RuleProcessingDetailEntity;

import org.springframework.stereotype.Service;

@Service("ruleProcessingDetailService")
public class RuleProcessingDetailService extends ServiceMybatis<RuleProcessingDetailEntity> {
    public void addRuleProcessingDetail(RuleProcessingDetailEntity ruleProcessingDetailEntity){
        // insertSelective returns the number of rows written, so a count of zero means nothing was
        // stored and a RuntimeException is thrown to stop the caller.
        int count = insertSelective(ruleProcessingDetailEntity);
        if (count == 0){
            throw new RuntimeException("添加指标加工明细错误");
        }
    }

    public void delRuleProcessingDetailByRuleId(String ruleId){
        // The entity is used only as a match pattern. The ruleId argument goes into the ruleCode
        // field, so delete targets rows by rule code.
        RuleProcessingDetailEntity ruleProcessingDetailEntity = new RuleProcessingDetailEntity();
        ruleProcessingDetailEntity.setRuleCode(ruleId);
        delete(ruleProcessingDetailEntity);
    }
}
