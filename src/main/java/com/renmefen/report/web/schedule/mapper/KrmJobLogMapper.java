/*
 * MyBatis mapper for job execution log rows, which are saved at job start and updated with end
 * time and run time once the job finishes.
 */
package com.renmefen.report.web.schedule.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.model.KrmJobLog;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface KrmJobLogMapper extends Mapper<KrmJobLog>{
	
	 public List<CommonEntity> pageList(Map<String, Object> parasmap);

	 public List<CommonEntity> load(Map<String, Object> parasmap,@Param("id")int id);

	public int save(KrmJobLog smartjoblog);

	public int deletelog(@Param("id") int id);

	public int updatelog(KrmJobLog xxljoblog);


	
}
