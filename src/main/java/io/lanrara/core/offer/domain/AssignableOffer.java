package io.lanrara.core.offer.domain;

import java.util.Map;

/**
 * An offer whose rules decide the products and categories it is assigned to.
 */
public interface AssignableOffer {

    Long getId();

    /**
     * The offer's rules keyed by field: PRODUCT, CATEGORY.
     */
    Map<String, AssignableOfferRuleXref> getAssignableOfferRuleXrefs();
}
