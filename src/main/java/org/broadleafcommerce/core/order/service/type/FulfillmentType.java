/*
 * The two fulfillment types: shipped or picked up.
 */
package org.broadleafcommerce.core.order.service.type;

public enum FulfillmentType {
    PHYSICAL_SHIP,
    PHYSICAL_PICKUP
}
