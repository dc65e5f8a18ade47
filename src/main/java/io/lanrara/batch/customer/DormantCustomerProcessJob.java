/*
 * Pages run from 0 upward, and one search form is reused for every request. The ids of each
 * non-empty page are collected in list order and sent in a single processDormantCustomers call
 * before the next page is fetched. The run stops on a null or empty page or on the second failed
 * response in a row. A failed page is not requested again.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.customer.data.CustomerDTO;
import io.lanrara.customer.data.DormantNotificationSearchForm;
import io.lanrara.customer.service.type.DormantNotificationType;
import io.lanrara.endpoint.customer.CustomerClientService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Cron job that pages through customers selected with the DORMANT_PROCESS type and has the
 * customer service turn each page's customers dormant.
 */
@Service
public class DormantCustomerProcessJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(DormantCustomerProcessJob.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 02:00:00.
     */
    @Value("${platform.config.batch.customer.dormant-customer-process.cron:0 0 2 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.dormant-customer-process.term:86400}")
    private long processTermSeconds;

    public DormantCustomerProcessJob(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        // The cast lets the DORMANT_PROCESS filter be chained after withPageSize. Each page asks
        // for 100 rows.
        DormantNotificationSearchForm searchForm = ((DormantNotificationSearchForm) new DormantNotificationSearchForm().withPageSize(100))
                .withDormantNotificationType(DormantNotificationType.DORMANT_PROCESS);

        int page = 0;
        // Failed pages in a row: a second one ends the run, as the service keeps failing.
        int failedPages = 0;
        while (true) {

            // The current number is sent and then advanced, so the first request is page 0 and its
            // log line reads "Page #1".
            searchForm.setPage(page++);
            log.info(this.getClass().getSimpleName() + " Job Processing... Page #" + page);
            ResponseListWrapper<CustomerDTO, DormantNotificationSearchForm> response = this.customerClientService.getDormantCustomers(searchForm);
            if(response.isError()) {
                log.error(this.getClass().getSimpleName() + " job is occurred error. \n" + response.getError().getMessage());
                // Because page was already incremented, the pass after a single error fetches the
                // next page, not the failed one.
                if(++failedPages > 1) {
                    break;
                }
                continue;
            }
            failedPages = 0;

            // The loop ends when a page comes back null or empty.
            if(CollectionUtils.isEmpty(response.getList())) {
                break;
            }

            // A new list is built for each page, so each processDormantCustomers call carries only
            // that page's ids.
            List<String> customerIds = new ArrayList<>();
            for (CustomerDTO dto : response.getList()) {
                log.info(dto.getLoginName());
                customerIds.add(dto.getId());
            }
            // The call's outcome is not checked here, and the loop goes on to request the next
            // page either way.
            this.customerClientService.processDormantCustomers(customerIds);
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
