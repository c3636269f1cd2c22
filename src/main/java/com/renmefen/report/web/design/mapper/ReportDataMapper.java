/*
 * Read-only lookups keyed by an index set code and either one date or a date range, returning raw
 * column maps instead of model objects.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.report.web.design.model.ReportData;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 报表数据
 */
public interface ReportDataMapper extends Mapper<ReportData> {

	Map<String, Object> getIndexsetByCodeAndDate(@Param("indexsetCode")String indexSetCode,@Param("date") String date);
	
	Map<String, Object> getDataSourceByIndexsetCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("date")String date);

	List<Map<String, Object>> getRepStoreMappingByIndexsetCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("date")String date);

	List<Map<String, Object>> getRepItemByIndexsetCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("date")String date);

	List<Map<String, Object>> getRepTargetByIndexsetCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("date")String date);

	/**
	 * This range query binds startDate and endDate, while the other range queries bind dateFrom
	 * and dateTo.
	 */
	List<Map<String, Object>> getTargetsByIndexsetCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("startDate")String startDate, @Param("endDate")String endDate);

	List<Map<String, Object>> getItemByIndexsetCodeAndDateRange(@Param("indexsetCode")String indexSetCode, @Param("dateFrom")String dateFrom, @Param("dateTo")String dateTo);

	List<Map<String, Object>> getFormulaByCodeAndDate(@Param("indexsetCode")String indexSetCode, @Param("date")String date);

	/**
	 * Several codes travel as one String bound as indexsetCodes, while the two methods below bind
	 * indexSetCodes with an upper-case S.
	 */
	List<Map<String,String>> getFormulaByCodesAndDate(@Param("indexsetCodes")String indexSetCodes, @Param("date")String date);

	/**
	 * Returns string-valued maps, like the other formula and parameter queries, so callers read
	 * values without casting.
	 */
	List<Map<String, String>> getRightFormulaByLeftFormula(@Param("leftFormulaStr")String leftFormulaStr, @Param("date")String date);

	List<Map<String, String>> getParamtersByIndexSetCodes(@Param("indexSetCodes")String indexSetCodes);

	List<Map<String, String>> getOrganMappingCountByIndexSetCodes(@Param("indexSetCodes")String indexSetCodes);

	List<Map<String, Object>> getRepStoreMappingByIndexsetCodeAndDateRange(@Param("indexsetCode")String indexSetCode, @Param("dateFrom")String dateFrom, @Param("dateTo")String dateTo);

}
