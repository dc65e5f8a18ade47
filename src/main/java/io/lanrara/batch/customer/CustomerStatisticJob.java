/*
 * Daily cron job that asks the customer statistics service to build five statistics for the
 * previous day: age, gender, registration, registration by device and registration by device per
 * hour. Every call gets the same two-element range of yesterday and today as date strings. The
 * schedule and term come from configuration, with defaults written into the property keys.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.endpoint.customer.CustomerStatClientService;

import java.time.LocalDate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class CustomerStatisticJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(CustomerStatisticJob.class);

    protected final CustomerStatClientService service;
    /**
     * Spring cron with six fields, seconds first, so the default fires every day at 02:15:00.
     */
    @Value("${platform.config.batch.customer.customer-statistic-job.cron:0 15 2 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.customer-statistic-job.term:86400}")
    private long processTermSeconds;

    public CustomerStatisticJob(@Qualifier("rcmCustomerStatClientService") CustomerStatClientService service, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.service = service;
    }

    @Override
    protected void process() {
        // The range starts at yesterday and ends at today, both as yyyy-MM-dd strings from
        // LocalDate.toString. The log lines below name only the start day.
        String dateAt = LocalDate.now().minusDays(1L).toString();
        String dateAtUntil = LocalDate.now().toString();
        log.info("Create " + dateAt + " Age Stat");
        // The five calls run one after another in this order, and each gets its own new array. An
        // exception from one call skips every call after it.
        this.service.createAgeStatIfAbsent(true, new String[]{dateAt, dateAtUntil});
        log.info("Create " + dateAt + " Gender Stat");
        this.service.createGenderStatIfAbsent(true, new String[]{dateAt, dateAtUntil});
        log.info("Create " + dateAt + " Register Stat");
        this.service.createRegisterStatIfAbsent(true, new String[]{dateAt, dateAtUntil});
        log.info("Create " + dateAt + " RegisterDevice Stat");
        this.service.createRegisterDeviceStatIfAbsent(true, new String[]{dateAt, dateAtUntil});
        log.info("Create " + dateAt + " RegisterDeviceHourly Stat");
        this.service.createRegisterDeviceHourStatIfAbsent(true, new String[]{dateAt, dateAtUntil});
    }

    @Override
    protected String batchJobName() {
        // Returns the simple class name, here "CustomerStatisticJob".
        return this.getClass().getSimpleName();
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
