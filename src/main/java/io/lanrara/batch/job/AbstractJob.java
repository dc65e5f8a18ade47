/*
 * Base class for the Quartz jobs here. execute turns the Quartz trigger name into the id of a
 * stored job trigger record, loads that record, and only then hands control to the subclass's
 * executeJob. getJobAttributeValue uses the same lookup to read per-trigger string attributes for
 * subclasses. @DisallowConcurrentExecution stops Quartz from running two instances of the same job
 * detail at once.
 */
package io.lanrara.batch.job;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerAttribute;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.scheduler.service.SchedulerService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

@DisallowConcurrentExecution
public abstract class AbstractJob implements Job {

    @Resource(name = "rcmSchedulerService")
    protected SchedulerService schedulerService;

    @Resource(name = "rcmBatchService")
    protected BatchService batchService;

    /**
     * Trigger names are read as "<prefix>_$_<id>". For example, "catalogExport_$_42" yields id 42;
     * a name without a numeric part after the delimiter makes Long.valueOf throw
     * NumberFormatException.
     */
    private static final String IDENTIFIER_DELIMETER = "_$_";

    protected abstract void executeJob(JobExecutionContext context) throws JobExecutionException;

    /**
     * When true, the body runs only if the fire time matches the trigger's stored cron expression.
     */
    protected abstract boolean executeExactTime();

    /**
     * Returns null when the trigger record is missing, has no attributes, or lacks the key. Each
     * call re-reads the record, so asking for two keys costs two lookups.
     */
    protected String getJobAttributeValue(JobExecutionContext context, String key) {
        String id = StringUtils.substringAfter(context.getTrigger().getKey().getName(), IDENTIFIER_DELIMETER);
        JobTrigger jobTrigger = batchService.findJobTriggerById(Long.valueOf(id));
        if (jobTrigger != null) {
            Map<String, String> attributes = new HashMap<String, String>();
            if (MapUtils.isNotEmpty(jobTrigger.getJobTriggerAttributes())) {
                for (Map.Entry<String, JobTriggerAttribute> entry : jobTrigger.getJobTriggerAttributes().entrySet()) {
                    attributes.put(entry.getKey(), entry.getValue().getValue());
                }
            }
            if (MapUtils.isNotEmpty(attributes) && attributes.containsKey(key)) {
                return attributes.get(key);
            }
        }
        return null;
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        Date date = context.getFireTime();
        try {
            String jobTriggerId = StringUtils.substringAfter(context.getTrigger().getKey().getName(), IDENTIFIER_DELIMETER);
            JobTrigger jobTrigger = batchService.findJobTriggerById(Long.valueOf(jobTriggerId));
            // With no stored record for the id, the run does nothing and succeeds.
            if (jobTrigger != null) {
                CronExpression exp = new CronExpression(jobTrigger.getCronExpression());
                if (executeExactTime()) {
                    // isSatisfiedBy checks the fire time to the second, so a fire time off the
                    // schedule, such as a delayed misfire, is skipped without error.
                    if (exp.isSatisfiedBy(date)) {
                        executeJob(context);
                    }
                } else {
                    executeJob(context);
                }
            }
        } catch (Exception e) {
            // Any failure reaches Quartz wrapped in a JobExecutionException, including a bad
            // trigger name, invalid cron text, or an exception from executeJob.
            throw new JobExecutionException(e);
        }
    }
}
