/*
 * Saves an order; the priceOrder flag and PricingException concern pricing during the save.
 */
package org.broadleafcommerce.core.order.service;

import org.broadleafcommerce.core.order.domain.Order;
import org.broadleafcommerce.core.pricing.service.exception.PricingException;

public interface OrderService {

    Order save(Order order, Boolean priceOrder) throws PricingException;
}
