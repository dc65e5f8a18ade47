package io.lanrara.crm.reward.service;

/**
 * Grants the queued rewards in a batch run.
 */
public interface RewardBatchService {

    /**
     * Grants each queued reward to its customer once.
     */
    void rewardQueues();
}
