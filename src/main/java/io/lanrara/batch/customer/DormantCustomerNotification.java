/*
 * Once a day at 03:00, this asks the customer client service for dormant customers using a fresh
 * default search form, and it drops the result.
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
public class DormantCustomerNotification {
    /**
     * Spring sets this through the constructor that Lombok generates.
     */
    private final CustomerClientService customerClientService;

    /**
     * Spring cron has six fields, starting with seconds, so "0 0 3 * * *" fires daily at 03:00:00
     * in the server's default zone.
     */
    @Scheduled(cron = "0 0 3 * * *")
    public void syncData() {
        customerClientService.getDormantCustomer(new DefaultSearchForm());
    }
}
