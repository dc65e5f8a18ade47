/*
 * JPA entity for BLC_FULFILLMENT_GROUP_ITEM. It carries its own status, separate from the status
 * of its group. It holds the foreign key that places it in a group's item list.
 */
package org.broadleafcommerce.core.order.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;

@Entity
@Table(name = "BLC_FULFILLMENT_GROUP_ITEM")
public class FulfillmentGroupItemImpl implements FulfillmentGroupItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Owning side of the group's item list; this field must be set for the link to be stored.
     */
    @ManyToOne(targetEntity = FulfillmentGroupImpl.class)
    protected FulfillmentGroup fulfillmentGroup;

    /**
     * Stored as the constant's name, so renamed constants break existing rows.
     */
    @Enumerated(EnumType.STRING)
    protected FulfillmentGroupStatusType status;

    @Override
    public FulfillmentGroupStatusType getStatus() {
        return status;
    }

    @Override
    public void setStatus(FulfillmentGroupStatusType status) {
        this.status = status;
    }
}
