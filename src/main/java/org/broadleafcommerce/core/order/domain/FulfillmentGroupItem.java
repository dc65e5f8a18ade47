/*
 * One item of a fulfillment group; only its own status can be read and set.
 */
package org.broadleafcommerce.core.order.domain;

import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;

public interface FulfillmentGroupItem {

    FulfillmentGroupStatusType getStatus();

    void setStatus(FulfillmentGroupStatusType status);
}
