/*
 * The two order statuses: submitted or cancelled.
 */
package org.broadleafcommerce.core.order.service.type;

public enum OrderStatusType {
    SUBMITTED,
    CANCELLED
}
