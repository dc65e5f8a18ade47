/*
 * At 03:00 every day, the scheduler calls the customer client service's dormant-customer method
 * with an unchanged default search form, and the returned value goes unused.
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
public class PrivacyPolicyNotification {
    /**
     * This is injected by Spring through the constructor that Lombok generates.
     */
    private final CustomerClientService customerClientService;

    /**
     * For a repeating cron task, Spring logs an exception thrown here, and the next 03:00 run
     * still fires.
     */
    @Scheduled(cron = "0 0 3 * * *")
    public void syncData() {
        customerClientService.getDormantCustomer(new DefaultSearchForm());
    }
}
