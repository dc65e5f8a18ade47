/*
 * JPA entity that links one offer id to one product or category id. createAssignableOfferMappings
 * writes it through the public constructor, and no shown member changes it afterwards.
 */
package io.lanrara.core.offer.domain;

import io.lanrara.core.offer.service.type.AssignableOfferMappingType;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An offer assigned to a product or a category (the target).
 */
@Entity
@Table(name = "RCM_ASSIGNABLE_OFFER_MAPPING")
public class AssignableOfferMapping {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    @Enumerated(EnumType.STRING)
    protected AssignableOfferMappingType mappingType;

    /**
     * A product or category id, depending on mappingType; stored as a plain id, not a relation.
     */
    protected Long targetId;

    protected Long assignableOfferId;

    /**
     * No-argument constructor for JPA.
     */
    protected AssignableOfferMapping() {
    }

    public AssignableOfferMapping(AssignableOfferMappingType mappingType, Long targetId, Long assignableOfferId) {
        this.mappingType = mappingType;
        this.targetId = targetId;
        this.assignableOfferId = assignableOfferId;
    }
}
