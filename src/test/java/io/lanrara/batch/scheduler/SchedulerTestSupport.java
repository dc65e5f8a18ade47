/*
 * Base for the scheduler and job tests: it writes job, trigger and attribute rows with
 * JdbcTemplate, hands them to the program's SchedulerService and polls the history table until a
 * run is recorded. runOnce builds a one-shot cron a second ahead, so subclasses can run a job by
 * class name and read its history row. After each test Quartz is cleared before the trigger tables
 * are emptied.
 */
package io.lanrara.batch.scheduler;

import io.lanrara.batch.PlatformServicesTestSupport;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.scheduler.service.SchedulerService;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzSchedulerResources;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Puts job and trigger rows in the database, as an operator does, and schedules them through the
 * program's SchedulerService.
 */
public abstract class SchedulerTestSupport extends PlatformServicesTestSupport {

    /**
     * Quartz cron with a seconds field, so it fires every second.
     */
    public static final String EVERY_SECOND = "* * * * * ?";

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The Quartz scheduler bean; tests query it for trigger existence and state, and it is cleared
     * after each test.
     */
    @Autowired
    @Qualifier("schedulerFactoryBean")
    protected Scheduler scheduler;

    @Autowired
    protected SchedulerService schedulerService;

    @Autowired
    protected BatchService batchService;

    @BeforeEach
    void clearPlatformServices() {
        load();
    }

    @AfterEach
    void clearTriggers() throws Exception {
        // Quartz is cleared before the tables are emptied, and the 300 ms pause gives jobs already
        // running time to finish their history writes.
        scheduler.clear();
        Thread.sleep(300);
        // History and attributes go first, then triggers, then job info, so rows that point at
        // another row are deleted before it.
        for (String table : List.of("BATCH_JOB_TRIGGER_HISTORY", "BATCH_JOB_TRIGGER_ATTRIBUTE", "BATCH_JOB_TRIGGER", "BATCH_JOB_INFO")) {
            jdbc.update("DELETE FROM " + table);
        }
        // Only nodes without a DESCRIPTION are deleted, which covers the rows SchedulerJobsTest
        // inserts.
        jdbc.update("DELETE FROM BATCH_SCHEDULER_NODE WHERE DESCRIPTION IS NULL");
        jdbc.update("DELETE FROM BLC_CUSTOMER");
    }

    /**
     * A trigger row of the job class, named after it and its id, active since yesterday and
     * modified at modifiedDate, with the attributes given as name, value pairs.
     */
    protected long insertTrigger(String className, String cron, String siteType, LocalDateTime modifiedDate, String... attributes) {
        long jobInfoId = insert("INSERT INTO BATCH_JOB_INFO (CLASS_NAME) VALUES (?)", className);
        // The row is inserted under the placeholder name "trigger" and renamed below once its
        // generated id is known, giving triggerName(id).
        long triggerId = insert("INSERT INTO BATCH_JOB_TRIGGER (NAME, CRON_EXPRESSION, JOB_INFO_ID, SITE_TYPE, PAUSED, ACTIVE_AVAILABLE_AT, MODIFIED_DATE)"
                + " VALUES (?, ?, ?, ?, FALSE, ?, ?)", "trigger", cron, jobInfoId, siteType,
                Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(modifiedDate));
        jdbc.update("UPDATE BATCH_JOB_TRIGGER SET NAME = ? WHERE ID = ?", triggerName(triggerId), triggerId);
        // attributes is read as name, value pairs; an odd count makes the last name throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < attributes.length; i += 2) {
            jdbc.update("INSERT INTO BATCH_JOB_TRIGGER_ATTRIBUTE (NAME, ATTRIBUTE_VALUE, JOB_TRIGGER_ID) VALUES (?, ?, ?)", attributes[i], attributes[i + 1], triggerId);
        }
        return triggerId;
    }

    /**
     * Inserts count customers named user1, user2, ... with the same values of the columns.
     */
    protected void customers(int count, String columns, Object... values) {
        for (int i = 0; i < count; i++) {
            Object[] args = new Object[values.length + 1];
            // The name uses the current row count, so on an empty table a count of three gives
            // user0, user1 and user2.
            args[0] = "user" + jdbc.queryForObject("SELECT COUNT(*) FROM BLC_CUSTOMER", Integer.class);
            System.arraycopy(values, 0, args, 1, values.length);
            // One placeholder for USERNAME plus one per value, so columns must name exactly
            // values.length columns, in order.
            jdbc.update("INSERT INTO BLC_CUSTOMER (USERNAME, " + columns + ") VALUES (?" + ", ?".repeat(values.length) + ")", args);
        }
    }

    /**
     * Schedules a new trigger of the job that fires once, a second from now, and waits for its
     * history row.
     */
    protected Map<String, Object> runOnce(String className, String... attributes) throws Exception {
        LocalDateTime at = LocalDateTime.now().plusSeconds(1);
        // With now at 10:15:59, at is 10:16:00 and the cron reads "0 16 10 D M ? Y" for that day,
        // month and year, so it matches a single second.
        String cron = String.format("%d %d %d %d %d ? %d", at.getSecond(), at.getMinute(), at.getHour(), at.getDayOfMonth(), at.getMonthValue(), at.getYear());
        long triggerId = insertTrigger(className, cron, "ADMIN", LocalDateTime.now(), attributes);
        schedulerService.scheduleJob(batchService.findJobTriggerById(triggerId));
        // Fails the test if no history row appears within waitFor's 15 s; the map returned is that
        // single history row.
        waitFor(() -> historyCount(triggerId) > 0);
        return jdbc.queryForMap("SELECT * FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ?", triggerId);
    }

    protected static String triggerName(long triggerId) {
        return "trigger" + triggerId;
    }

    protected static TriggerKey key(long triggerId) {
        // Quartz's getUniqueIdentifier joins the id, as group, with the name into one string,
        // which becomes the key's name; tests use this key to find what SchedulerService
        // scheduled, and triggers sharing a name still differ by id.
        return new TriggerKey(QuartzSchedulerResources.getUniqueIdentifier(triggerName(triggerId), String.valueOf(triggerId)));
    }

    protected int historyCount(long triggerId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ?", Integer.class, triggerId);
    }

    protected long insert(String sql, Object... args) {
        KeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            // Asks the driver to return the generated ID column, so the KeyHolder receives the new
            // row's key.
            java.sql.PreparedStatement ps = con.prepareStatement(sql, new String[]{"ID"});
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        // getKey() expects a single generated key and throws if the insert returned several.
        return keys.getKey().longValue();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 15 s; the condition is tested before the deadline, so one
        // met just at the deadline still passes.
        long until = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(100);
        }
    }
}
