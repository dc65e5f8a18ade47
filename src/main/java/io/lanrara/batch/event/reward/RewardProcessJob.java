/*
 * Defines a Spring service batch job whose process step logs a start message and hands all reward
 * work to the reward client service. The named scheduler and Redis cache manager go to the base
 * job class, together with the configured cron expression and term.
 */
package io.lanrara.batch.event.reward;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.endpoint.event.RewardClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class RewardProcessJob extends AbstractCronBatchJob {

  private static final Logger log = LoggerFactory.getLogger(RewardProcessJob.class);

  /**
   * This is a six-field Spring cron with a seconds field, so the default fires at second zero of
   * every fifth minute.
   */
  @Value("${platform.config.batch.event.reward-process.cron:0 */5 * * * *}")
  private String cronExpression;

  /**
   * The default of 300 seconds equals the default five-minute cron interval.
   */
  @Value("${platform.config.batch.event.reward-process.term:300}")
  private long processTermSeconds;

  private final RewardClientService rewardClientService;

  public RewardProcessJob(
      RewardClientService rewardClientService,
      @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler,
      @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
    super(threadPoolTaskScheduler, redisCacheManager);
    this.rewardClientService = rewardClientService;
  }

  @Override
  protected String batchJobName() {
    // The simple class name also prefixes the log line in process.
    return this.getClass().getSimpleName();
  }

  @Override
  protected void process() {
    log.info(this.getClass().getSimpleName() + " Job Processing...");
    // Nothing is caught here, so any exception from the reward batch leaves process unhandled.
    rewardClientService.processRewardBatch();
  }

  @Override
  public String getCronExpression() {
    return cronExpression;
  }

  @Override
  public long getProcessTermSeconds() {
    return processTermSeconds;
  }
}
