/*
 * Spring service for target-rule list entries. It inserts new entries with creator details taken
 * from the portal service and updates existing entries selectively. It also pages queries, deletes
 * by primary key and checks whether a rule code is already in use.
 */
package com.renmefen.report.web.dsmanager.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.service.PortalService;
import com.renmefen.common.utils.SpringContextHolder;
import com.renmefen.report.web.dsmanager.mapper.TargetRuleMapper;
import com.renmefen.report.web.dsmanager.model.TargetRuleEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/targetRuleService")
public class TargetRuleService extends ServiceMybatis<TargetRuleEntity> {

	@Resource
	private TargetRuleMapper targetRuleMapper;
	public int saveTargetRule(TargetRuleEntity targetRule) {
		return targetRuleMapper.saveTargetRule(targetRule);
	}

	/**
	 * A type of "add" inserts; any other value updates by primary key. Both paths throw if no row
	 * was affected.
	 */
	public void addOrUpdateTargetRule(TargetRuleEntity targetRule,String type) {
		int count=0;
		if(type.equals("add")){
			logger.info("新增指规则清单");
			// Dashes are stripped, e.g. "2020-01-31" becomes "20200131".
			targetRule.setStartDate(targetRule.getStartDate().replaceAll("-",""));
			// This createDate is overwritten below with today's date in yyyyMMdd form, so the
			// final stored value is today's date.
			targetRule.setCreateDate(targetRule.getStartDate().replaceAll("-",""));
			// getStartDate() and getFailDate() must be non-null.
			targetRule.setFailDate(targetRule.getFailDate().replaceAll("-",""));
			// The portal service bean is looked up by name on each call to read the current user's
			// account and organ.
			String userName = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userName");
			targetRule.setCreateAccount(userName);
			String organId = ((PortalService) SpringContextHolder.getBean("portalServiceImpl")).getPortalInfo("userOrgan");
			targetRule.setCreateOrgan(organId);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String format = df.format(new Date());
			System.out.println("当前的日期为:"+format);
			targetRule.setCreateDate(format);
			count=targetRuleMapper.saveTargetRule(targetRule);
		}else{
			logger.info("修改规则清单");
			// The update path does not strip dashes or set creator fields. Fields left null on
			// targetRule keep their stored values because the update is selective.
			count=targetRuleMapper.updateByPrimaryKeySelective(targetRule);
		}
		if(count<=0){
			throw new RuntimeException("新增或修改规则清单信息错误");
		}
	}

	public PageInfo<CommonEntity> queryPageInfo(Map<String, Object> params) {
		List<CommonEntity> list = null;
		try {
			PageHelper.startPage(params);
			list = targetRuleMapper.getTargetRule(params);
		} catch (Exception e) {
			// On an exception, paging is restarted and the query is run once more; a second
			// failure propagates to the caller.
			PageHelper.startPage(params);
			list = targetRuleMapper.getTargetRule(params);
		}
		return new PageInfo<>(list);
	}

    public TargetRuleEntity getRuleCode(String ruleCode) {

		return targetRuleMapper.getRuleCode(ruleCode);
    }

	public int deleteTragetRule(String ruleCode) {
		// The rule code is used directly as the primary key for the inherited delete.
		return deleteByPrimaryKey(ruleCode);
	}

	public Boolean checkRuleCode(String ruleCode) {
		// Returns false when the mapper counts any row for this code and true when the count is 0.
		if(targetRuleMapper.checkRuleCode(ruleCode) > 0){
			return false;
		}else{
			return true;
		}
	}
}
