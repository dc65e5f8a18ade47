package io.lanrara.core.offer.service;

import io.lanrara.core.offer.domain.AssignableOffer;
import io.lanrara.core.offer.service.type.AssignableOfferDownloadType;
import io.lanrara.core.offer.service.type.AssignableOfferMappingType;

import java.util.List;
import java.util.Map;

/**
 * Offers open for download, and the product and category ids they are assigned to.
 */
public interface AssignableOfferService {

    /**
     * Sorted by offer id.
     */
    List<AssignableOffer> getAllDownloadableAssignableOffers(AssignableOfferDownloadType downloadType);

    /**
     * Stores the offers of each product or category id, replacing the earlier mappings of the type.
     */
    void createAssignableOfferMappings(Map<Long, List<Long>> mappings, AssignableOfferMappingType mappingType);
}
