/*
 * JPA entity for a downloadable offer. Its rules load eagerly into a map keyed by each rule row's
 * fieldKey column.
 */
package io.lanrara.core.offer.domain;

import io.lanrara.core.offer.service.type.AssignableOfferDownloadType;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * An offer customers download; RULE offers are assigned to the products and categories their
 * rules select.
 */
@Entity
@Table(name = "RCM_ASSIGNABLE_OFFER")
public class AssignableOfferImpl implements AssignableOffer {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    /**
     * Stored by name; getAllDownloadableAssignableOffers filters offers on this column.
     */
    @Enumerated(EnumType.STRING)
    protected AssignableOfferDownloadType downloadType;

    /**
     * The rule side's assignableOffer field owns this link. Two rules with the same fieldKey would
     * leave only one of them in the map.
     */
    @OneToMany(mappedBy = "assignableOffer", targetEntity = AssignableOfferRuleXrefImpl.class, fetch = FetchType.EAGER)
    @MapKey(name = "fieldKey")
    protected Map<String, AssignableOfferRuleXref> assignableOfferRuleXrefs = new HashMap<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Map<String, AssignableOfferRuleXref> getAssignableOfferRuleXrefs() {
        return assignableOfferRuleXrefs;
    }
}
