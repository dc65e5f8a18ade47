package io.lanrara.common.notification.service.type;

/**
 * The channel a notification is sent through.
 */
public enum NotificationType {
    SMS,
    EMAIL
}
