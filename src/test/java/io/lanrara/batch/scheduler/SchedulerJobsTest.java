/*
 * Exercises the scheduler side of the batch program through real trigger rows in the database. It
 * covers history written on success and failure, refresh of recently modified triggers, handing a
 * silent node's triggers to another node, triggers sharing a name, pausing by site type or flag,
 * and removal of old history. Most tests insert rows with the SchedulerTestSupport helpers,
 * schedule or run them through the program's services, and then read the tables or the Quartz
 * scheduler. The failure case instead calls the trigger listener directly with a mocked execution
 * context.
 */
package io.lanrara.batch.scheduler;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lanrara.batch.job.SchedulerNodeStatusCheckJob;
import io.lanrara.batch.job.SchedulerRefreshJob;
import io.lanrara.batch.job.TimeCheckJob;
import io.lanrara.batch.scheduler.service.BatchServiceImpl;
import io.lanrara.batch.scheduler.service.listener.GlobalJobTriggerListener;
import io.lanrara.common.util.IpAddressUtil;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

class SchedulerJobsTest extends SchedulerTestSupport {

    /**
     * The program's global trigger listener, injected by bean name so the failure test can call
     * jobWasExecuted without a real run.
     */
    @Autowired
    @Qualifier("rcmGlobalJobTriggerListener")
    GlobalJobTriggerListener listener;
    @Autowired
    BatchServiceImpl batchServiceImpl;

    @Test
    void timeCheckJobRunsAndWritesSuccessHistoryWhileAMissingClassIsOnlyLogged() throws Exception {
        // A trigger whose job class does not exist is scheduled first; the test expects this not
        // to throw and that trigger never to write history.
        long missing = insertTrigger("io.lanrara.batch.job.NoSuchJob", EVERY_SECOND, "ADMIN", LocalDateTime.now());
        schedulerService.scheduleJob(batchService.findJobTriggerById(missing));

        Map<String, Object> history = runOnce(TimeCheckJob.class.getName());

        assertThat(history.get("RESULT_CODE")).isEqualTo("SUCCESS");
        // TimeCheckJob finishes in under a second, so each unit of the formatted run time comes
        // out as zero.
        assertThat(history.get("EXECUTE_TIME")).isEqualTo("0h 0m 0s");
        assertThat(history.get("STARTED_AT")).isNotNull();
        assertThat(historyCount(missing)).isZero();
    }

    @Test
    void schedulerRefreshJobSchedulesRecentTriggersOfThisSiteTypeOnly() throws Exception {
        // This cron fires only at midnight on 1 January, so these triggers can be checked for
        // existence without firing during the test.
        long recent = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now());
        long otherSite = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "FRONT", LocalDateTime.now());
        // Modified five minutes ago; the refresh job has to skip it, just as it skips the FRONT
        // trigger, and schedule only the ADMIN trigger modified now.
        long old = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now().minusMinutes(5));

        runOnce(SchedulerRefreshJob.class.getName());

        assertThat(scheduler.checkExists(key(recent))).isTrue();
        assertThat(scheduler.checkExists(key(otherSite))).isFalse();
        assertThat(scheduler.checkExists(key(old))).isFalse();
    }

    @Test
    void nodeStatusCheckRefreshesThisNodeAndHandsTheTriggersOfASilentNodeToAnActiveOne() throws Exception {
        // This node's row is found by MAC address and backdated an hour, so the job must rewrite
        // CHECKED_DATE for the first assertion to pass.
        long thisNode = jdbc.queryForObject("SELECT ID FROM BATCH_SCHEDULER_NODE WHERE NAME = ?", Long.class, IpAddressUtil.getMacAddress());
        jdbc.update("UPDATE BATCH_SCHEDULER_NODE SET CHECKED_DATE = ? WHERE ID = ?", Timestamp.valueOf(LocalDateTime.now().minusHours(1)), thisNode);
        // Silent was checked six minutes ago and alive four; the job must deactivate the first and
        // keep the second, so its cut-off lies between four and six minutes.
        long silent = insert("INSERT INTO BATCH_SCHEDULER_NODE (NAME, SITE_TYPE, ACTIVE, CHECKED_DATE) VALUES ('silent', 'ADMIN', TRUE, ?)",
                Timestamp.valueOf(LocalDateTime.now().minusMinutes(6)));
        long alive = insert("INSERT INTO BATCH_SCHEDULER_NODE (NAME, SITE_TYPE, ACTIVE, CHECKED_DATE) VALUES ('alive', 'ADMIN', TRUE, ?)",
                Timestamp.valueOf(LocalDateTime.now().minusMinutes(4)));
        long moved = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now().minusDays(1));
        // The trigger, modified yesterday, is assigned to the silent node so the job has something
        // to hand over.
        jdbc.update("UPDATE BATCH_JOB_TRIGGER SET SCHEDULER_NODE_ID = ? WHERE ID = ?", silent, moved);

        runOnce(SchedulerNodeStatusCheckJob.class.getName());

        Map<String, Object> node = jdbc.queryForMap("SELECT * FROM BATCH_SCHEDULER_NODE WHERE ID = ?", thisNode);
        assertThat(((Timestamp) node.get("CHECKED_DATE")).toLocalDateTime()).isAfter(LocalDateTime.now().minusMinutes(1));
        assertThat(jdbc.queryForObject("SELECT ACTIVE FROM BATCH_SCHEDULER_NODE WHERE ID = ?", Boolean.class, silent)).isFalse();
        assertThat(jdbc.queryForObject("SELECT ACTIVE FROM BATCH_SCHEDULER_NODE WHERE ID = ?", Boolean.class, alive)).isTrue();
        Map<String, Object> trigger = jdbc.queryForMap("SELECT * FROM BATCH_JOB_TRIGGER WHERE ID = ?", moved);
        // Either active node may receive the trigger.
        assertThat(trigger.get("SCHEDULER_NODE_ID")).isIn(thisNode, alive);
        assertThat(((Timestamp) trigger.get("MODIFIED_DATE")).toLocalDateTime()).isAfter(LocalDateTime.now());
    }

    @Test
    void triggersOfOneNameEachRun() throws Exception {
        long first = insertTrigger(TimeCheckJob.class.getName(), EVERY_SECOND, "ADMIN", LocalDateTime.now());
        long second = insertTrigger(TimeCheckJob.class.getName(), EVERY_SECOND, "ADMIN", LocalDateTime.now());
        // The second trigger takes the first's name but keeps its own id; key() puts the id into
        // the trigger key, so the two stay distinct and each must write history before the wait
        // ends.
        jdbc.update("UPDATE BATCH_JOB_TRIGGER SET NAME = ? WHERE ID = ?", triggerName(first), second);

        schedulerService.scheduleJob(batchService.findJobTriggerById(first));
        schedulerService.scheduleJob(batchService.findJobTriggerById(second));
        waitFor(() -> historyCount(first) > 0 && historyCount(second) > 0);
    }

    @Test
    void aTriggerOfAnotherSiteTypeOrMarkedPausedIsPaused() throws Exception {
        // One ADMIN trigger, one FRONT and one ADMIN flagged PAUSED; only the first is expected to
        // stay NORMAL after scheduling.
        long admin = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now());
        long front = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "FRONT", LocalDateTime.now());
        long paused = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now());
        jdbc.update("UPDATE BATCH_JOB_TRIGGER SET PAUSED = TRUE WHERE ID = ?", paused);

        for (long id : new long[]{admin, front, paused}) {
            schedulerService.scheduleJob(batchService.findJobTriggerById(id));
        }

        assertThat(scheduler.getTriggerState(key(admin))).isEqualTo(Trigger.TriggerState.NORMAL);
        assertThat(scheduler.getTriggerState(key(front))).isEqualTo(Trigger.TriggerState.PAUSED);
        assertThat(scheduler.getTriggerState(key(paused))).isEqualTo(Trigger.TriggerState.PAUSED);
    }

    @Test
    void aFailedRunIsRecordedAsFailWithTheMessageAndTheRunTime() {
        long triggerId = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now());
        // Deep stubs let context.getTrigger().getKey() be stubbed in one call.
        JobExecutionContext context = mock(JobExecutionContext.class, org.mockito.Mockito.RETURNS_DEEP_STUBS);
        when(context.getTrigger().getKey()).thenReturn(key(triggerId));
        when(context.getFireTime()).thenReturn(new Date());
        // 3725400 ms is 3725 s and 400 ms, that is 1 h, 2 m and 5 s with the milliseconds dropped,
        // which the assertion below expects.
        when(context.getJobRunTime()).thenReturn(3725400L);

        listener.jobWasExecuted(context, new JobExecutionException("Failed to deactivate dormancy customer is 7"));

        Map<String, Object> history = jdbc.queryForMap("SELECT * FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ?", triggerId);
        assertThat(history.get("RESULT_CODE")).isEqualTo("FAIL");
        assertThat(history.get("RESULT_DETAIL")).isEqualTo("Failed to deactivate dormancy customer is 7");
        assertThat(history.get("EXECUTE_TIME")).isEqualTo("1h 2m 5s");
    }

    @Test
    void historyOlderThanThePeriodIsRemoved() {
        long triggerId = insertTrigger(TimeCheckJob.class.getName(), "0 0 0 1 1 ?", "ADMIN", LocalDateTime.now());
        // Rows started 8 and 6 days ago; with a period of 7 only the 6-day row may remain, and
        // queryForObject throws if more or fewer than one row is left.
        for (int daysAgo : new int[]{8, 6}) {
            jdbc.update("INSERT INTO BATCH_JOB_TRIGGER_HISTORY (JOB_TRIGGER_ID, STARTED_AT, RESULT_CODE) VALUES (?, ?, 'SUCCESS')",
                    triggerId, Timestamp.valueOf(LocalDateTime.now().minusDays(daysAgo)));
        }

        batchServiceImpl.removeJobTriggerHistoryByPeriod(7);
        assertThat(jdbc.queryForObject("SELECT STARTED_AT FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ?", Timestamp.class, triggerId))
                .isAfter(Timestamp.valueOf(LocalDateTime.now().minusDays(7)));
    }
}
