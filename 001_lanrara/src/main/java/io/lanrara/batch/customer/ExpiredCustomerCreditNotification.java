package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.endpoint.customer.CustomerClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Cron job whose process method does nothing, so each scheduled run returns at once.
 */
@Service
public class ExpiredCustomerCreditNotification extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(ExpiredCustomerCreditNotification.class);

    private final CustomerClientService customerClientService;

    /**
     * Default schedule is daily at 18:00:00, the same as other jobs here.
     */
    @Value("${platform.config.batch.customer.expired-customer-credit-notification.cron:0 0 18 * * *}")
    private String cronExpression;
    @Value("${platform.config.batch.customer.expired-customer-credit-notification.term:86400}")
    private long processTermSeconds;

    public ExpiredCustomerCreditNotification(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        // The job name is the simple class name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
    }

    @Override
    public String getCronExpression() {
        return this.cronExpression;
    }

    @Override
    public long getProcessTermSeconds() {
        return this.processTermSeconds;
    }
}
