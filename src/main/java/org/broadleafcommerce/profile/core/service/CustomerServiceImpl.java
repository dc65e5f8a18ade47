/*
 * Answers customer lookups, counts and keyset pages with JPQL through the PlatformEntityManager.
 * Each listing pairs a WHERE fragment with its parameters and hands both to count or page, so a
 * count and its page share one filter. Dates are read from the clock on each call, so a count and
 * a later page may use different cut-offs.
 */
package org.broadleafcommerce.profile.core.service;

import io.lanrara.common.jpa.PlatformEntityManager;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.TypedQuery;

import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.domain.CustomerImpl;
import org.springframework.stereotype.Service;

@Service("blCustomerService")
public class CustomerServiceImpl implements CustomerService {

    /**
     * The status value is inlined into the JPQL text rather than bound as a parameter.
     */
    private static final String ACTIVE = "c.status = '" + CustomerImpl.ACTIVE + "'";
    private static final String RECEIVE_AGREEMENT = ACTIVE + " AND c.receiveMarketing = true AND c.marketingAgreedDate <= :agreedBefore";
    /**
     * Matches month and day only, ignoring the year; a February 29 birthday matches only when the
     * target day is itself February 29.
     */
    private static final String BIRTHDAY = ACTIVE + " AND MONTH(c.birthDay) = :month AND DAY(c.birthDay) = :day";

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public Customer readCustomerById(Long id) {
        return em.find(CustomerImpl.class, id);
    }

    @Override
    public Customer readCustomerByUsername(String username) {
        // With duplicate usernames, the lowest id wins; username must not be null, because Map.of
        // rejects null values.
        List<Customer> customers = page("c.username = :username", Map.of("username", username), 1, null);
        return customers.isEmpty() ? null : customers.get(0);
    }

    @Override
    public int getTotalCountReceiveAgreementCustomer(Integer beforeYear) {
        // With beforeYear 2, the cut-off is now minus two years, and consents dated at or before
        // it count; beforeYear must not be null.
        return count(RECEIVE_AGREEMENT, Map.of("agreedBefore", LocalDateTime.now().minusYears(beforeYear)));
    }

    @Override
    public List<Customer> getAllReceiveAgreementCustomers(int pageSize, Long lastId, Integer beforeYear) {
        return page(RECEIVE_AGREEMENT, Map.of("agreedBefore", LocalDateTime.now().minusYears(beforeYear)), pageSize, lastId);
    }

    @Override
    public int getTotalCountRegisteredCustomer() {
        // Counts both ACTIVE and DORMANT customers; only WITHDRAWN ones are left out.
        return count("c.status <> '" + CustomerImpl.WITHDRAWN + "'", Map.of());
    }

    @Override
    public List<Customer> getAllActiveCustomers(int pageSize, Long lastId) {
        return page(ACTIVE, Map.of(), pageSize, lastId);
    }

    @Override
    public int getTotalCountUpcomingBirthdayCustomer(Integer plusDay) {
        return count(BIRTHDAY, birthday(plusDay));
    }

    @Override
    public List<Customer> getAllUpcomingBirthdayCustomer(int pageSize, Long lastId, Integer plusDay) {
        return page(BIRTHDAY, birthday(plusDay), pageSize, lastId);
    }

    private Map<String, Object> birthday(Integer plusDay) {
        // With plusDay 3 on December 30, the target is January 2, so month 1 and day 2 are bound.
        LocalDate day = LocalDate.now().plusDays(plusDay);
        return Map.of("month", day.getMonthValue(), "day", day.getDayOfMonth());
    }

    private int count(String where, Map<String, Object> params) {
        TypedQuery<Long> query = em.createQuery("SELECT COUNT(c) FROM " + CustomerImpl.class.getName() + " c WHERE " + where, Long.class);
        params.forEach(query::setParameter);
        return query.getSingleResult().intValue();
    }

    /**
     * Up to pageSize customers with an id above lastId (from the first when null), in id order.
     */
    private List<Customer> page(String where, Map<String, Object> params, int pageSize, Long lastId) {
        // The lastId condition is added only when it is bound below, because JPA rejects setting a
        // parameter the query does not declare.
        TypedQuery<Customer> query = em.createQuery("SELECT c FROM " + CustomerImpl.class.getName() + " c WHERE " + where
                + (lastId == null ? "" : " AND c.id > :lastId") + " ORDER BY c.id", Customer.class);
        params.forEach(query::setParameter);
        if (lastId != null) {
            query.setParameter("lastId", lastId);
        }
        return query.setMaxResults(pageSize).getResultList();
    }
}
