/*
 * Reads downloadable offers and rewrites the offer-to-target mapping table through the platform
 * entity manager. It replaces all rows of one mapping type at a time.
 */
package io.lanrara.core.offer.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.core.offer.domain.AssignableOffer;
import io.lanrara.core.offer.domain.AssignableOfferImpl;
import io.lanrara.core.offer.domain.AssignableOfferMapping;
import io.lanrara.core.offer.service.type.AssignableOfferDownloadType;
import io.lanrara.core.offer.service.type.AssignableOfferMappingType;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("rcmAssignableOfferService")
public class AssignableOfferServiceImpl implements AssignableOfferService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public List<AssignableOffer> getAllDownloadableAssignableOffers(AssignableOfferDownloadType downloadType) {
        // Sorted by id, so callers get a stable order.
        return em.createQuery("SELECT o FROM " + AssignableOfferImpl.class.getName() + " o WHERE o.downloadType = :type ORDER BY o.id", AssignableOffer.class)
                .setParameter("type", downloadType)
                .getResultList();
    }

    /**
     * Runs in the caller's transaction.
     */
    @Override
    public void createAssignableOfferMappings(Map<Long, List<Long>> mappings, AssignableOfferMappingType mappingType) {
        // The bulk delete runs first; run after the inserts, it would also remove the new rows of
        // this type.
        em.createQuery("DELETE FROM " + AssignableOfferMapping.class.getName() + " m WHERE m.mappingType = :type")
                .setParameter("type", mappingType)
                .executeUpdate();
        // Example: {5: [1, 2]} with PRODUCT persists (PRODUCT, 5, 1) and (PRODUCT, 5, 2); a target
        // with an empty list gets no rows.
        mappings.forEach((targetId, offerIds) -> offerIds.forEach(offerId -> em.persist(new AssignableOfferMapping(mappingType, targetId, offerId))));
    }
}
