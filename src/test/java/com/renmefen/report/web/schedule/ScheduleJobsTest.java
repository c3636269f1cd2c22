/*
 * Exercises the schedule module through its web endpoints and checks the effects three ways: in
 * the JSON answers, in the qrtz_trigger_task, qrtz_trigger_info and qrtz_trigger_log tables read
 * through JdbcTemplate, and on the Quartz scheduler. The helpers create a task with a cron and a
 * date window, attach jobs that run QuickJob, and count log rows per job. The tests then start,
 * pause, trigger, resume, update and remove jobs. Runs happen on scheduler threads after the
 * request returns, so results are polled with waitFor. Each test uses its own task and job names,
 * because the helpers look rows up by name.
 */
package com.renmefen.report.web.schedule;

import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.renmefen.report.web.WebTestBase;
import com.renmefen.report.web.schedule.jobs.Krmjob2;
import com.renmefen.report.web.schedule.quartz.QuartzSchedulerManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.TriggerKey;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Schedulable tasks, jobs on Quartz with their dependent jobs, the monitor and the job logs. */
public class ScheduleJobsTest extends WebTestBase {

	private static final String URL = "/report/quartz/krmschedule/";

	/** Krmjob2 without its six-second business */
	public static class QuickJob extends Krmjob2 {
		/**
		 * Only the business step is emptied; the rest of Krmjob2's run is inherited, so runs still
		 * end with the log rows the tests count.
		 */
		@Override
		public void dealWithBusiness(JobDataMap parasmap) {
		}
	}

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * start_date is fixed at 2020-01-01; endDate lets a test build a task whose window has already
	 * closed. Callers check the answer themselves, which is code 1 on success.
	 */
	private ResultActions task(String name, String cron, String endDate) throws Exception {
		return mvc.perform(post(URL + "taskinfo/insertTask").param("taskName", name).param("taskDesc", name).param("job_cron", cron)
				.param("start_date", "2020-01-01").param("end_date", endDate).param("job_type", "0").param("taskValid", "1")
				.param("taskExecutor", QuickJob.class.getName()));
	}

	/**
	 * queryForObject throws unless exactly one row matches, so task names must be unique across
	 * the tests.
	 */
	private int taskId(String name) {
		return jdbcTemplate.queryForObject("select task_id from qrtz_trigger_task where task_name = ?", Integer.class, name);
	}

	/** adds a job to the task and returns its id */
	private int job(String task, String name, String dependence) throws Exception {
		MockHttpServletRequestBuilder add = post(URL + "jobinfo/addJob").param("taskId", String.valueOf(taskId(task)))
				.param("jobName", name).param("jobDesc", name).param("jobType", "0").param("executor", QuickJob.class.getName())
				.param("executorParam", "p=1");
		// jobDependence is left out entirely when null rather than sent empty; job endpoints
		// answer code 200 on success, unlike the task insert's 1.
		mvc.perform(dependence == null ? add : add.param("jobDependence", dependence)).andExpect(jsonPath("$.code").value(200));
		// The new job's id is read back by its name, which therefore must be unique.
		return jdbcTemplate.queryForObject("select id from qrtz_trigger_info where job_name = ?", Integer.class, name);
	}

	private ResultActions jobs(String group) throws Exception {
		return mvc.perform(get(URL + "monitor/list").param("jobGroup", group).param("pageNum", "1").param("pageSize", "10"));
	}

	/**
	 * Each fire writes one log row, so the row count is the number of runs so far.
	 */
	private int runs(int jobId) {
		return jdbcTemplate.queryForObject("select count(*) from qrtz_trigger_log where job_id = ?", Integer.class, jobId);
	}

	/**
	 * Polls up to 80 times at 100 ms, about 8 s, then checks once more so a condition reached
	 * during the last sleep still passes.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not reached in time");
		}
	}

	@Test
	public void manageTasks() throws Exception {
		mvc.perform(get(URL + "taskinfo")).andExpect(view().name("schedule/schedule-task-list"));
		mvc.perform(get(URL + "taskinfo/addtask/showlayer").param("taskName", "TT1"))
				.andExpect(view().name("schedule/schedule-task-add")).andExpect(model().attributeExists("krmTaskInfo"));
		// The same task form answers code 1 from insertTask but 200 from save.
		task("TT1", "0/5 * * * * ?", "2099-12-31").andExpect(jsonPath("$.code").value(1));
		mvc.perform(post(URL + "taskinfo/save").param("taskName", "TT2").param("taskDesc", "second").param("taskCron", "0 0 1 * * ?"))
				.andExpect(jsonPath("$.code").value(200));
		// Both tasks match "TT"; TT1 comes first, and createUser shows the test's signed-in user,
		// admin.
		mvc.perform(get(URL + "taskinfo/list").param("taskName", "TT").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.list[0].taskName").value("TT1"))
				.andExpect(jsonPath("$.list[0].taskCron").value("0/5 * * * * ?"))
				.andExpect(jsonPath("$.list[0].createUser").value("admin"))
				.andExpect(jsonPath("$.list[1].taskDesc").value("second"));
	}

	@Test
	public void manageJobs() throws Exception {
		task("TJA", "0/2 * * * * ?", "2099-12-31");
		task("TJB", "0 0 1 * * ?", "2099-12-31");
		mvc.perform(get(URL + "jobinfo")).andExpect(view().name("schedule/schedule-job-list"));
		mvc.perform(get(URL + "jobinfo/addjob/showlayer")).andExpect(view().name("schedule/schedule-job-add"))
				.andExpect(model().attributeExists("taskList"));
		// The child is created first because the parent's jobDependence needs its id.
		int child = job("TJB", "TJ-child", null);
		int parent = job("TJA", "TJ-parent", String.valueOf(child));

		// on the task's cron, each run followed by the dependent job under its own task, which keeps its own schedule
		mvc.perform(post(URL + "jobinfo/runTaskImmediately").param("taskId", String.valueOf(taskId("TJB")))
				.param("id", String.valueOf(child))).andExpect(jsonPath("$.code").value(200));
		// TJA fires every 2 s while TJB fires only at 01:00, so the wait normally sees the child
		// run only because it follows the parent.
		mvc.perform(post(URL + "jobinfo/runTaskImmediately").param("taskId", String.valueOf(taskId("TJA")))
				.param("id", String.valueOf(parent))).andExpect(jsonPath("$.code").value(200));
		waitFor(() -> runs(parent) >= 2 && runs(child) >= 1);
		// The child's log row carries its own task name as group, so it ran under TJB and not
		// under the parent's task.
		Map<String, Object> log = jdbcTemplate.queryForList("select * from qrtz_trigger_log where job_id = ?", child).get(0);
		assertEquals("TJB", log.get("job_group"));
		assertNotNull(log.get("trigger_end_time"));
		// The child's own cron trigger still exists under key (child id, TJB) after running as a
		// dependent.
		assertTrue(QuartzSchedulerManager.getScheduler().getTrigger(TriggerKey.triggerKey(String.valueOf(child), "TJB")) instanceof CronTrigger);

		mvc.perform(post(URL + "jobinfo/pauseJob").param("id", String.valueOf(parent))).andExpect(jsonPath("$.code").value(200));
		// 300 ms lets a run already in progress log before the baseline is taken; the 2500 ms that
		// follow cover at least one 2-second fire time, so an unchanged count shows the pause
		// holds.
		Thread.sleep(300);
		int paused = runs(parent);
		Thread.sleep(2500);
		assertEquals(paused, runs(parent));
		// A manual trigger runs even while paused, adding exactly one row.
		mvc.perform(post(URL + "jobinfo/trigger/" + parent)).andExpect(jsonPath("$.code").value(200));
		waitFor(() -> runs(parent) == paused + 1);
		mvc.perform(post(URL + "jobinfo/resumeJob").param("id", String.valueOf(parent))).andExpect(jsonPath("$.code").value(200));
		// After the resume the cron fires again, so the count climbs past paused + 1.
		waitFor(() -> runs(parent) > paused + 1);

		mvc.perform(post(URL + "jobinfo/updateJob").param("id", String.valueOf(parent)).param("jobCron", "0/3 * * * * ?")
				.param("jobDesc", "every 3 s")).andExpect(jsonPath("$.code").value(200));
		mvc.perform(get(URL + "jobinfo/list").param("jobGroup", "TJA").param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.list[0].jobCron").value("0/3 * * * * ?"))
				.andExpect(jsonPath("$.list[0].jobDesc").value("every 3 s"));

		// Both jobs are removed so no cron keeps firing after the test.
		mvc.perform(post(URL + "jobinfo/removeJob").param("id", String.valueOf(parent))).andExpect(jsonPath("$.code").value(200));
		mvc.perform(post(URL + "jobinfo/removeJob").param("id", String.valueOf(child))).andExpect(jsonPath("$.code").value(200));
		assertFalse(QuartzSchedulerManager.checkExists(String.valueOf(parent), "TJA"));
		jobs("TJA").andExpect(jsonPath("$.total").value(0));
		// Removal also clears the job's log rows: the count falls to 0.
		assertEquals(0, runs(parent));
	}

	@Test
	public void monitorJobsAndReadLogs() throws Exception {
		// The cron fires only at midnight on 1 January 2099, so no scheduled run occurs during the
		// test and statuses change only through the calls below.
		task("TM", "0 0 0 1 1 ? 2099", "2099-12-31");
		int m1 = job("TM", "TM-1", null);
		job("TM", "TM-2", null);
		mvc.perform(get(URL + "monitor")).andExpect(view().name("schedule/schedule-job-monitor-list"));
		// list[0] is TM-1; the expected labels are the status shown before any start and the type
		// label of a cron job.
		jobs("TM").andExpect(jsonPath("$.list[0].jobStatus").value("未执行")).andExpect(jsonPath("$.list[0].jobType").value("周期任务"));
		mvc.perform(post(URL + "jobinfo/runTaskImmediately").param("taskId", String.valueOf(taskId("TM"))).param("id",
				String.valueOf(m1)));
		// Only TM-1 was started, so TM-2 keeps the not-started label.
		jobs("TM").andExpect(jsonPath("$.list[0].jobStatus").value("正常")).andExpect(jsonPath("$.list[1].jobStatus").value("未执行"));
		mvc.perform(post(URL + "jobinfo/pauseJob").param("id", String.valueOf(m1)));
		jobs("TM").andExpect(jsonPath("$.list[0].jobStatus").value("暂停"));

		mvc.perform(post(URL + "jobinfo/trigger/" + m1));
		// Waits for a finished run, one whose log row has its end time set.
		waitFor(() -> jdbcTemplate.queryForObject("select count(*) from qrtz_trigger_log where job_id = ? and trigger_end_time is not null",
				Integer.class, m1) == 1);
		mvc.perform(get(URL + "loginfo")).andExpect(view().name("schedule/schedule-log-list"));
		mvc.perform(get(URL + "loginfo/getlog/" + m1)).andExpect(view().name("schedule/schedule-log-list"))
				.andExpect(model().attribute("id", m1));
		// QuickJob's business is empty, so the logged run time is 0; executorParam is carried from
		// the job into the log.
		mvc.perform(get(URL + "loginfo/list").param("jobId", String.valueOf(m1)).param("pageNum", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.list[0].jobName").value("TM-1"))
				.andExpect(jsonPath("$.list[0].jobGroup").value("TM")).andExpect(jsonPath("$.list[0].executorParam").value("p=1"))
				.andExpect(jsonPath("$.list[0].triggerStartTime").isNotEmpty())
				.andExpect(jsonPath("$.list[0].triggerEndTime").isNotEmpty()).andExpect(jsonPath("$.list[0].jobRunTime").value(0));
		mvc.perform(post(URL + "jobinfo/removeJob").param("id", String.valueOf(m1)));
	}

	@Test
	public void mistakesAreReported() throws Exception {
		// A negative id is refused with code 500 and message keys naming the field and the
		// problem.
		mvc.perform(post(URL + "jobinfo/trigger/-5")).andExpect(jsonPath("$.code").value(500))
				.andExpect(jsonPath("$.msg").value("jobinfo_field_id system_unvalid"));
		mvc.perform(post(URL + "jobinfo/updateJob").param("id", "-5").param("jobCron", "0/3 * * * * ?"))
				.andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value("jobinfo_field_id system_not_found"));
		// A task form with only a name is refused with code 0.
		mvc.perform(post(URL + "taskinfo/insertTask").param("taskName", "TX0")).andExpect(jsonPath("$.code").value(0));

		// a cron with no fire time left: the run is refused with the scheduler's reason
		task("TN", "0 0 0 1 1 ? 2001", "2099-12-31");
		// The TN cron's only fire time lies in 2001, so starting the job is refused with Quartz's
		// "will never fire" message.
		int never = job("TN", "TN-1", null);
		mvc.perform(post(URL + "jobinfo/runTaskImmediately").param("taskId", String.valueOf(taskId("TN"))).param("id", String.valueOf(never)))
				.andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.msg").value(containsString("will never fire")));

		// a task past its end date: the run leaves a log row with its start only and no business done
		task("TX", "0 0 0 1 1 ? 2099", "2000-12-31");
		// TX's end date falls before its start date, so a triggered run stops after logging its
		// start.
		int id = job("TX", "TX-1", null);
		mvc.perform(post(URL + "jobinfo/runTaskImmediately").param("taskId", String.valueOf(taskId("TX"))).param("id", String.valueOf(id)));
		mvc.perform(post(URL + "jobinfo/trigger/" + id));
		waitFor(() -> runs(id) == 1);
		// A further 200 ms lets a late end-time write land before its absence is asserted.
		Thread.sleep(200);
		// queryForMap requires exactly one row, confirming the single run.
		Map<String, Object> log = jdbcTemplate.queryForMap("select * from qrtz_trigger_log where job_id = ?", id);
		assertNotNull(log.get("trigger_start_time"));
		assertNull(log.get("trigger_end_time"));
		mvc.perform(post(URL + "jobinfo/removeJob").param("id", String.valueOf(id)));
	}
}
