/*
 * JPA entity for a customer whose status string moves from ACTIVE to DORMANT through deactivate,
 * or to WITHDRAWN through withdraw, each change stamping its own date. Withdrawal clears the
 * personal fields but keeps id, username, login date and reward points.
 */
package org.broadleafcommerce.profile.core.domain;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A customer: ACTIVE, DORMANT after a long time without login, or WITHDRAWN.
 */
@Entity
@Table(name = "BLC_CUSTOMER")
public class CustomerImpl implements Customer {

    /**
     * ACTIVE and WITHDRAWN are spliced into CustomerServiceImpl's JPQL filters, so changing them
     * changes which rows those queries match.
     */
    public static final String ACTIVE = "ACTIVE";
    public static final String DORMANT = "DORMANT";
    public static final String WITHDRAWN = "WITHDRAWN";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String username;

    /**
     * A newly constructed customer starts as ACTIVE.
     */
    protected String status = ACTIVE;

    protected LocalDateTime lastLoginDate;

    protected LocalDateTime dormantDate;

    protected LocalDateTime withdrawnDate;

    protected Boolean receiveMarketing;

    protected LocalDateTime marketingAgreedDate;

    protected String name;

    protected String email;

    protected String phoneNumber;

    protected LocalDate birthDay;

    protected Long rewardPoints;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public LocalDate getBirthDay() {
        return birthDay;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public LocalDateTime getLastLoginDate() {
        return lastLoginDate;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void addRewardPoints(Long points) {
        // A null balance counts as zero: null plus 50 gives 50, then 50 plus 20 gives 70.
        rewardPoints = (rewardPoints == null ? 0 : rewardPoints) + points;
    }

    @Override
    public void deactivate() {
        status = DORMANT;
        // Each call overwrites the dormant date with the current time.
        dormantDate = LocalDateTime.now();
    }

    @Override
    public void withdraw() {
        status = WITHDRAWN;
        withdrawnDate = LocalDateTime.now();
        // Consent is switched off, so the customer drops out of queries that require
        // receiveMarketing = true.
        receiveMarketing = false;
        name = null;
        email = null;
        phoneNumber = null;
        birthDay = null;
    }
}
