/*
 * A daily scheduled job sends a dormant-customer request to the customer client service at 03:00,
 * built from a new default search form, and throws away whatever it returns.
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
public class MarketingAcceptanceNotification {
    /**
     * Lombok builds a constructor for this field, and Spring fills it with the service bean.
     */
    private final CustomerClientService customerClientService;

    /**
     * With seconds 0, minutes 0 and hour 3, and every other field a wildcard, this fires once each
     * day at 03:00:00.
     */
    @Scheduled(cron = "0 0 3 * * *")
    public void syncData() {
        customerClientService.getDormantCustomer(new DefaultSearchForm());
    }
}
