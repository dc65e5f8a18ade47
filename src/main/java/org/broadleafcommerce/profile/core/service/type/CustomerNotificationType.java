package org.broadleafcommerce.profile.core.service.type;

/**
 * The messages sent to customers.
 */
public enum CustomerNotificationType {
    DORMANCY_NOTIFICATION,
    MARKETING_RECEIVE_AGREEMENT,
    PRIVACY_TERMS,
    UPCOMING_BIRTHDAY,
    INVENTORY_ALARM
}
