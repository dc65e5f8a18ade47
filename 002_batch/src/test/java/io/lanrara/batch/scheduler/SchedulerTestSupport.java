package io.lanrara.batch.scheduler;

import io.lanrara.MicroBatchApplication;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.scheduler.service.SchedulerService;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzSchedulerResources;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.test.context.ActiveProfiles;

/**
 * Puts job and trigger rows in the database, as an operator does, and schedules them through the
 * program's SchedulerService.
 */
@SpringBootTest(classes = MicroBatchApplication.class)
@ActiveProfiles("test")
public abstract class SchedulerTestSupport {

    public static final String EVERY_SECOND = "* * * * * ?";

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    @Qualifier("schedulerFactoryBean")
    protected Scheduler scheduler;

    @Autowired
    protected SchedulerService schedulerService;

    @Autowired
    protected BatchService batchService;

    @AfterEach
    void clearTriggers() throws Exception {
        scheduler.clear();
        Thread.sleep(300);
        for (String table : List.of("BATCH_JOB_TRIGGER_HISTORY", "BATCH_JOB_TRIGGER_ATTRIBUTE", "BATCH_JOB_TRIGGER", "BATCH_JOB_INFO")) {
            jdbc.update("DELETE FROM " + table);
        }
        jdbc.update("DELETE FROM BATCH_SCHEDULER_NODE WHERE DESCRIPTION IS NULL");
    }

    /**
     * A trigger row of the job class, named after it and its id, active since yesterday and
     * modified at modifiedDate, with the attributes given as name, value pairs.
     */
    protected long insertTrigger(String className, String cron, String siteType, LocalDateTime modifiedDate, String... attributes) {
        long jobInfoId = insert("INSERT INTO BATCH_JOB_INFO (CLASS_NAME) VALUES (?)", className);
        long triggerId = insert("INSERT INTO BATCH_JOB_TRIGGER (NAME, CRON_EXPRESSION, JOB_INFO_ID, SITE_TYPE, PAUSED, ACTIVE_AVAILABLE_AT, MODIFIED_DATE)"
                + " VALUES (?, ?, ?, ?, FALSE, ?, ?)", "trigger", cron, jobInfoId, siteType,
                Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(modifiedDate));
        jdbc.update("UPDATE BATCH_JOB_TRIGGER SET NAME = ? WHERE ID = ?", triggerName(triggerId), triggerId);
        for (int i = 0; i < attributes.length; i += 2) {
            jdbc.update("INSERT INTO BATCH_JOB_TRIGGER_ATTRIBUTE (NAME, ATTRIBUTE_VALUE, JOB_TRIGGER_ID) VALUES (?, ?, ?)", attributes[i], attributes[i + 1], triggerId);
        }
        return triggerId;
    }

    /**
     * Schedules a new every-second trigger of the job and waits for its first history row.
     */
    protected Map<String, Object> runOnce(String className, String... attributes) throws Exception {
        long triggerId = insertTrigger(className, EVERY_SECOND, "ADMIN", LocalDateTime.now(), attributes);
        schedulerService.scheduleJob(batchService.findJobTriggerById(triggerId));
        waitFor(() -> historyCount(triggerId) > 0);
        scheduler.unscheduleJob(key(triggerId));
        return jdbc.queryForList("SELECT * FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ? ORDER BY ID", triggerId).get(0);
    }

    protected static String triggerName(long triggerId) {
        return "trigger" + triggerId;
    }

    protected static TriggerKey key(long triggerId) {
        return new TriggerKey(QuartzSchedulerResources.getUniqueIdentifier(triggerName(triggerId), String.valueOf(triggerId)));
    }

    protected int historyCount(long triggerId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM BATCH_JOB_TRIGGER_HISTORY WHERE JOB_TRIGGER_ID = ?", Integer.class, triggerId);
    }

    protected long insert(String sql, Object... args) {
        KeyHolder keys = new GeneratedKeyHolder();
        jdbc.update(con -> {
            java.sql.PreparedStatement ps = con.prepareStatement(sql, new String[]{"ID"});
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().longValue();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("condition not met in 15 s");
            }
            Thread.sleep(100);
        }
    }
}
