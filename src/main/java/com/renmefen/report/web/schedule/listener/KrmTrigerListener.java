/*
 * Quartz trigger listener that only writes log lines keyed by the trigger key: fired and complete
 * events go at info level and misfires at warn. Its veto check returns a constant false.
 */
package com.renmefen.report.web.schedule.listener;

import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.Trigger.CompletedExecutionInstruction;
import org.quartz.TriggerListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 记录触发器的触发、错过与完成，不否决任何执行
 */
public class KrmTrigerListener implements TriggerListener {

	private static Logger logger = LoggerFactory.getLogger(KrmTrigerListener.class);

	@Override
	public String getName() {
		// Quartz registers and looks up listeners by this name, so it must be unique among the
		// trigger listeners of one scheduler.
		return "KrmTrigerListener";
	}

	@Override
	public void triggerFired(Trigger trigger, JobExecutionContext context) {
		logger.info(trigger.getKey() + " fired");
	}

	@Override
	public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
		// Returning false lets every fired trigger go on to run its job.
		return false;
	}

	@Override
	public void triggerMisfired(Trigger trigger) {
		logger.warn(trigger.getKey() + " misfired");
	}

	@Override
	public void triggerComplete(Trigger trigger, JobExecutionContext context, CompletedExecutionInstruction instruction) {
		// The instruction tells the scheduler what to do with the trigger next, such as NOOP or
		// DELETE_TRIGGER. Here it is only logged.
		logger.info(trigger.getKey() + " complete: " + instruction);
	}
}
