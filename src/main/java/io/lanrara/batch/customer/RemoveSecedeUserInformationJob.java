/*
 * Daily cron job that asks the customer service to remove personal information of seceded users
 * older than a cutoff date. The cutoff is today minus a retention day count read from the customer
 * settings at each run, sent as a yyyy-MM-dd string in a single call.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.customer.config.CustomerSettings;
import io.lanrara.endpoint.customer.CustomerClientService;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * 탈퇴 회원에 대한 개인정보 삭제 Batch
 */
@Service
public class RemoveSecedeUserInformationJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(RemoveSecedeUserInformationJob.class);

    /**
     * Spring six-field cron with seconds first; the default fires every day at 05:00:00.
     */
    @Value("${platform.config.batch.customer.remove-secede-user.cron:0 0 5 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.remove-secede-user.term:86400}")
    private long processTermSeconds;
    private final CustomerClientService customerClientService;

    public RemoveSecedeUserInformationJob(
            @Qualifier("rcmCustomerClientService") CustomerClientService customerClientService,
            @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler,
            @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void process() {
        // The count is read on every run, so a change in the settings takes effect at the next
        // run. A null value would throw a NullPointerException when it is unboxed below.
        Long days = CustomerSettings.getSettings().getKeepSecedeUserInformationDays();
        // With a count of 30, the cutoff is the day 30 days before today.
        LocalDate dateUntil = LocalDate.now().minusDays(days);
        // LocalDate.toString yields the ISO yyyy-MM-dd form of the cutoff.
        this.customerClientService.removePastIndividualInformationInSecedeUser(dateUntil.toString());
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
