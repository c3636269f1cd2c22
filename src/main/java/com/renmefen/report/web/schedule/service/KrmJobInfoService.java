/*
 * Keeps job rows in the database and jobs in the Quartz scheduler in step. Each operation loads or
 * saves a KrmJobInfo through KrmJobInfoMapper, then hands the job to QuartzSchedulerManager under
 * a key built the same way every time: name is the job id as text and group is the job's jobGroup.
 * Scheduler results come back as ReturnT.SUCCESS or FAIL. triggerJob, updateJob and
 * runTaskImmediately catch SchedulerException, log it and return a failure result instead of
 * throwing.
 */
package com.renmefen.report.web.schedule.service;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.schedule.mapper.KrmJobInfoMapper;
import com.renmefen.report.web.schedule.mapper.KrmJobLogMapper;
import com.renmefen.report.web.schedule.mapper.KrmTaskInfoMapper;
import com.renmefen.report.web.schedule.model.KrmJobInfo;
import com.renmefen.report.web.schedule.model.KrmTaskInfo;
import com.renmefen.report.web.schedule.model.ReturnT;
import com.renmefen.report.web.schedule.quartz.QuartzSchedulerManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.ibatis.annotations.Param;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("report/krmJobInfoService")
public class KrmJobInfoService {
    private static final Logger logger = LoggerFactory.getLogger(KrmJobInfoService.class);
    @Resource
    private KrmJobInfoMapper krmJobInfoMapper;
    /**
     * Used in this class only by remove, to delete the job's log rows along with the job.
     */
    @Resource
    private KrmJobLogMapper krmJobLogMapper;
    /**
     * Used only by runTaskImmediately, to fetch the task that supplies the executor, dates and
     * cron.
     */
    @Resource
    private KrmTaskInfoMapper krmTaskInfoMapper;

    /**
     * PageHelper.startPage(params) must run directly before the mapper query so the paging in
     * params applies to it. Each row is then cast to KrmJobInfo and passed to
     * QuartzSchedulerManager.fillJobInfo before PageInfo wraps the list with its page totals.
     */
    public PageInfo<CommonEntity> pageList(Map<String, Object> params){
        List<CommonEntity> list = null;
        PageHelper.startPage(params);
        list = krmJobInfoMapper.pageList(params);
        for(Iterator iterator = list.iterator(); iterator.hasNext();){
            KrmJobInfo jobInfo = (KrmJobInfo)iterator.next();
            QuartzSchedulerManager.fillJobInfo(jobInfo);
        }
        return new PageInfo<CommonEntity>(list);
    }

    /**
     * Deletes the job row and its log rows before removing the Quartz job. If the scheduler
     * reports false, FAIL is returned although the database rows are already gone. An unknown id
     * gives a null row, and getJobGroup then throws a NullPointerException.
     */
    public ReturnT<String> remove(int id) {
        KrmJobInfo krmJobInfo = krmJobInfoMapper.loadById(id);
        String group = krmJobInfo.getJobGroup();
        // The Quartz name is the numeric id as text: id 42 gives name "42". Every method here
        // builds the key this way.
        String name = String.valueOf(krmJobInfo.getId());
        krmJobInfoMapper.deletejob(id);
        krmJobLogMapper.deletelog(id);
        boolean ret = QuartzSchedulerManager.removeJob(name, group);
        return ret?ReturnT.SUCCESS:ReturnT.FAIL;
    }

    /**
     * Loads the row only to build the Quartz key; the database row itself is not changed.
     */
    public ReturnT<String> pauseJob(int id) throws SchedulerException {
        KrmJobInfo xxlJobInfo = krmJobInfoMapper.loadById(id);
        // String.valueOf turns a null group into the text "null" instead of failing.
        String group = String.valueOf(xxlJobInfo.getJobGroup());
        String name = String.valueOf(xxlJobInfo.getId());
        boolean ret = QuartzSchedulerManager.pauseJob(name, group);
        return ret?ReturnT.SUCCESS:ReturnT.FAIL;
    }

    /**
     * Only inserts the row and registers nothing with the scheduler. A negative id read back after
     * save is reported as code 500.
     */
    public ReturnT<String> addJob(KrmJobInfo jobInfo) throws SchedulerException {
        krmJobInfoMapper.save(jobInfo);
        if (jobInfo.getId() < 0) {
            return new ReturnT<String>(500, "jobinfo_field_add system_fail");
        }
        return ReturnT.SUCCESS;
    }

    /**
     * Unlike remove, pauseJob and resumeJob, this checks for a missing row first and answers with
     * code 500.
     */
    public ReturnT<String> triggerJob(int id) {
        KrmJobInfo krmJobInfo = krmJobInfoMapper.loadById(id);
        if (krmJobInfo == null) {
            return new ReturnT<String>(500, "jobinfo_field_id system_unvalid");
        }

        String group = String.valueOf(krmJobInfo.getJobGroup());
        String name = String.valueOf(krmJobInfo.getId());
        try {
            QuartzSchedulerManager.triggerJob(name, group);
            return ReturnT.SUCCESS;
        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
            return new ReturnT<String>(500, e.getMessage());
        }
    }

    /**
     * Same key building as pauseJob, and likewise leaves the database row unchanged.
     */
    public ReturnT<String> resumeJob(int id) {
        KrmJobInfo xxlJobInfo = krmJobInfoMapper.loadById(id);
        String group = String.valueOf(xxlJobInfo.getJobGroup());
        String name = String.valueOf(xxlJobInfo.getId());
        boolean ret = QuartzSchedulerManager.resumeJob(name, group);
        return ret?ReturnT.SUCCESS:ReturnT.FAIL;
    }

    /**
     * Copies only cron, description and executor param from the argument onto the stored row, so
     * any other field in the argument is ignored.
     */
    public ReturnT<String> updateJob(KrmJobInfo jobInfo) {

        // stage1. valid base
        KrmJobInfo exists_jobInfo = krmJobInfoMapper.loadById(jobInfo.getId());
        if (exists_jobInfo == null) {
            return new ReturnT<String>(500, "jobinfo_field_id system_not_found");
        }

        // stage2. update quartz-job
        exists_jobInfo.setJobCron(jobInfo.getJobCron());
        exists_jobInfo.setJobDesc(jobInfo.getJobDesc());

        exists_jobInfo.setExecutorParam(jobInfo.getExecutorParam());
        // The row is written before rescheduling, so a scheduler failure still leaves the database
        // updated.
        krmJobInfoMapper.updatejob(exists_jobInfo);

        String qz_group = String.valueOf(exists_jobInfo.getJobGroup());
        String qz_name = String.valueOf(exists_jobInfo.getId());
        try {
            // The new cron is applied under the unchanged name and group key.
            boolean ret = QuartzSchedulerManager.rescheduleJob(qz_name, qz_group, exists_jobInfo.getJobCron());
            return ret?ReturnT.SUCCESS:ReturnT.FAIL;
        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
            return ReturnT.FAIL;
        }

    }


    /**
     * Builds a one-off run from a task's executor, dates and cron, applied to the loaded job,
     * which is not saved.
     */
    public ReturnT<String> runTaskImmediately(int taskid,Integer jobid){
        // The task is looked up by example with only taskId set.
        KrmTaskInfo krmTaskInfo = new KrmTaskInfo();
        krmTaskInfo.setTaskId(taskid);
        krmTaskInfo=krmTaskInfoMapper.selectOne(krmTaskInfo);
        // If no task or no job matches, the setter calls below throw a NullPointerException on the
        // null result.
        KrmJobInfo jobInfo = krmJobInfoMapper.loadById(jobid);
        jobInfo.setExecutor(krmTaskInfo.getTaskExecutor());
        jobInfo.setStartDate(krmTaskInfo.getTaskStartTime());
        jobInfo.setEndDate(krmTaskInfo.getTaskEndTime());
        jobInfo.setJobCron(krmTaskInfo.getTaskCron());
        try {
            QuartzSchedulerManager.runTaskImmediately(jobInfo);
        } catch (SchedulerException e) {
            logger.error(e.getMessage(), e);
            return new ReturnT<String>(500, e.getMessage());
        }
        // Returns SUCCESS only when the scheduler accepted the run.
        return ReturnT.SUCCESS;
    }

    public String loadDependenceById(int id) {
        String krmJobInfos = krmJobInfoMapper.loadDependenceById(id);
        return krmJobInfos;
    }

    public KrmJobInfo loadById(@Param("id") int id) {
        return krmJobInfoMapper.loadById(id);
    }

    public int updateSubJob(@Param("id") String id,@Param("jobdependence") String jobdependence){
        return krmJobInfoMapper.updateSubJob(id, jobdependence);
    }
    /**
     * Same insert and id check as addJob, then asks the scheduler to run the saved job. If runJob
     * returns false, FAIL is returned but the new row stays in the database.
     */
    public ReturnT<String> runJob(KrmJobInfo jobInfo) {
        krmJobInfoMapper.save(jobInfo);
        if (jobInfo.getId() < 0) {
            return new ReturnT<String>(500, "jobinfo_field_add system_fail");
        }
       return QuartzSchedulerManager.runJob(jobInfo)?ReturnT.SUCCESS:ReturnT.FAIL;

    }

}
