/*
 * JPA entity holding one rule text of an offer, linked to that offer many-to-one.
 */
package io.lanrara.core.offer.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The offer's rule on one field: PRODUCT or CATEGORY.
 */
@Entity
@Table(name = "RCM_ASSIGNABLE_OFFER_RULE")
public class AssignableOfferRuleXrefImpl implements AssignableOfferRuleXref {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    @ManyToOne(targetEntity = AssignableOfferImpl.class)
    protected AssignableOffer assignableOffer;

    protected String fieldKey;

    /**
     * Leaves column room for rule text up to 4000 characters.
     */
    @Column(length = 4000)
    protected String rule;

    @Override
    public String getRule() {
        return rule;
    }
}
