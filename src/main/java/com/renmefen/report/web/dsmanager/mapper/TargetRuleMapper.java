/*
 * Database calls for TargetRuleEntity rules: save, update, lookup by rule code and a code check.
 * The filtered list returns CommonEntity rows rather than TargetRuleEntity, and generic CRUD is
 * inherited from tk.mybatis Mapper.
 */
package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface TargetRuleMapper extends Mapper<TargetRuleEntity> {

	/**保存取数规则**/
	public int saveTargetRule(TargetRuleEntity tEntity);
	/**取数规则列表**/
	public List<CommonEntity>getTargetRule(Map<String, Object>mapData);
	
	/**通过取数规则编码取对象**/
	public TargetRuleEntity getRuleCode(String tar_code);
	
	/**判断取数规则编码是否存在**/
	public int checkRuleCode(String ruleCode);
	/**修改取数规则**/
	public int updateTargetRule(TargetRuleEntity tEntity);
}
