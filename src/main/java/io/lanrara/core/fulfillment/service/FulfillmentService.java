package io.lanrara.core.fulfillment.service;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.order.domain.FulfillmentGroup;

/**
 * Moves fulfillment groups to their final state. The implementation merges the change itself.
 */
public interface FulfillmentService {

    /**
     * Completes (confirms the purchase of) a delivered group and its items; with raiseEvent the
     * completed group is published as an application event.
     */
    void completeFulfillmentGroup(FulfillmentGroup fulfillmentGroup, boolean raiseEvent) throws ServiceException;
}
