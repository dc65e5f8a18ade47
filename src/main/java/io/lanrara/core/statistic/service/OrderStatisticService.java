package io.lanrara.core.statistic.service;

/**
 * Meant to run daily. A repeated run adds nothing for a day already stored.
 */
public interface OrderStatisticService {

    /**
     * Gathers the previous day's order figures, once per day.
     */
    void gatheringStatistics();
}
