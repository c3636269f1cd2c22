/*
 * Declares the demand data operations that DemandService calls with the request's parameter map.
 * List results feed PageHelper paging, and int results are treated as affected-row counts.
 */
package com.renmefen.report.web.demand.mapper;

import com.renmefen.report.web.demand.model.Demand;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**报表需求Mapper*/
@Repository
public interface DemandMapper{

	List<Demand> getHistoryDemand(Map<Object,Object> params);

	Demand getDemand(Map<Object, Object> params);

	int addDemand(Map<Object, Object> params);

	List<Demand> getDemandList(Map<Object,Object> params);

	int updateDemand(Map<Object, Object> params);

  
}
