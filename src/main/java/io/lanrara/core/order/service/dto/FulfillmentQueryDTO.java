/*
 * Chainable filter set for fulfillment group queries. Each with method stores one value and
 * returns the same object, and the getters hand the values to whatever builds the query. Every
 * field starts null, so a fresh object applies no filter at all, and unset filters stay out of the
 * query.
 */
package io.lanrara.core.order.service.dto;

import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;
import org.broadleafcommerce.core.order.service.type.FulfillmentType;
import org.broadleafcommerce.core.order.service.type.OrderStatusType;

/**
 * Filters of a fulfillment group query; a null filter is not applied.
 */
public class FulfillmentQueryDTO {

    protected FulfillmentGroupStatusType fulfillmentGroupStatusType;
    protected OrderStatusType orderStatusType;
    protected FulfillmentType fulfillmentType;
    protected Long lastId;
    /**
     * Boxed, so it can stay null like the other filters.
     */
    protected Integer pageSize;

    /**
     * Calling a with method again replaces the earlier value.
     */
    public FulfillmentQueryDTO withFulfillmentGroupStatusType(FulfillmentGroupStatusType fulfillmentGroupStatusType) {
        this.fulfillmentGroupStatusType = fulfillmentGroupStatusType;
        return this;
    }

    public FulfillmentQueryDTO withOrderStatusType(OrderStatusType orderStatusType) {
        this.orderStatusType = orderStatusType;
        return this;
    }

    public FulfillmentQueryDTO withFulfillmentType(FulfillmentType fulfillmentType) {
        this.fulfillmentType = fulfillmentType;
        return this;
    }

    public FulfillmentQueryDTO withLastId(Long lastId) {
        this.lastId = lastId;
        return this;
    }

    /**
     * No range check: zero or a negative size is kept as given.
     */
    public FulfillmentQueryDTO withPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public FulfillmentGroupStatusType getFulfillmentGroupStatusType() {
        return fulfillmentGroupStatusType;
    }

    public OrderStatusType getOrderStatusType() {
        return orderStatusType;
    }

    public FulfillmentType getFulfillmentType() {
        return fulfillmentType;
    }

    public Long getLastId() {
        return lastId;
    }

    public Integer getPageSize() {
        return pageSize;
    }
}
