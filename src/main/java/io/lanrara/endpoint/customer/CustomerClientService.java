package io.lanrara.endpoint.customer;

import io.lanrara.common.user.domain.User;
import io.lanrara.common.web.request.data.DefaultSearchForm;
import io.lanrara.common.web.response.ResponseListWrapper;
import io.lanrara.common.web.response.ResponseWrapper;
import io.lanrara.customer.data.ContractNotificationSearchForm;
import io.lanrara.customer.data.CustomerContractDTO;
import io.lanrara.customer.data.CustomerDTO;
import io.lanrara.customer.data.DormantNotificationSearchForm;
import io.lanrara.customer.data.SecedeUserMultiForm;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "customer", contextId = "customerClientService", qualifiers = "rcmCustomerClientService")
public interface CustomerClientService {

    /**
     * One page of the customers due for the form's dormant notification type.
     */
    @GetMapping("/customers/dormant")
    ResponseListWrapper<CustomerDTO, DormantNotificationSearchForm> getDormantCustomers(@SpringQueryMap DormantNotificationSearchForm searchForm);

    /**
     * The same endpoint as getDormantCustomers, for a plain form.
     */
    @GetMapping("/customers/dormant")
    ResponseListWrapper<CustomerDTO, DefaultSearchForm> getDormantCustomer(@SpringQueryMap DefaultSearchForm searchForm);

    /**
     * One page of the contracts of the form's contract notification type.
     */
    @GetMapping("/customers/contracts")
    ResponseListWrapper<CustomerContractDTO, ContractNotificationSearchForm> getCustomerContracts(@SpringQueryMap ContractNotificationSearchForm searchForm);

    /**
     * Turns the customers dormant; the answer is how many were.
     */
    @PostMapping("/customers/dormant")
    ResponseWrapper<Integer> processDormantCustomers(@RequestBody List<String> customerIds);

    /**
     * Secedes the customers of the form; the answer is how many were.
     */
    @PostMapping("/customers/secede")
    ResponseWrapper<Integer> secedeUsers(@RequestBody SecedeUserMultiForm secedeUsers);

    /**
     * One page of the active customers whose credit expires within 30 days.
     */
    @GetMapping("/customers/credit-expiring")
    ResponseListWrapper<CustomerDTO, DefaultSearchForm> getCreditExpiringCustomers(@SpringQueryMap DefaultSearchForm searchForm);

    /**
     * One customer by id, answered as a plain User rather than a CustomerDTO.
     */
    @GetMapping("/customers/{id}")
    ResponseWrapper<User> getUser(@PathVariable("id") String id);

    /**
     * Removes the personal data of the customers seceded before dateUntil (yyyy-MM-dd).
     */
    @DeleteMapping("/customers/secede/individual-information")
    ResponseWrapper<Integer> removePastIndividualInformationInSecedeUser(@RequestParam("dateUntil") String dateUntil);
}
