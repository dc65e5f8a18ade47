package io.lanrara.core.fulfillment.service;

public interface FulfillmentService {
}
