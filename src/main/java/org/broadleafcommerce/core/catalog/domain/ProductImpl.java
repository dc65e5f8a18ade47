/*
 * JPA entity for BLC_PRODUCT. The active dates, displayable and archived are not exposed by
 * getters; the catalogue queries filter on them. Categories are linked through a join table that
 * this side owns.
 */
package org.broadleafcommerce.core.catalog.domain;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A product is active from activeStartDate (inclusive) until activeEndDate (exclusive, open when
 * null) and while it is not archived; displayable marks the products shown to customers.
 */
@Entity
@Table(name = "BLC_PRODUCT")
public class ProductImpl implements Product {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    /**
     * Path appended directly to the site URL in the catalogue export.
     */
    protected String url;

    /**
     * Used as-is in the export and compared with the free-shipping minimum; a null price makes the
     * export fail.
     */
    protected BigDecimal price;

    /**
     * A null start date never satisfies the active filter, so such a product is never active.
     */
    protected LocalDateTime activeStartDate;

    protected LocalDateTime activeEndDate;

    /**
     * With displayableOnly set, only true passes the filter; null counts as not displayable.
     */
    protected Boolean displayable;

    protected Integer quantityAvailable;

    /**
     * Null is treated as not archived, so null and false rows are both kept when archived products
     * are excluded.
     */
    protected Boolean archived;

    protected LocalDateTime modifiedDate;

    /**
     * getCategoriesByProduct joins through this table and returns the categories ordered by their
     * id.
     */
    @ManyToMany(targetEntity = CategoryImpl.class)
    @JoinTable(name = "BLC_CATEGORY_PRODUCT_XREF", joinColumns = @JoinColumn(name = "PRODUCT_ID"), inverseJoinColumns = @JoinColumn(name = "CATEGORY_ID"))
    protected List<Category> categories = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public LocalDateTime getModifiedDate() {
        return modifiedDate;
    }
}
