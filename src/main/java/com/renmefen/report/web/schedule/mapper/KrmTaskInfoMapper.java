/*
 * MyBatis mapper for task records, adding paging, two insert methods and lookup by task name;
 * Krmjob2 looks a task up by its Quartz job group.
 */
package com.renmefen.report.web.schedule.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;

import java.util.List;
import java.util.Map;

import tk.mybatis.mapper.common.Mapper;

public interface KrmTaskInfoMapper extends Mapper<KrmTaskInfo>{
	List<CommonEntity> pageList(Map<String, Object> parasMap);
	public int savetask(KrmTaskInfo krmTaskInfo);
	public KrmTaskInfo  selectTaskByName(String taskName);
	public void insertTask(KrmTaskInfo krmTaskInfo);
}
