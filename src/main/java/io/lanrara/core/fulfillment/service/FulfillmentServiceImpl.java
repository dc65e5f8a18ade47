/*
 * Moves a delivered fulfillment group and its items to COMPLETED, saves the group through the
 * platform entity manager, and, when asked, publishes the group object itself as a Spring
 * application event. The status check runs before any change, so a rejected group keeps its state.
 */
package io.lanrara.core.fulfillment.service;

import io.lanrara.common.jpa.PlatformEntityManager;

import javax.annotation.Resource;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.order.domain.FulfillmentGroup;
import org.broadleafcommerce.core.order.domain.FulfillmentGroupItem;
import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

@Service("rcmFulfillmentService")
public class FulfillmentServiceImpl implements FulfillmentService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Resource
    protected ApplicationEventPublisher eventPublisher;

    /**
     * Fails, changing nothing, when the group is not delivered; cancelled items stay cancelled.
     */
    @Override
    public void completeFulfillmentGroup(FulfillmentGroup fulfillmentGroup, boolean raiseEvent) throws ServiceException {
        if (fulfillmentGroup.getStatus() != FulfillmentGroupStatusType.DELIVERED) {
            throw new ServiceException("Fulfillment group " + fulfillmentGroup.getId() + " is " + fulfillmentGroup.getStatus() + ", not delivered");
        }
        // The group is marked before its items; both changes go to storage only through the merge
        // below.
        fulfillmentGroup.setStatus(FulfillmentGroupStatusType.COMPLETED);
        for (FulfillmentGroupItem item : fulfillmentGroup.getFulfillmentGroupItems()) {
            if (item.getStatus() != FulfillmentGroupStatusType.CANCELLED) {
                item.setStatus(FulfillmentGroupStatusType.COMPLETED);
            }
        }
        // Publishing comes after the merge call, so listeners get the group already set to
        // COMPLETED.
        em.merge(fulfillmentGroup);
        if (raiseEvent) {
            eventPublisher.publishEvent(fulfillmentGroup);
        }
    }
}
