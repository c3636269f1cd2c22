/*
 * Records an approval result on the plan rows that match an organ, report and date. It selects
 * them through PlanMapper and then rewrites each one by primary key.
 */
package com.renmefen.report.web.blue.service;

import com.renmefen.report.web.blue.mapper.PlanMapper;
import com.renmefen.report.web.blue.model.PlanModel;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("report/approveService")
public class ApproveService {

	@Autowired
	private PlanMapper planMapper;

	/**
	 * 在报表的填报计划上记录审核结果：通过时已审核数记为已填报数，驳回时记为0
	 *
	 * @return 记录了结果的填报计划条数，0表示没有对应的填报计划
	 */
	public int updateStatus(String organCode, String reportId, String blueDate, boolean approve) {
		PlanModel query = new PlanModel();
		query.setOrganCode(organCode);
		query.setReportId(reportId);
		query.setBlueDate(blueDate);
		// If any key is null the mapper is not called, the loop does nothing and 0 is returned.
		List<PlanModel> plans = organCode == null || reportId == null || blueDate == null ? Collections.<PlanModel>emptyList() : planMapper.select(query);
		for (PlanModel plan : plans) {
			// Example: hadBlue "5" with approve true stores "5"; with approve false it stores "0".
			plan.setHadApprove(approve ? plan.getHadBlue() : "0");
			planMapper.updateByPrimaryKey(plan);
		}
		// This is the number of rows found, each of which was written once.
		return plans.size();
	}

}
