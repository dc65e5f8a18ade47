/*
 * JPA entity for BLC_ORDER. Only the id, the fulfillment groups and the status setter are exposed;
 * submitDate and total have no accessors here. The groups are linked through their own order field
 * and cascade with the order.
 */
package org.broadleafcommerce.core.order.domain;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.broadleafcommerce.core.order.service.type.OrderStatusType;

@Entity
@Table(name = "BLC_ORDER")
public class OrderImpl implements Order {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Stored as the constant's name, so renaming an OrderStatusType constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    protected OrderStatusType status;

    protected LocalDateTime submitDate;

    protected BigDecimal total;

    /**
     * The group's order field owns the link; the list loads in ascending group id, and every
     * operation cascades to the groups.
     */
    @OneToMany(mappedBy = "order", targetEntity = FulfillmentGroupImpl.class, cascade = CascadeType.ALL)
    @OrderBy("id")
    protected List<FulfillmentGroup> fulfillmentGroups = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public List<FulfillmentGroup> getFulfillmentGroups() {
        return fulfillmentGroups;
    }

    @Override
    public void setStatus(OrderStatusType status) {
        this.status = status;
    }
}
