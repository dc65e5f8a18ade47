package io.lanrara.endpoint.event;

import io.lanrara.common.web.response.ResponseWrapper;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;

/**
 * Client of the event service. processRewardBatch sends no arguments, so the server picks which
 * rewards to process.
 */
@FeignClient(name = "event", contextId = "rewardClientService")
public interface RewardClientService {

    /**
     * Processes the queued rewards; the answer is how many were processed.
     */
    @PostMapping("/rewards/batch")
    ResponseWrapper<Integer> processRewardBatch();
}
