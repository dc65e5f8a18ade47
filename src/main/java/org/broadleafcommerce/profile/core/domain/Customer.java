package org.broadleafcommerce.profile.core.domain;

import io.lanrara.common.jpa.domain.template.User;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * A customer account; after withdraw its email, phone and birthday are null.
 */
public interface Customer extends User {

    String getUsername();

    LocalDate getBirthDay();

    /**
     * ACTIVE, DORMANT or WITHDRAWN.
     */
    String getStatus();

    LocalDateTime getLastLoginDate();

    String getEmail();

    String getPhoneNumber();

    /**
     * Turns the customer dormant.
     */
    void deactivate();

    /**
     * Withdraws the customer and clears its personal data.
     */
    void withdraw();
}
