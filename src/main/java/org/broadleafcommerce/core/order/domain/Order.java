/*
 * An order as services see it: its id, its fulfillment groups and a writable status.
 */
package org.broadleafcommerce.core.order.domain;

import java.util.List;

import org.broadleafcommerce.core.order.service.type.OrderStatusType;

public interface Order {

    Long getId();

    List<FulfillmentGroup> getFulfillmentGroups();

    void setStatus(OrderStatusType status);
}
