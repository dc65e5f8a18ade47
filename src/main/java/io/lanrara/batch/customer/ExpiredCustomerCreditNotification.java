/*
 * Pages are fetched from 0 upward through one reused DefaultSearchForm, with no type filter set on
 * it. For each customer, the user is loaded by id and the user's login name is logged. The run
 * ends on a null or empty page or on the second failed response in a row. A failed page is
 * skipped, not retried.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.common.user.domain.User;
import io.lanrara.common.user.service.UserServiceHelper;
import io.lanrara.common.web.request.data.DefaultSearchForm;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.customer.data.CustomerDTO;
import io.lanrara.endpoint.customer.CustomerClientService;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Cron job that pages through the customers whose credit expires and loads the user for each.
 */
@Service
public class ExpiredCustomerCreditNotification extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(ExpiredCustomerCreditNotification.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 18:00:00.
     */
    @Value("${platform.config.batch.customer.expired-customer-credit-notification.cron:0 0 18 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.expired-customer-credit-notification.term:86400}")
    private long processTermSeconds;

    public ExpiredCustomerCreditNotification(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        // Pages hold 100 rows.
        DefaultSearchForm searchForm = new DefaultSearchForm().withPageSize(100);

        int page = 0;
        // Failed pages in a row: a second one ends the run, as the service keeps failing.
        int failedPages = 0;
        while (true) {

            // The current number is sent and then advanced: page 0 first, then 1, 2 and so on.
            searchForm.setPage(page++);
            ResponseListWrapper<CustomerDTO, DefaultSearchForm> response = this.customerClientService.getCreditExpiringCustomers(searchForm);
            if(response.isError()) {
                log.error(this.getClass().getSimpleName() + " job is occurred error. \n" + response.getError().getMessage());
                // Because page already moved on, a lone error is followed by a request for the
                // next page.
                if(++failedPages > 1) {
                    break;
                }
                continue;
            }
            failedPages = 0;

            // A null or an empty list ends the loop.
            if(CollectionUtils.isEmpty(response.getList())) {
                break;
            }

            for (CustomerDTO dto : response.getList()) {
                // The loaded user is dereferenced directly, so a null user would throw a
                // NullPointerException and end the run.
                User user = UserServiceHelper.getUserData(dto.getId());
                log.info(user.getLoginName());
            }
        }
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
