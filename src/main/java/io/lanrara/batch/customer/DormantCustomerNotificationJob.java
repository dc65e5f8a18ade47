/*
 * Daily cron job that pages through the customers the customer service returns for the
 * DORMANT_NOTIFICATION type, 100 per page. For each customer it looks up user data by id and logs
 * the login name. One search form is reused and its page number advanced on each pass. The run
 * ends when a page comes back null or empty, or when a second failed response arrives in a row.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.common.user.service.UserServiceHelper;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.customer.data.CustomerDTO;
import io.lanrara.customer.data.DormantNotificationSearchForm;
import io.lanrara.customer.service.type.DormantNotificationType;
import io.lanrara.endpoint.customer.CustomerClientService;

import java.time.LocalDate;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class DormantCustomerNotificationJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(DormantCustomerNotificationJob.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 23:52:00.
     */
    @Value("${platform.config.batch.customer.dormant-customer-notification.cron:0 52 23 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.dormant-customer-notification.term:86400}")
    private long processTermSeconds;

    public DormantCustomerNotificationJob(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        // Returns the simple class name, which the log lines below also use.
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        // The month count is the DORMANT_PROCESS setting minus the DORMANT_NOTIFICATION setting;
        // for example, 12 and 11 would give 1.
        Long months = DormantNotificationType.DORMANT_PROCESS.getMonths() - DormantNotificationType.DORMANT_NOTIFICATION.getMonths();
        LocalDate.now().plusMonths(months);

        // The cast lets the type-specific setter be chained after withPageSize. The form built
        // here is shared by every page request of the run.
        DormantNotificationSearchForm searchForm = ((DormantNotificationSearchForm) new DormantNotificationSearchForm().withPageSize(100))
                .withDormantNotificationType(DormantNotificationType.DORMANT_NOTIFICATION);

        int page = 0;
        // Failed pages in a row: a second one ends the run, as the service keeps failing.
        int failedPages = 0;
        while (true) {

            // page++ sends the current number and then advances it, so the first request asks for
            // page 0 while the log line reads "Page #1".
            searchForm.setPage(page++);
            log.info(this.getClass().getSimpleName() + " Job Processing... Page #" + page);
            ResponseListWrapper<CustomerDTO, DormantNotificationSearchForm> response = this.customerClientService.getDormantCustomers(searchForm);
            if(response.isError()) {
                log.error(this.getClass().getSimpleName() + " job is occurred error. \n" + response.getError().getMessage());
                // The page number was already advanced, so the next pass asks for the following
                // page and the failed one is not fetched again. A success resets the count, so an
                // error on page 2, a success on page 3 and an error on page 4 do not stop the run.
                if(++failedPages > 1) {
                    break;
                }
                continue;
            }
            failedPages = 0;

            // A null or empty list ends the loop.
            if(CollectionUtils.isEmpty(response.getList())) {
                break;
            }

            for (CustomerDTO dto : response.getList()) {
                // The user lookup takes the customer's id. The logged login name comes from the
                // customer record.
                UserServiceHelper.getUserData(dto.getId());
                log.info(dto.getLoginName());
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
