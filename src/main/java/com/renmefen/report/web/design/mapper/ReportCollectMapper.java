/*
 * Reads and edits code_rep_collect rows, which pair a report_id with a collect_id, through generic
 * CRUD plus explicit SQL keyed on pkid or report_id.
 */
package com.renmefen.report.web.design.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.design.model.ReportCollect;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

/**
 * @Description 报表归并
 */
public interface ReportCollectMapper extends Mapper<ReportCollect> {

	List<CommonEntity> queryPageInfo(Map<String, Object> map);

	List<CommonEntity> list(Map<String, Object> map);

	ReportCollect selectAllType();

	@Delete("delete from code_rep_collect where pkid=#{pkid}")
	void deleteCollectReport(String pkid);

	int save();

	/**
	 * Placeholders bind by argument position, not by their order in the SQL: #{0} is collectId,
	 * #{1} is pkid and #{2} is orderNum, so reordering the Java parameters changes which column
	 * gets which value.
	 */
	@Update("update code_rep_collect set collect_id=#{0},order_num = #{2} where pkid=#{1}")
	int updateCollectReport(String collectId, String pkid,int orderNum);
	
	/**
	 * Renames every row that shares the report_id, so the returned count can exceed one.
	 */
	@Update("update code_rep_collect set collect_report_name=#{0} where report_id=#{1}")
	int updateCollectReportById(String collectReportName, String reportId);
	
}
