package io.lanrara.core.offer.domain;

/**
 * One rule of an offer. The offer's map keys it by field.
 */
public interface AssignableOfferRuleXref {

    /**
     * An MVEL rule, e.g. product.name == 'Shirt'.
     */
    String getRule();
}
