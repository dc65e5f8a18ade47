/*
 * Boots the whole application with the test profile and checks what startup leaves behind: the
 * batch scheduler's queue holds every registered task, Quartz is running, and a scheduler node row
 * has been saved.
 */
package io.lanrara;

import static org.assertj.core.api.Assertions.assertThat;

import io.lanrara.common.util.IpAddressUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(classes = MicroBatchApplication.class)
@ActiveProfiles("test")
class MicroBatchApplicationTest {

    @Autowired
    @Qualifier("schedulerFactoryBean")
    Scheduler scheduler;

    /**
     * The executor's queue holds one entry per scheduled task, which the size check below counts.
     */
    @Autowired
    @Qualifier("rcmBatchScheduler")
    ThreadPoolTaskScheduler batchScheduler;

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void startRegistersTheCronJobsStartsQuartzAndSavesTheNode() throws Exception {
        // 11 AbstractCronBatchJob crons and 4 @Scheduled methods
        assertThat(batchScheduler.getScheduledThreadPoolExecutor().getQueue()).hasSize(15);
        assertThat(scheduler.isStarted()).isTrue();
        // The row is looked up by its description; queryForMap fails unless exactly one row
        // matches.
        Map<String, Object> node = jdbc.queryForMap("SELECT * FROM BATCH_SCHEDULER_NODE WHERE DESCRIPTION = ?", "Default Scheduler Node");
        // isNotNull stops a node saved with a null name from passing when the MAC address is also
        // null.
        assertThat(node.get("NAME")).isEqualTo(IpAddressUtil.getMacAddress()).isNotNull();
        assertThat(node.get("SITE_TYPE")).isEqualTo("ADMIN");
        assertThat(node.get("ACTIVE")).isEqualTo(true);
    }
}
