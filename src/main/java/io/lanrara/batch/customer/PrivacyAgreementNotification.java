/*
 * Cron job whose run only writes one info log line and makes no call on the customer service. Its
 * schedule and term come from configuration, like the other batch jobs.
 */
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

@Service
public class PrivacyAgreementNotification extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(PrivacyAgreementNotification.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 18:00:00.
     */
    @Value("${platform.config.batch.customer.privacy-policy-notification.cron:0 0 18 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.privacy-policy-notification.term:86400}")
    private long processTermSeconds;

    public PrivacyAgreementNotification(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        // Returns the simple class name, which the log line in process also uses.
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        /*
        * 사용하지 않는다.
        * */
        log.info(this.getClass().getSimpleName() + " job is not used. This batch is just logged.");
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
