/*
 * Wraps BatchDao for the scheduler. Reads pass straight through, and every write runs inside a
 * transaction on "rcmTransactionManager". It also registers the current machine as a scheduler
 * node. saveDefaultSchedulerNode finds or creates the node named by IpAddressUtil.getMacAddress()
 * for the given site type, then stamps it active with the current time.
 */
package io.lanrara.batch.scheduler.service;

import io.lanrara.common.scheduler.dao.BatchDao;
import io.lanrara.common.scheduler.domain.JobInfo;
import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerHistory;
import io.lanrara.common.scheduler.domain.SchedulerNode;
import io.lanrara.common.scheduler.domain.SchedulerNodeImpl;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.site.service.type.SiteType;
import io.lanrara.common.util.IpAddressUtil;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rcmBatchService")
public class BatchServiceImpl implements BatchService {

    private static final Logger log = LoggerFactory.getLogger(BatchServiceImpl.class);

    @Resource(name = "rcmBatchDao")
    protected BatchDao batchDao;

    public JobInfo findJobInfoByClassName(String className){
        return batchDao.findJobInfoByClassName(className);
    }

    @Override
    public JobTrigger findJobTriggerById(Long id) {
        return batchDao.findJobTriggerById(id);
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void saveJobTrigger(JobTrigger jobTrigger) {
        batchDao.saveJobTrigger(jobTrigger);
    }

    @Override
    public List<JobTrigger> getAllJobTriggers() {
        // Passing null means no modifiedDate filter, so every stored trigger is returned.
        return getJobTriggersByPeriod(null);
    }

    @Override
    public List<JobTrigger> getJobTriggersByPeriod(Integer minutes){
        return batchDao.getJobTriggersByPeriod(minutes);
    }

    public List<JobTrigger> getJobTriggersByJobInfo(JobInfo jobInfo){
        return batchDao.getJobTriggersByJobInfo(jobInfo);
    }

    @Override
    public List<JobTrigger> getJobTriggersBySchedulerNode(SchedulerNode node) {
        return batchDao.getJobTriggersBySchedulerNode(node);
    }

    public SchedulerNode findSchedulerNodeByName(String nodeName, SiteType siteType){
        return batchDao.findSchedulerNodeByName(nodeName, siteType);
    }

    @Override
    public List<SchedulerNode> getAllSchedulerNode() {
        return batchDao.getAllSchedulerNode();
    }

    @Override
    public List<SchedulerNode> getSchedulerNodeByActive(Boolean isActive) {
        return batchDao.getSchedulerNodeByActive(isActive);
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void saveSchedulerNode(SchedulerNode node) {
        // When called from saveDefaultSchedulerNode, this is a call on the same object. It does
        // not go through the Spring proxy, so the caller's transaction is the one that covers the
        // save.
        batchDao.saveSchedulerNode(node);
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void saveDefaultSchedulerNode(SiteType siteType) {
        String nodeName = IpAddressUtil.getMacAddress();
        // If the name is blank, nothing is looked up or saved, and no node is registered for this
        // machine.
        if (StringUtils.isNotBlank(nodeName)) {
            SchedulerNode node = findSchedulerNodeByName(nodeName, siteType);
            // Name, hostname and description are set only when the node is first created. An
            // existing node keeps the values it already has.
            if (node == null) {
                node = new SchedulerNodeImpl();
                node.setName(IpAddressUtil.getMacAddress());
                node.setHostname(IpAddressUtil.getHostAddress());
                node.setDescription("Default Scheduler Node");
            }
            // The same instant is written to checkedDate and startedDate. Together with siteType
            // and active, these are overwritten on every call, whether the node is new or
            // existing.
            LocalDateTime now = LocalDateTime.now();
            node.setCheckedDate(now);
            node.setStartedDate(now);
            node.setSiteType(siteType);
            node.setActive(true);
            saveSchedulerNode(node);
        }
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void saveJobTriggerHistory(JobTriggerHistory history) {
        batchDao.saveJobTriggerHistory(history);
    }

    @Transactional("rcmTransactionManager")
    public void removeJobTriggerHistoryByPeriod(Integer days) {
        // Deletes, in one bulk statement, every history whose startedAt is older than the given
        // number of days.
        batchDao.removeJobTriggerHistoryByPeriod(days);
    }

}
