package org.broadleafcommerce.core.order.service;

import io.lanrara.core.order.service.dto.FulfillmentQueryDTO;

import java.util.List;

import org.broadleafcommerce.core.order.domain.FulfillmentGroup;

public interface FulfillmentGroupService {

    /**
     * Ids of the groups that match every filter the dto carries, in ascending order.
     */
    List<Long> getFulfillmentGroupIdsByQueryDTO(FulfillmentQueryDTO dto);

    /**
     * Returns null when no group has that id.
     */
    FulfillmentGroup findFulfillmentGroupById(Long id);

    /**
     * Keep using the returned instance rather than the argument.
     */
    FulfillmentGroup save(FulfillmentGroup fulfillmentGroup);
}
