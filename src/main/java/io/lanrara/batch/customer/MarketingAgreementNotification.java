/*
 * Daily cron job that pages through customer contracts the customer service returns for the
 * MARKETING_NOTIFICATION type, 100 per page. For each contract it loads the user by customer id
 * and logs the login name. One search form is reused, and its page number runs from 0 upward. The
 * run ends on a null or empty page or on the second failed response in a row.
 */
package io.lanrara.batch.customer;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.common.user.domain.User;
import io.lanrara.common.user.service.UserServiceHelper;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.customer.data.ContractNotificationSearchForm;
import io.lanrara.customer.data.CustomerContractDTO;
import io.lanrara.customer.service.type.ContractNotificationType;
import io.lanrara.endpoint.customer.CustomerClientService;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

@Service
public class MarketingAgreementNotification extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(MarketingAgreementNotification.class);

    private final CustomerClientService customerClientService;

    /**
     * Spring six-field cron with seconds first; the default fires every day at 05:20:00.
     */
    @Value("${platform.config.batch.customer.marketing-acceptance-notification.cron:0 20 5 * * *}")
    private String cronExpression;
    /**
     * The default of 86400 seconds equals one day.
     */
    @Value("${platform.config.batch.customer.marketing-acceptance-notification.term:86400}")
    private long processTermSeconds;

    public MarketingAgreementNotification(@Qualifier("rcmCustomerClientService") CustomerClientService customerClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier("rcmBatchRedisCacheManager") CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.customerClientService = customerClientService;
    }

    @Override
    protected String batchJobName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void process() {
        // The cast lets the contract-type filter be chained after withPageSize.
        ContractNotificationSearchForm searchForm = ((ContractNotificationSearchForm) new ContractNotificationSearchForm().withPageSize(100))
                .withContractNotificationType(ContractNotificationType.MARKETING_NOTIFICATION);

        int page = 0;
        // Failed pages in a row: a second one ends the run, as the service keeps failing.
        int failedPages = 0;
        while (true) {

            // Sends the current page and then advances it, starting from 0.
            searchForm.setPage(page++);
            ResponseListWrapper<CustomerContractDTO, ContractNotificationSearchForm> response = this.customerClientService.getCustomerContracts(searchForm);
            if(response.isError()) {
                log.error(this.getClass().getSimpleName() + " job is occurred error. \n" + response.getError().getMessage());
                // After a single error the loop fetches the next page, because page was already
                // incremented.
                if(++failedPages > 1) {
                    break;
                }
                continue;
            }
            failedPages = 0;

            // Both a null list and an empty list end the run.
            if(CollectionUtils.isEmpty(response.getList())) {
                break;
            }

            for (CustomerContractDTO dto : response.getList()) {
                // The lookup uses the contract's customer id, and the user is dereferenced
                // directly, so a null user would throw and end the run.
                User user = UserServiceHelper.getUserData(dto.getCustomerId());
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
