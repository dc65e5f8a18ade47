package io.lanrara.core.inventory.service;

/**
 * Targets are picked by stock at run time, not by an event.
 */
public interface InventoryAlarmTargetService {

    /**
     * Notifies, once, the customers waiting for a product that is back in stock.
     */
    void notifyInventoryAlarmTargetByBatch();
}
