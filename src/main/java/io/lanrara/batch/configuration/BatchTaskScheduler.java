/*
 * Provides the rcmBatchScheduler thread pool on which AbstractCronBatchJob schedules its jobs,
 * sized from BatchSetting. It also provides an async task executor that carries the caller's
 * security context into tasks run on that same pool.
 */
package io.lanrara.batch.configuration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.security.task.DelegatingSecurityContextAsyncTaskExecutor;

@Configuration
public class BatchTaskScheduler {
    protected final BatchSetting batchSetting;

    public BatchTaskScheduler(BatchSetting batchSetting) {
        this.batchSetting = batchSetting;
    }

    @Bean("rcmBatchScheduler")
    public ThreadPoolTaskScheduler threadPoolTaskScheduler() {
        ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        threadPoolTaskScheduler.setPoolSize(batchSetting.getPoolSize());
        threadPoolTaskScheduler.setThreadNamePrefix("rcmThreadPoolTaskScheduler");
        return threadPoolTaskScheduler;
    }

    @Bean
    public DelegatingSecurityContextAsyncTaskExecutor taskExecutor() {
        // Inside a @Configuration class this call returns the rcmBatchScheduler singleton instead
        // of creating a second pool.
        ThreadPoolTaskScheduler delegate = threadPoolTaskScheduler();           //create Executor
        return new DelegatingSecurityContextAsyncTaskExecutor(delegate);
    }
}
