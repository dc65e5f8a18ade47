/*
 * Sends one customer a message, choosing the template by one type and the delivery channel by the
 * other.
 */
package io.lanrara.profile.core.service;

import io.lanrara.common.notification.service.type.NotificationType;

import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;

public interface CustomerNotificationService {

    void notifyCustomer(Customer customer, CustomerNotificationType customerNotificationType, NotificationType notificationType);
}
