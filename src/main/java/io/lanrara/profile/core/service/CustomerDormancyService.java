package io.lanrara.profile.core.service;

import io.lanrara.profile.core.service.type.CustomerDormancyType;

import java.util.List;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.profile.core.domain.Customer;

public interface CustomerDormancyService {

    /**
     * Ids of the customers the step is due for; the implementation returns them ordered by id.
     */
    List<Long> getDormancyCustomerIds(CustomerDormancyType type);

    /**
     * Turns the customer dormant.
     */
    void deactivateCustomer(Customer customer) throws ServiceException;

    /**
     * Withdraws the customer and clears its personal data.
     */
    void withDrawalCustomer(Customer customer) throws ServiceException;
}
