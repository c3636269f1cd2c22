/*
 * Maps workflow instance records: the tk.mybatis Mapper supplies generic CRUD on WorkFlowInstance,
 * and the custom methods take parameter maps. selectByInstanceId carries its SQL inline, and the
 * report name it reads fills reportName in the done-task list.
 */
package com.renmefen.report.web.blue.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.common.model.WorkFlowInstance;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WorkFlowInstanceMapper extends Mapper<WorkFlowInstance> {
	
	public List<WorkFlowInstance> getInstanceList(Map<Object , Object> mapper);
	public int saveInstance(Map<Object,Object> mapper);
	
	public List<CommonEntity> queryPageInfo(Map<String,Object> mapper);
	 @Select({ "select report_name from act_pro_instance where instance_id=#{instance_id}" })
	 public String selectByInstanceId(@Param("instance_id") String instanceId);

}
