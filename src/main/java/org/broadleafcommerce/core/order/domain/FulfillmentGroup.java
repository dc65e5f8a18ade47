/*
 * Part of an order whose items share a fulfillment status. Its status, the time that status
 * changed and a designated date can be read and set. Its items can be read.
 */
package org.broadleafcommerce.core.order.domain;

import java.time.LocalDateTime;
import java.util.List;

import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;

public interface FulfillmentGroup {

    Long getId();

    Order getOrder();

    FulfillmentGroupStatusType getStatus();

    void setStatus(FulfillmentGroupStatusType status);

    List<FulfillmentGroupItem> getFulfillmentGroupItems();

    LocalDateTime getStatusChangedDate();

    void setStatusChangedDate(LocalDateTime statusChangedDate);

    LocalDateTime getDesignatedDate();

    void setDesignatedDate(LocalDateTime designatedDate);
}
