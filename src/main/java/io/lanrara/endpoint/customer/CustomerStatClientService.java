/*
 * Feign client for the customer-stat service, with five POST calls that each build one kind of
 * customer statistic. Every call sends a batch flag as a query parameter and the date strings as a
 * JSON array body. Each returns a Boolean inside a ResponseWrapper.
 */
package io.lanrara.endpoint.customer;

import io.lanrara.common.web.response.ResponseWrapper;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Each call makes one statistic for the dates [from, until), unless it exists already.
 */
@FeignClient(name = "customer-stat", contextId = "customerStatClientService", qualifiers = "rcmCustomerStatClientService")
public interface CustomerStatClientService {

    /**
     * The dates array is passed on unchanged; nothing on this side checks its length or format.
     */
    @PostMapping("/customer-stats/age")
    ResponseWrapper<Boolean> createAgeStatIfAbsent(@RequestParam("batch") boolean batch, @RequestBody String[] dates);

    @PostMapping("/customer-stats/gender")
    ResponseWrapper<Boolean> createGenderStatIfAbsent(@RequestParam("batch") boolean batch, @RequestBody String[] dates);

    @PostMapping("/customer-stats/register")
    ResponseWrapper<Boolean> createRegisterStatIfAbsent(@RequestParam("batch") boolean batch, @RequestBody String[] dates);

    @PostMapping("/customer-stats/register-device")
    ResponseWrapper<Boolean> createRegisterDeviceStatIfAbsent(@RequestParam("batch") boolean batch, @RequestBody String[] dates);

    @PostMapping("/customer-stats/register-device-hour")
    ResponseWrapper<Boolean> createRegisterDeviceHourStatIfAbsent(@RequestParam("batch") boolean batch, @RequestBody String[] dates);
}
