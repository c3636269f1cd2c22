/*
 * Thin wrapper over KrmJobLogMapper for job log rows: paged listing, paged loading with an extra
 * id, and insert, update and delete. Each paged method calls PageHelper.startPage(params)
 * immediately before its query, so the page settings in params apply to that query and PageInfo
 * carries the totals.
 */
package com.renmefen.report.web.schedule.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.mapper.KrmJobLogMapper;
import com.renmefen.report.web.schedule.model.KrmJobLog;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Service;

@Service("report/krmJobLogService")
public class KrmJobLogService {

    @Resource
    private KrmJobLogMapper krmJobLogMapper;

    public PageInfo<CommonEntity> pageList(Map<String, Object> params){
        List<CommonEntity> list = null;
        PageHelper.startPage(params);
        list = krmJobLogMapper.pageList(params);
        return new PageInfo<CommonEntity>(list);
    }

    /**
     * The same params map supplies both the page settings and the query values, and id is passed
     * to the mapper next to them.
     */
    public PageInfo<CommonEntity> load(Map<String, Object> params,@Param("id")int id){
        List<CommonEntity> list = null;
        PageHelper.startPage(params);
        list = krmJobLogMapper.load(params,id);
        return new PageInfo<CommonEntity>(list);
    }

    public int save(KrmJobLog xxlJobLog) {
        return krmJobLogMapper.save(xxlJobLog);
    }

    /**
     * Takes a job id, the same key KrmJobInfoService.remove passes when it calls this mapper
     * method directly.
     */
    public int deletelog(@Param("jobId") int jobId){
        return krmJobLogMapper.deletelog(jobId);
    }

    public int updatelog(KrmJobLog krmJobLog){
        return krmJobLogMapper.updatelog(krmJobLog);
    }

}
