/*
 * MyBatis mapper for job records. The generic Mapper base supplies entity CRUD, and the declared
 * methods add save, update, delete, lookups by id and group, counting and paging.
 */
package com.renmefen.report.web.schedule.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.model.KrmJobInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface KrmJobInfoMapper extends Mapper<KrmJobInfo>{

    public int save(KrmJobInfo info);

    public KrmJobInfo loadById(@Param("id") int id);

    public int updatejob(KrmJobInfo updatejobinfo);

    public int deletejob(@Param("id") int id);

    public List<KrmJobInfo> getJobsByGroup(@Param("jobGroup") int jobGroup);

    public int findAllCount();

    public List<CommonEntity> pageList( Map<String, Object> parasmap);

	/**
	 * Returns the comma-separated ids of the jobs that depend on the given job; KrmJobListener
	 * splits the result on commas.
	 */
	public String loadDependenceById(int ableproviderId);

	public int updateSubJob(String jobId, String subJobIds);

}
