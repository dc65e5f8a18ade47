/*
 * JPA entity for BLC_FULFILLMENT_GROUP. It belongs to one order and owns a list of items linked
 * back through their own fulfillmentGroup field. Setting the status changes neither the
 * status-change date nor the items' statuses, so callers update those themselves. Cascade ALL
 * carries persist, merge and remove from the group down to its items.
 */
package org.broadleafcommerce.core.order.domain;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;
import org.broadleafcommerce.core.order.service.type.FulfillmentType;

@Entity
@Table(name = "BLC_FULFILLMENT_GROUP")
public class FulfillmentGroupImpl implements FulfillmentGroup {

    /**
     * Assigned by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Owning side of the order's list of fulfillment groups; this foreign key is what links the
     * two.
     */
    @ManyToOne(targetEntity = OrderImpl.class)
    protected Order order;

    /**
     * Stored as the constant's name, so renaming a FulfillmentGroupStatusType constant leaves
     * existing rows unreadable.
     */
    @Enumerated(EnumType.STRING)
    protected FulfillmentGroupStatusType status;

    /**
     * Stored as the constant's name, like the status.
     */
    @Enumerated(EnumType.STRING)
    protected FulfillmentType type;

    /**
     * When the current status was first seen by the batch.
     */
    protected LocalDateTime statusChangedDate;

    /**
     * The pickup date of a pickup group.
     */
    protected LocalDateTime designatedDate;

    /**
     * The item's fulfillmentGroup field owns the link, so adding an item to this list without
     * setting that field does not persist the link. The list loads in ascending item id.
     */
    @OneToMany(mappedBy = "fulfillmentGroup", targetEntity = FulfillmentGroupItemImpl.class, cascade = CascadeType.ALL)
    @OrderBy("id")
    protected List<FulfillmentGroupItem> fulfillmentGroupItems = new ArrayList<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Order getOrder() {
        return order;
    }

    @Override
    public FulfillmentGroupStatusType getStatus() {
        return status;
    }

    @Override
    public void setStatus(FulfillmentGroupStatusType status) {
        this.status = status;
    }

    /**
     * Returns the managed list itself, not a copy.
     */
    @Override
    public List<FulfillmentGroupItem> getFulfillmentGroupItems() {
        return fulfillmentGroupItems;
    }

    @Override
    public LocalDateTime getStatusChangedDate() {
        return statusChangedDate;
    }

    @Override
    public void setStatusChangedDate(LocalDateTime statusChangedDate) {
        this.statusChangedDate = statusChangedDate;
    }

    @Override
    public LocalDateTime getDesignatedDate() {
        return designatedDate;
    }

    @Override
    public void setDesignatedDate(LocalDateTime designatedDate) {
        this.designatedDate = designatedDate;
    }
}
