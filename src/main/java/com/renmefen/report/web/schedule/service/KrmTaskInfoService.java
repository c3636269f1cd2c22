/*
 * Thin wrapper over KrmTaskInfoMapper for task definitions. It offers a paged listing through
 * PageHelper, fetching all tasks, fetching one by example or by name, and two insert paths.
 * savetask returns the mapper's int result, while insertTask returns nothing.
 */
package com.renmefen.report.web.schedule.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.mapper.KrmTaskInfoMapper;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("report/krmTaskInfoService")
public class KrmTaskInfoService {

    @Resource
    private KrmTaskInfoMapper krmTaskInfoMapper;

    /**
     * startPage must come right before the query so the paging in params applies to it.
     */
    public PageInfo<CommonEntity> pageList(Map<String, Object> params){
        List<CommonEntity> list = null;
        PageHelper.startPage(params);
        list = krmTaskInfoMapper.pageList(params);
        return new PageInfo<CommonEntity>(list);
    }

    public int savetask(KrmTaskInfo krmTaskInfo){
        return krmTaskInfoMapper.savetask(krmTaskInfo);
    }
    public List<KrmTaskInfo> selectAll() {
        return krmTaskInfoMapper.selectAll();
    }

    /**
     * Matches on the fields set in the example object; KrmJobInfoService sets only taskId.
     */
    public KrmTaskInfo selectOne(KrmTaskInfo krmTaskInfo) {
        return krmTaskInfoMapper.selectOne(krmTaskInfo);
    }

    public KrmTaskInfo selectTaskByName(String taskName){
        return krmTaskInfoMapper.selectTaskByName(taskName);
    }
    public void insertTask(KrmTaskInfo krmTaskInfo){
        krmTaskInfoMapper.insertTask(krmTaskInfo);
    }

}
