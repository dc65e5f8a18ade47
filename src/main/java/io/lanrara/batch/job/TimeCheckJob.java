/*
 * Logs the current time from Broadleaf's SystemTime at debug level on each run, so the line
 * appears only when debug logging is on for this class.
 */
package io.lanrara.batch.job;

import org.broadleafcommerce.common.time.SystemTime;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeCheckJob extends AbstractJob {
    private static final Logger log = LoggerFactory.getLogger(TimeCheckJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        log.debug("현재 시간은 " + SystemTime.asDate());
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
