/*
 * Spring service that runs the reward batch on a cron schedule, handing each run to
 * RewardClientService; the schedule and a term in seconds come from configuration through the
 * overridden getters.
 */
package io.lanrara.batch.event;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.endpoint.event.RewardClientService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
@Slf4j
public class RewardProcessJob extends AbstractCronBatchJob {

    @Override
    protected String batchJobName() {
        // The job name is the simple class name, so it matches the name in the processing log
        // line.
        return getClass().getSimpleName();
    }

    @Override
    protected void process() {
        log.info(getClass().getSimpleName() + " Job Processing...");

        rewardClientService.processRewardBatch();
    }

    private final RewardClientService rewardClientService;

    /**
     * The default uses Spring's six-field cron format, with seconds first, so it fires at second 0
     * of minute 1 of every hour.
     */
    @Value("${platform.config.batch.event.reward-process.cron:0 1 * * * *}")
    private String cronExpression;
    /**
     * The term is in seconds and defaults to 60.
     */
    @Value("${platform.config.batch.event.reward-process.term:60}")
    private long processTermSeconds;

    @Override
    public String getCronExpression() {
        return cronExpression;
    }

    @Override
    public long getProcessTermSeconds() {
        return processTermSeconds;
    }
}
