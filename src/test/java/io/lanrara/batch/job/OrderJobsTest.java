/*
 * Tests the order-side jobs: completing delivered fulfillment groups, cancelling no-show pickups,
 * the daily order statistic, reward grants and cache eviction. Helpers seed orders and groups with
 * two items each. They can backdate a group date column so that a second run sees rows that have
 * aged. Several jobs are run twice to show a second run changes nothing. Every table touched is
 * emptied after each test.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lanrara.batch.configuration.BatchRedisCacheManager;
import io.lanrara.batch.scheduler.SchedulerTestSupport;
import io.lanrara.common.util.IpAddressUtil;
import io.lanrara.core.fulfillment.service.FulfillmentService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.order.service.FulfillmentGroupService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.AdditionalAnswers;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.transaction.PlatformTransactionManager;

class OrderJobsTest extends SchedulerTestSupport {

    @Autowired
    FulfillmentService fulfillmentService;
    @Autowired
    FulfillmentGroupService fulfillmentGroupService;
    @Autowired
    PlatformTransactionManager transactionManager;
    /**
     * The cache manager named by BatchRedisCacheManager.CACHE_MANAGER; the eviction test fills and
     * checks its caches.
     */
    @Autowired
    @Qualifier(BatchRedisCacheManager.CACHE_MANAGER)
    CacheManager cacheManager;

    @AfterEach
    void clearOrders() {
        for (String table : List.of("BLC_FULFILLMENT_GROUP_ITEM", "BLC_FULFILLMENT_GROUP", "BLC_ORDER", "RCM_ORDER_STATISTIC", "CRM_REWARD_QUEUE",
                "RCM_CACHE_EVICTION", "RCM_CACHE_NODE")) {
            jdbc.update("DELETE FROM " + table);
        }
    }

    /**
     * The total is passed as a string so BigDecimal keeps amounts like "3500" exact.
     */
    private long order(String status, LocalDateTime submitDate, String total) {
        return insert("INSERT INTO BLC_ORDER (STATUS, SUBMIT_DATE, TOTAL) VALUES (?, ?, ?)", status, Timestamp.valueOf(submitDate), new BigDecimal(total));
    }

    /**
     * A group of the order with two items of the group's status.
     */
    private long group(long orderId, String status, String type) {
        // Items copy the group's status, so completing or cancelling groups can be counted through
        // their items.
        long id = insert("INSERT INTO BLC_FULFILLMENT_GROUP (ORDER_ID, STATUS, TYPE) VALUES (?, ?, ?)", orderId, status, type);
        for (int i = 0; i < 2; i++) {
            jdbc.update("INSERT INTO BLC_FULFILLMENT_GROUP_ITEM (FULFILLMENT_GROUP_ID, STATUS) VALUES (?, ?)", id, status);
        }
        return id;
    }

    private List<Long> groups(String where) {
        return jdbc.queryForList("SELECT ID FROM BLC_FULFILLMENT_GROUP WHERE " + where + " ORDER BY ID", Long.class);
    }

    private void setDate(String column, LocalDateTime date, List<Long> groupIds) {
        // The column name goes into the SQL as given; the tests use it for STATUS_CHANGED_DATE and
        // DESIGNATED_DATE.
        groupIds.forEach(id -> jdbc.update("UPDATE BLC_FULFILLMENT_GROUP SET " + column + " = ? WHERE ID = ?", Timestamp.valueOf(date), id));
    }

    /**
     * Returns only the count qualifying ids. It also adds a delivered group of a cancelled order
     * and a cancelled group of a submitted order, which must stay untouched.
     */
    private List<Long> deliveredGroups(int count) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(group(order("SUBMITTED", LocalDateTime.now(), "1000"), "DELIVERED", "PHYSICAL_SHIP"));
        }
        group(order("CANCELLED", LocalDateTime.now(), "1000"), "DELIVERED", "PHYSICAL_SHIP");
        group(order("SUBMITTED", LocalDateTime.now(), "1000"), "CANCELLED", "PHYSICAL_SHIP");
        return ids;
    }

    @Test
    void fulfillmentCompleteStampsDeliveredGroupsOfSubmittedOrdersAndCompletesThemAfterAfterDay() throws Exception {
        List<Long> delivered = deliveredGroups(25);

        // The first run only stamps STATUS_CHANGED_DATE on the qualifying groups and completes
        // none.
        runOnce(FulfillmentCompleteJob.class.getName());
        assertThat(groups("STATUS_CHANGED_DATE IS NOT NULL")).isEqualTo(delivered);
        assertThat(groups("STATUS = 'COMPLETED'")).isEmpty();

        // With a cutoff between 13 and 15 days, the 22 groups stamped 15 days ago complete and the
        // 3 stamped 13 days ago don't. 22 groups × 2 items = 44 completed items.
        setDate("STATUS_CHANGED_DATE", LocalDateTime.now().minusDays(15), delivered.subList(0, 22));
        setDate("STATUS_CHANGED_DATE", LocalDateTime.now().minusDays(13), delivered.subList(22, 25));
        runOnce(FulfillmentCompleteJob.class.getName());
        assertThat(groups("STATUS = 'COMPLETED'")).isEqualTo(delivered.subList(0, 22));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM BLC_FULFILLMENT_GROUP_ITEM WHERE STATUS = 'COMPLETED'", Integer.class)).isEqualTo(44);
    }

    @Test
    void aGroupThatFailsToCompleteIsReportedWhileTheOthersAreCompleted() throws Exception {
        List<Long> delivered = deliveredGroups(3);
        setDate("STATUS_CHANGED_DATE", LocalDateTime.now().minusDays(3), delivered);
        FulfillmentCompleteJob job = new FulfillmentCompleteJob();
        job.fulfillmentService = mock(FulfillmentService.class, AdditionalAnswers.delegatesTo(fulfillmentService));
        // Only the second group throws; the other calls reach the real service.
        doThrow(new ServiceException("refused")).when(job.fulfillmentService).completeFulfillmentGroup(argThat(g -> g.getId().equals(delivered.get(1))), anyBoolean());
        job.fulfillmentGroupService = fulfillmentGroupService;
        job.transactionManager = transactionManager;
        job.batchService = batchService;
        // The inserted trigger carries afterDay 2 and its key is stubbed into the context, so the
        // job reads afterDay through batchService. Groups stamped 3 days ago are past it.
        long triggerId = insertTrigger(FulfillmentCompleteJob.class.getName(), "0 0 3 * * ?", "ADMIN", LocalDateTime.now(), "afterDay", "2");
        JobExecutionContext context = mock(JobExecutionContext.class, RETURNS_DEEP_STUBS);
        when(context.getTrigger().getKey()).thenReturn(key(triggerId));

        // The failed group id follows "Error Fg Ids : ", and the two other groups still complete.
        assertThatThrownBy(() -> job.executeJob(context)).hasMessage("Error Fg Ids : " + delivered.get(1));
        assertThat(groups("STATUS = 'COMPLETED'")).containsExactly(delivered.get(0), delivered.get(2));
    }

    @Test
    void noShowCancelCancelsTheOrdersWhosePickupIsMoreThanAfterDayDaysPast() throws Exception {
        List<Long> orders = new ArrayList<>();
        // 21 submitted orders, each with one pickup group. Order 0 also gets a shipping group, and
        // a cancelled order gets a pickup group.
        for (int i = 0; i < 21; i++) {
            orders.add(order("SUBMITTED", LocalDateTime.now(), "1000"));
            group(orders.get(i), "DELIVERED", "PHYSICAL_PICKUP");
        }
        long shipped = group(orders.get(0), "DELIVERED", "PHYSICAL_SHIP");
        long cancelledOrder = order("CANCELLED", LocalDateTime.now(), "1000");
        group(cancelledOrder, "DELIVERED", "PHYSICAL_PICKUP");

        // The first run stamps DESIGNATED_DATE only on pickup groups of orders that are not
        // cancelled.
        runOnce(NoShowCancelJob.class.getName());
        List<Long> pickups = groups("TYPE = 'PHYSICAL_PICKUP' AND ORDER_ID <> " + cancelledOrder);
        assertThat(groups("DESIGNATED_DATE IS NOT NULL")).isEqualTo(pickups);

        // Pickups dated 3 days back are cancelled and those 1 day back are not. Cancelling order 0
        // also cancels its shipping group: 3 groups × 2 items = 6 cancelled items.
        setDate("DESIGNATED_DATE", LocalDateTime.now().minusDays(3), List.of(pickups.get(0), pickups.get(20)));
        setDate("DESIGNATED_DATE", LocalDateTime.now().minusDays(1), pickups.subList(1, 20));
        runOnce(NoShowCancelJob.class.getName());
        assertThat(jdbc.queryForList("SELECT ID FROM BLC_ORDER WHERE STATUS = 'CANCELLED' ORDER BY ID", Long.class))
                .containsExactly(orders.get(0), orders.get(20), cancelledOrder);
        assertThat(groups("STATUS = 'CANCELLED'")).containsExactly(pickups.get(0), pickups.get(20), shipped);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM BLC_FULFILLMENT_GROUP_ITEM WHERE STATUS = 'CANCELLED'", Integer.class)).isEqualTo(6);
    }

    @Test
    void orderStatisticWritesYesterdaysSubmittedOrdersOnce() throws Exception {
        // Three orders fall inside yesterday, from 00:00 to 23:59, and the cancelled one counts
        // too: 1000 + 2000 + 3500 = 6500. The orders one second before and at today's midnight
        // fall outside.
        LocalDateTime yesterday = LocalDate.now().minusDays(1).atStartOfDay();
        order("SUBMITTED", yesterday, "1000");
        order("CANCELLED", yesterday.plusHours(12), "2000");
        order("SUBMITTED", yesterday.plusHours(23).plusMinutes(59), "3500");
        order("SUBMITTED", yesterday.plusDays(1), "9000");
        order("SUBMITTED", yesterday.minusSeconds(1), "9000");

        runOnce(OrderStatisticJob.class.getName());
        // A second run must not add a row; queryForMap fails unless there is exactly one.
        runOnce(OrderStatisticJob.class.getName());
        Map<String, Object> statistic = jdbc.queryForMap("SELECT * FROM RCM_ORDER_STATISTIC");
        assertThat(statistic.get("STATISTIC_DATE").toString()).isEqualTo(yesterday.toLocalDate().toString());
        assertThat(statistic.get("ORDER_COUNT")).isEqualTo(3L);
        assertThat((BigDecimal) statistic.get("ORDER_AMOUNT")).isEqualByComparingTo("6500");
    }

    @Test
    void rewardProcessGrantsEachQueuedRewardOnce() throws Exception {
        customers(1, "STATUS", "ACTIVE");
        long customer = jdbc.queryForObject("SELECT ID FROM BLC_CUSTOMER", Long.class);
        // The two queued rewards total 100 + 250 = 350. The DONE row's 999 must not be granted,
        // and the second run must not grant anything again.
        jdbc.update("INSERT INTO CRM_REWARD_QUEUE (CUSTOMER_ID, POINTS, STATUS) VALUES (?, 100, 'QUEUED'), (?, 250, 'QUEUED'), (?, 999, 'DONE')",
                customer, customer, customer);

        runOnce(RewardProcessJob.class.getName());
        runOnce(RewardProcessJob.class.getName());
        assertThat(jdbc.queryForObject("SELECT REWARD_POINTS FROM BLC_CUSTOMER", Long.class)).isEqualTo(350L);
        assertThat(jdbc.queryForList("SELECT STATUS FROM CRM_REWARD_QUEUE", String.class)).containsOnly("DONE");
    }

    @Test
    void cacheEvictionEvictsTheQueuedKeysAndCachesOnceRefreshesThisNodeAndPurgesSilentNodes() throws Exception {
        Cache items = cacheManager.getCache("test-items");
        Cache whole = cacheManager.getCache("test-whole");
        items.put("k1", "v1");
        items.put("k2", "v2");
        whole.put("x", "y");
        // A key evicts only that entry, while a NULL key clears the whole cache.
        jdbc.update("INSERT INTO RCM_CACHE_EVICTION (CACHE_NAME, CACHE_KEY) VALUES ('test-items', 'k1'), ('test-whole', NULL)");
        // A node silent for 11 minutes is expected to be purged, which leaves only this node,
        // registered under its MAC address.
        jdbc.update("INSERT INTO RCM_CACHE_NODE (NAME, ALIVE_DATE, LAST_ITEM_EVICTION_ID, LAST_NODE_EVICTION_ID) VALUES ('silent', ?, 0, 0)",
                Timestamp.valueOf(LocalDateTime.now().minusMinutes(11)));

        runOnce(CacheEvictionJob.class.getName());
        assertThat(items.get("k1")).isNull();
        assertThat(items.get("k2", String.class)).isEqualTo("v2");
        assertThat(whole.get("x")).isNull();
        assertThat(jdbc.queryForList("SELECT NAME FROM RCM_CACHE_NODE", String.class)).containsExactly(IpAddressUtil.getMacAddress());

        // Putting k1 back and running again shows that an eviction already handled is not applied
        // a second time.
        items.put("k1", "again");
        runOnce(CacheEvictionJob.class.getName());
        assertThat(items.get("k1", String.class)).isEqualTo("again");
    }
}
