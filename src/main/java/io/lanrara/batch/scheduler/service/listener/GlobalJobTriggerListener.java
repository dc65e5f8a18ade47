/*
 * Records Quartz job runs against persisted job triggers. Before a job runs, the listener takes
 * the trigger id from the Quartz trigger key name and stores the trigger's next fire time inside
 * an explicit transaction. After the run, it saves a history record with start and end times,
 * formatted run time and a SUCCESS or FAIL result. Both callbacks catch and print every exception
 * rather than propagating it to Quartz.
 */
package io.lanrara.batch.scheduler.service.listener;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerHistory;
import io.lanrara.common.scheduler.domain.JobTriggerHistoryImpl;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.common.util.LocalDateTimeUtil;

import java.time.LocalDateTime;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.stereotype.Component;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

@Component
public class GlobalJobTriggerListener implements JobListener {
	private static final Logger log = LoggerFactory.getLogger(GlobalJobTriggerListener.class);
	
	@Resource(name = "rcmBatchService")
	protected BatchService batchService;

    @Resource(name="rcmTransactionManager")
    protected JpaTransactionManager transactionManager;	
    
    /**
     * The enum names are stored as the history result code.
     */
    public static enum StatusCode {
    	SUCCESS, FAIL
    }
    
	@Override
	public String getName() {
		return GlobalJobTriggerListener.class.getName();
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
        // PROPAGATION_REQUIRED joins any active transaction or starts a new one, and each path
        // below finalizes this status exactly once.
        TransactionStatus status = TransactionUtils.createTransaction("jobTriggerFireDateUpdate",	TransactionDefinition.PROPAGATION_REQUIRED, transactionManager);
        try {
            // The id is the text after "_$_", so a key named "report_$_42" yields 42. A name
            // without the separator gives an empty string, which Long.valueOf rejects, leading to
            // the rollback path.
            String jobTriggerId = StringUtils.substringAfter(context.getTrigger().getKey().getName(), "_$_");
    		JobTrigger jobTrigger = batchService.findJobTriggerById(Long.valueOf(jobTriggerId));
    		log.debug("Job Trigger " +  jobTrigger.getName() + "(" + jobTrigger.getJobInfo().getClassName() + ") is starting");
    		jobTrigger.setNextFireDate(LocalDateTimeUtil.asLocalDateTime(context.getNextFireTime()));
    		batchService.saveJobTrigger(jobTrigger);
            // Passing false commits the fire-date update, while the catch passes true to roll it
            // back.
            TransactionUtils.finalizeTransaction(status, transactionManager, false);
        } catch (Exception e) {
            TransactionUtils.finalizeTransaction(status, transactionManager, true);
            ExceptionUtil.printStackTrace(e);
        }     	
	}
	
	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
        try {
        	String jobTriggerId = StringUtils.substringAfter(context.getTrigger().getKey().getName(), "_$_");
    		JobTrigger jobTrigger = batchService.findJobTriggerById(Long.valueOf(jobTriggerId));
    		// Only triggers still present in the store get a history record.
    		if(jobTrigger != null) {
	    		log.debug("Job Trigger " +  jobTrigger.getName() + "(" + jobTrigger.getJobInfo().getClassName() + ") was executed");
	    		JobTriggerHistory history = new JobTriggerHistoryImpl();
	    		history.setJobTrigger(jobTrigger);
	    		history.setStartedDate(LocalDateTimeUtil.asLocalDateTime(context.getFireTime()));
	    		history.setEndedDate(LocalDateTime.now());
	    		// Quartz reports the job run time in milliseconds, which convertRunTimeFormat
	    		// expects.
	    		history.setExecuteTime(convertRunTimeFormat(context.getJobRunTime()));
	    		// SUCCESS is the default, replaced below when Quartz passes a job exception.
	    		history.setResultCode(StatusCode.SUCCESS.name());
	    		history.setResultDetail(null);
	    		if (jobException != null) {
	    			history.setResultCode(StatusCode.FAIL.name());
	    			history.setResultDetail(jobException.getLocalizedMessage());
	    		}
	    		batchService.saveJobTriggerHistory(history);
    		}
        } catch (Exception e) {
            ExceptionUtil.printStackTrace(e);
        }
	}

	// Formats a run time in milliseconds as "Xh Ym Zs".
	public String convertRunTimeFormat(Long runtime) {
		Integer[] TIME_UNIT = {3600, 60, 1};
		String[] TIME_UNIT_NAME = {"h ", "m ", "s"};
		
		// Integer division drops sub-second time, so 3725500 ms becomes 3725 s and the loop yields
		// 1, 2 and 5, giving "1h 2m 5s".
		Long seconds = runtime/1000;
		String runTime = "";
		// Each unit takes the quotient and leaves the remainder for the next unit, and hours are
		// never capped at 24.
		for(int i=0; i<TIME_UNIT.length; i++) {
			runTime += seconds/TIME_UNIT[i] + TIME_UNIT_NAME[i];
			seconds = seconds%TIME_UNIT[i];
		}
		return runTime;
	}
}
