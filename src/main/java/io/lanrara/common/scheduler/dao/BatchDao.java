/*
 * Declares the batch scheduler's persistence operations: looking up job definitions and triggers,
 * saving triggers and their run history, registering scheduler nodes per site type, and pruning
 * old history.
 */
package io.lanrara.common.scheduler.dao;

import io.lanrara.common.scheduler.domain.JobInfo;
import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerHistory;
import io.lanrara.common.scheduler.domain.SchedulerNode;
import io.lanrara.common.site.service.type.SiteType;

import java.util.List;

public interface BatchDao {

    JobInfo findJobInfoByClassName(String className);

    JobTrigger findJobTriggerById(Long id);

    /**
     * Triggers modified within the last given minutes; all of them when minutes is null.
     */
    List<JobTrigger> getJobTriggersByPeriod(Integer minutes);

    List<JobTrigger> getJobTriggersBySchedulerNode(SchedulerNode node);

    List<JobTrigger> getJobTriggersByJobInfo(JobInfo jobInfo);

    void saveJobTrigger(JobTrigger jobTrigger);

    /**
     * Looks a node up by its name and site type together.
     */
    SchedulerNode findSchedulerNodeByName(String nodeName, SiteType siteType);

    void saveSchedulerNode(SchedulerNode node);

    List<SchedulerNode> getAllSchedulerNode();

    List<SchedulerNode> getSchedulerNodeByActive(Boolean isActive);

    void saveJobTriggerHistory(JobTriggerHistory history);

    /**
     * Takes an age in days, unlike the trigger period query, which takes minutes.
     */
    void removeJobTriggerHistoryByPeriod(Integer days);
}
