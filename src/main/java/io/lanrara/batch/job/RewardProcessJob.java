package io.lanrara.batch.job;

import io.lanrara.crm.reward.service.RewardBatchService;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls rewardQueues on the reward batch service once per trigger, when the service field is
 * non-null. Any exception is logged at warn level with its message only and is not rethrown, so
 * the run still ends normally.
 */
public class RewardProcessJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(RewardProcessJob.class);

    @Resource(name="rcmRewardBatchService")
    protected RewardBatchService rewardBatchService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        if(rewardBatchService != null) {
            try {
                rewardBatchService.rewardQueues();
            } catch(Exception e) {
                log.warn(e.getMessage());
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
