/*
 * Each day at 03:00, this calls the customer client service's dormant-customer lookup with a new
 * default search form and does nothing with its return value.
 */
package io.lanrara.batch.customer;

import io.lanrara.common.web.request.data.DefaultSearchForm;
import io.lanrara.endpoint.customer.CustomerClientService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DormantCustomerWithdrawal {
    /**
     * Lombok generates a constructor for this final field, and Spring injects the service through
     * it.
     */
    private final CustomerClientService customerClientService;

    /**
     * The six fields (second, minute, hour, day, month, weekday) make this run once daily at
     * exactly 03:00:00.
     */
    @Scheduled(cron = "0 0 3 * * *")
    public void syncData() {
        customerClientService.getDormantCustomer(new DefaultSearchForm());
    }
}
