/*
 * Pages run from 0 upward, 100 rows each, through one reused search form. For each non-empty page,
 * every customer id is wrapped in its own create form and collected into one multi-form, which is
 * sent in a single secedeUsers call. The run ends on a null or empty page or on the second failed
 * response in a row. A failed page is not requested again.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.customer.data.CustomerDTO;
import io.lanrara.customer.data.DormantNotificationSearchForm;
import io.lanrara.customer.data.SecedeUserCreateForm;
import io.lanrara.customer.data.SecedeUserMultiForm;
import io.lanrara.customer.service.type.DormantNotificationType;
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
 * Cron job that pages through customers selected with the SECEDE_PROCESS type and has the
 * customer service secede each page's customers.
 */
@Service
public class DormantCustomerSecedeProcessJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(DormantCustomerSecedeProcessJob.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 18:00:00.
     */
    @Value("${platform.config.batch.customer.dormant-customer-secede-process.cron:0 0 18 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.dormant-customer-secede-process.term:86400}")
    private long processTermSeconds;

    public DormantCustomerSecedeProcessJob(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        // The cast lets the SECEDE_PROCESS filter be chained after withPageSize.
        DormantNotificationSearchForm searchForm = ((DormantNotificationSearchForm) new DormantNotificationSearchForm().withPageSize(100))
                .withDormantNotificationType(DormantNotificationType.SECEDE_PROCESS);

        int page = 0;
        // Failed pages in a row: a second one ends the run, as the service keeps failing.
        int failedPages = 0;
        while (true) {

            // The current number is sent and then advanced, so requests go 0, 1, 2 and so on.
            searchForm.setPage(page++);
            ResponseListWrapper<CustomerDTO, DormantNotificationSearchForm> response = this.customerClientService.getDormantCustomers(searchForm);
            if(response.isError()) {
                log.error(this.getClass().getSimpleName() + " job is occurred error. \n" + response.getError().getMessage());
                // Since page was already advanced, a single error makes the next pass fetch the
                // following page.
                if(++failedPages > 1) {
                    break;
                }
                continue;
            }
            failedPages = 0;

            // CollectionUtils.isEmpty is true for a null list as well as an empty one, and either
            // case ends the run.
            if(CollectionUtils.isEmpty(response.getList())) {
                break;
            }

            // A new multi-form is made per page, so each secedeUsers call holds only the current
            // page's customers.
            SecedeUserMultiForm secedeUsers = new SecedeUserMultiForm();
            for (CustomerDTO dto : response.getList()) {
                log.info(dto.getLoginName());
                // Each entry carries only the customer id.
                secedeUsers.addData(new SecedeUserCreateForm().withCustomerId(dto.getId()));
            }
            // One call is made per page, and its outcome is not checked before the next page is
            // requested.
            this.customerClientService.secedeUsers(secedeUsers);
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
