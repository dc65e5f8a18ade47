/*
 * JPA entity with one row per customer and product to alert. The batch notifier reads rows whose
 * notifiedDate is null and whose product has stock.
 */
package io.lanrara.core.inventory.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import io.lanrara.common.notification.service.type.NotificationType;

/**
 * A customer waiting to be told when a product is back in stock; notifiedDate is set once told.
 */
@Entity
@Table(name = "RCM_INVENTORY_ALARM_TARGET")
public class InventoryAlarmTarget {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Plain ids rather than relations; the batch query joins productId to the product by hand.
     */
    protected Long customerId;

    protected Long productId;

    /**
     * Stored by enum name; when it is null, the batch sends an SMS.
     */
    @Enumerated(EnumType.STRING)
    protected NotificationType notificationType;

    protected LocalDateTime notifiedDate;

    public Long getId() {
        return id;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotifiedDate(LocalDateTime notifiedDate) {
        this.notifiedDate = notifiedDate;
    }
}
