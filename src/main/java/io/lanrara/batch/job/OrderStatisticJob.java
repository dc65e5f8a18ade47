/*
 * Calls the order statistics service's gatheringStatistics once per trigger, but only when the
 * service field is non-null. Any exception is logged at warn level with its message only and is
 * not rethrown, so a failed gathering still ends the run normally.
 */
package io.lanrara.batch.job;

import io.lanrara.core.statistic.service.OrderStatisticService;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderStatisticJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(OrderStatisticJob.class);

    @Resource(name = "rcmOrderStatisticService")
    protected OrderStatisticService orderStatisticService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        if (orderStatisticService != null) {
            try {
                orderStatisticService.gatheringStatistics();
            } catch (Exception e) {
                // Only the message is logged, not the stack trace.
                log.warn(e.getMessage());
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
