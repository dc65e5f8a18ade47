/*
 * The three statuses a fulfillment group's status can take.
 */
package org.broadleafcommerce.core.order.service.type;

public enum FulfillmentGroupStatusType {
    DELIVERED,
    COMPLETED,
    CANCELLED
}
