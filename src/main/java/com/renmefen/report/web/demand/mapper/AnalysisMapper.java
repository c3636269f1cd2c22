/*
 * Declares the demand-analysis data operations used by both services. Each takes a loose parameter
 * map, and callers treat the int results as affected-row counts.
 */
package com.renmefen.report.web.demand.mapper;

import com.renmefen.report.web.demand.model.DemandAnalysis;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**报表需求分析Mapper*/
@Repository
public interface AnalysisMapper {

	int delAnalysis(Map<Object, Object> params);

	List<DemandAnalysis> getHistoryAnalysis(Map<Object,Object> params);

	DemandAnalysis getAnalysis(Map<Object, Object> params);

	int addAnalysis(Map<Object, Object> params);

	int updateAnalysis(Map<Object, Object> params);

}
