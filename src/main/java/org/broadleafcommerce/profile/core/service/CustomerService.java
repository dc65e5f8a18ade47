package org.broadleafcommerce.profile.core.service;

import java.util.List;

import org.broadleafcommerce.profile.core.domain.Customer;

/**
 * Pages are keyset pages: up to pageSize customers with an id above lastId (from the first when
 * null), in ascending id order.
 */
public interface CustomerService {

    Customer readCustomerById(Long id);

    /**
     * Returns null when no customer has that username.
     */
    Customer readCustomerByUsername(String username);

    /**
     * Customers who agreed to receive marketing at least beforeYear years ago.
     */
    int getTotalCountReceiveAgreementCustomer(Integer beforeYear);

    List<Customer> getAllReceiveAgreementCustomers(int pageSize, Long lastId, Integer beforeYear);

    /**
     * Counts every customer who has not withdrawn, dormant ones included.
     */
    int getTotalCountRegisteredCustomer();

    /**
     * Only ACTIVE customers; dormant and withdrawn ones are left out.
     */
    List<Customer> getAllActiveCustomers(int pageSize, Long lastId);

    /**
     * Customers whose birthday falls plusDay days from today.
     */
    int getTotalCountUpcomingBirthdayCustomer(Integer plusDay);

    List<Customer> getAllUpcomingBirthdayCustomer(int pageSize, Long lastId, Integer plusDay);
}
