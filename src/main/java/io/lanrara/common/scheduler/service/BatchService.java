package io.lanrara.common.scheduler.service;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerHistory;
import io.lanrara.common.scheduler.domain.SchedulerNode;
import io.lanrara.common.site.service.type.SiteType;

import java.util.List;

/**
 * Stored job triggers, the scheduler nodes that run them, and the history of trigger runs.
 */
public interface BatchService {

    JobTrigger findJobTriggerById(Long id);

    void saveJobTrigger(JobTrigger jobTrigger);

    List<JobTrigger> getAllJobTriggers();

    /**
     * Triggers modified within the last given minutes; all of them when minutes is null.
     */
    List<JobTrigger> getJobTriggersByPeriod(Integer minutes);

    List<JobTrigger> getJobTriggersBySchedulerNode(SchedulerNode node);

    List<SchedulerNode> getAllSchedulerNode();

    /**
     * Nodes whose active flag equals isActive.
     */
    List<SchedulerNode> getSchedulerNodeByActive(Boolean isActive);

    void saveSchedulerNode(SchedulerNode node);

    /**
     * Registers, or refreshes, this machine's node for the site type as active.
     */
    void saveDefaultSchedulerNode(SiteType siteType);

    void saveJobTriggerHistory(JobTriggerHistory history);
}
