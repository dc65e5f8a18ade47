/*
 * Re-registers job triggers with the scheduler. It loads the triggers that getJobTriggersByPeriod
 * returns for a period of 1. It calls scheduleJob for each one that matches this server's site
 * type and is not this refresh job itself. A failure on one trigger is printed and the loop moves
 * on to the next. batchService and schedulerService are inherited fields.
 */
package io.lanrara.batch.job;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.util.ExceptionUtil;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchedulerRefreshJob extends AbstractJob{

    private final static Logger log = LoggerFactory.getLogger(SchedulerRefreshJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        List<JobTrigger> jobTriggers = batchService.getJobTriggersByPeriod(1);

        log.info("Scheduler Refresh 대상 카운트 : " + jobTriggers.size() + " 개");

        for (JobTrigger jobTrigger : CollectionUtils.emptyIfNull(jobTriggers)) {
            // StringUtils.equals compares site types without failing on null values.
            if (StringUtils.equals(jobTrigger.getSiteType().getType(), schedulerService.retrieveSiteType().getType())
                    && !StringUtils.equals(SchedulerRefreshJob.class.getName(), jobTrigger.getJobInfo().getClassName())) {
                try {
                    schedulerService.scheduleJob(jobTrigger);

                    log.info(jobTrigger.getName() + " 배치가 Refresh 되었습니다.");
                } catch (Exception e) {
                    // The exception is printed and not rethrown, so one bad trigger does not stop
                    // the others or fail the run.
                    ExceptionUtil.printStackTrace(e);
                }
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
