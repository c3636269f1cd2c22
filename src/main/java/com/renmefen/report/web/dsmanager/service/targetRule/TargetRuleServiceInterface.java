package com.renmefen.report.web.dsmanager.service.targetRule;

import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;

import java.util.List;
import java.util.Map;

/**
 * Builds SQL text for target rules from a TargetRuleEntity; each method returns a statement or
 * condition string rather than data, except the row and column lookup.
 */
public interface TargetRuleServiceInterface {


    /**
     * 获取数据集的全部数据
     * @param targetRule
     */
    String fullSql(TargetRuleEntity targetRule);

    /**
     * 根据行列条件获取数据
     * @param targetRule
     */
    String foucusSql(TargetRuleEntity targetRule,Boolean flg);

    /**
     * 获取数据集的行列集合
     * @param targetRule
     */
    Map<String, List<String>> getColumsAndRows(TargetRuleEntity targetRule);

    /**
     * 初始模板加载
     * @param targetRuleEntity
     */
    String initDataSql(TargetRuleEntity targetRuleEntity,Boolean refreshFlag);
    /**
     * 根据数据集与指标公示获取聚合条件sql
     * @param targetRuleEntity
     */
    String ruleMachFormulas(TargetRuleEntity targetRuleEntity);

    /**
     * 根据数据集定义的维度钻取操作获取聚合条件sql
     * @param targetRuleEntity
     * @param value
     * @param aggregationForm
     */
    String dataDrilling(TargetRuleEntity targetRuleEntity,
                               String value, String aggregationForm,String deptName);
}
