/*
 * JPA entity for BLC_CATEGORY. The two active dates are not exposed by getters; they are read only
 * by the active-date filter in CatalogServiceImpl's queries.
 */
package org.broadleafcommerce.core.catalog.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A category is active from activeStartDate (inclusive) until activeEndDate (exclusive, open when null).
 */
@Entity
@Table(name = "BLC_CATEGORY")
public class CategoryImpl implements Category {

    /**
     * Assigned by the database on insert; it is also the key used for paging categories.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    /**
     * A null start date never satisfies the active filter, so such a category is never active.
     */
    protected LocalDateTime activeStartDate;

    protected LocalDateTime activeEndDate;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
