package org.broadleafcommerce.core.order.service;

import io.lanrara.common.jpa.PlatformEntityManager;

import javax.annotation.Resource;

import org.broadleafcommerce.core.order.domain.Order;
import org.springframework.stereotype.Service;

/**
 * Orders are saved with their groups and items; their prices are not computed here, so priceOrder
 * has no effect.
 */
@Service("blOrderService")
public class OrderServiceImpl implements OrderService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public Order save(Order order, Boolean priceOrder) {
        // merge returns a managed copy, and the cascades save groups and items with it.
        // PricingException is never thrown here.
        return em.merge(order);
    }
}
