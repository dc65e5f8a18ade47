/*
 * JPA entity for one pending point reward. The batch reads QUEUED rows and calls done on each one
 * after adding its points to the customer.
 */
package io.lanrara.crm.reward.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A reward of points waiting to be granted to a customer (QUEUED), or granted (DONE).
 */
@Entity
@Table(name = "CRM_REWARD_QUEUE")
public class RewardQueue {

    public static final String QUEUED = "QUEUED";
    public static final String DONE = "DONE";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected Long customerId;

    protected Long points;

    protected String status;

    protected LocalDateTime processedDate;

    public Long getCustomerId() {
        return customerId;
    }

    public Long getPoints() {
        return points;
    }

    /**
     * Sets the status and processing time together in memory; they reach the database when the
     * managing transaction commits.
     */
    public void done() {
        status = DONE;
        processedDate = LocalDateTime.now();
    }
}
