/*
 * Acts as a heartbeat and failover step for scheduler nodes, which are identified by MAC address.
 * The node running the job stamps its own checkedDate with now. Every other node whose checkedDate
 * is missing or older than five minutes is saved as inactive, and all of its job triggers are
 * moved to the first node in the active-node list. Each node and trigger is saved on its own as it
 * changes.
 */
package io.lanrara.batch.job;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.SchedulerNode;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.scheduler.service.SchedulerService;
import io.lanrara.common.util.IpAddressUtil;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SchedulerNodeStatusCheckJob extends AbstractJob {

    @Resource(name = "rcmBatchService")
    protected BatchService batchService;

    @Resource(name = "rcmSchedulerService")
    protected SchedulerService schedulerService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // This node's MAC address is compared with each stored node name to find its own row.
        String nodeName = IpAddressUtil.getMacAddress();
        LocalDateTime now = LocalDateTime.now();
        // Example: a run at 10:07 gives a cutoff of 10:02. A peer last checked at 10:01 is
        // deactivated, and one checked at 10:03 is left alone.
        LocalDateTime checkTime = now.minusMinutes(5);

        List<SchedulerNode> schedulerNodes = batchService.getAllSchedulerNode();

        for (SchedulerNode schedulerNode : schedulerNodes) {
            if (schedulerNode.getName().equals(nodeName)) {
                schedulerNode.setCheckedDate(now);
                batchService.saveSchedulerNode(schedulerNode);
            } else if (schedulerNode.getCheckedDate() == null || schedulerNode.getCheckedDate().isBefore(checkTime)) {
                // Deactivate a node that has not checked in for 5 minutes
                schedulerNode.setActive(false);
                // The node is saved as inactive before its triggers are read and before the
                // active-node list is queried.
                batchService.saveSchedulerNode(schedulerNode);
                // Find the triggers assigned to that node
                List<JobTrigger> jobTriggers = batchService.getJobTriggersBySchedulerNode(schedulerNode);

                // Transfer Triggers to Activated Node
                List<SchedulerNode> activeSchedulerNodeList = batchService.getSchedulerNodeByActive(true);

                for (JobTrigger jobTrigger : CollectionUtils.emptyIfNull(jobTriggers)) {
                    // Every trigger of the dead node goes to the same node, the first one in the
                    // list returned for active nodes.
                    jobTrigger.setSchedulerNode(activeSchedulerNodeList.get(0));
                    // The modified date is set one minute after the current time, not to the
                    // current time.
                    jobTrigger.setModifiedDate(LocalDateTime.now().plusMinutes(1));
                    batchService.saveJobTrigger(jobTrigger);
                }
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return false;
    }
}
