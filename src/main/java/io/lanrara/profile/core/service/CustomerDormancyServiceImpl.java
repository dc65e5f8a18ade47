package io.lanrara.profile.core.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.profile.core.service.type.CustomerDormancyType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.domain.CustomerImpl;
import org.springframework.stereotype.Service;

/**
 * NOTIFICATION: active customers whose last login was on the day the notice period began, so each
 * is told once. DEACTIVATION: active customers without login for the dormancy period. WITHDRAWAL:
 * dormant customers without login for the withdrawal period.
 */
@Service("rcmCustomerDormancyService")
public class CustomerDormancyServiceImpl implements CustomerDormancyService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public List<Long> getDormancyCustomerIds(CustomerDormancyType type) {
        // since is 00:00 of today minus the step's months; for NOTIFICATION, 11 months back.
        LocalDateTime since = LocalDate.now().minusMonths(type.getMonths()).atStartOfDay();
        // NOTIFICATION matches logins within that single day, so a daily run reaches each customer
        // once. The other steps match every login before that day ends.
        String where = type == CustomerDormancyType.NOTIFICATION
                ? "c.lastLoginDate >= :since AND c.lastLoginDate < :until"
                : "c.lastLoginDate < :until";
        TypedQuery<Long> query = em.createQuery("SELECT c.id FROM " + CustomerImpl.class.getName() + " c WHERE c.status = :status AND "
                + where + " ORDER BY c.id", Long.class)
                .setParameter("status", type == CustomerDormancyType.WITHDRAWAL ? CustomerImpl.DORMANT : CustomerImpl.ACTIVE)
                .setParameter("until", since.plusDays(1));
        // since is bound only when the query names it, because JPA rejects a parameter the query
        // does not contain.
        if (type == CustomerDormancyType.NOTIFICATION) {
            query.setParameter("since", since);
        }
        return query.getResultList();
    }

    /**
     * Fails when the customer is no longer active.
     */
    @Override
    public void deactivateCustomer(Customer customer) throws ServiceException {
        // The status check keeps a customer from being deactivated twice.
        if (!StringUtils.equals(customer.getStatus(), CustomerImpl.ACTIVE)) {
            throw new ServiceException("Customer " + customer.getId() + " is " + customer.getStatus() + ", not active");
        }
        customer.deactivate();
        em.merge(customer);
    }

    /**
     * Fails when the customer is not dormant.
     */
    @Override
    public void withDrawalCustomer(Customer customer) throws ServiceException {
        // Only dormant customers are withdrawn, so an active customer must be deactivated first.
        if (!StringUtils.equals(customer.getStatus(), CustomerImpl.DORMANT)) {
            throw new ServiceException("Customer " + customer.getId() + " is " + customer.getStatus() + ", not dormant");
        }
        customer.withdraw();
        em.merge(customer);
    }
}
