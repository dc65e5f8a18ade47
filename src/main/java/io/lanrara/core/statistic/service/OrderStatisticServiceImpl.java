/*
 * Daily job that stores one OrderStatistic for the day before today. It first checks whether that
 * day already has a row, then counts and sums the orders submitted on it, all in one transaction.
 */
package io.lanrara.core.statistic.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.core.statistic.domain.OrderStatistic;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.annotation.Resource;

import org.broadleafcommerce.core.order.domain.OrderImpl;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rcmOrderStatisticService")
public class OrderStatisticServiceImpl implements OrderStatisticService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    /**
     * Counts the orders submitted yesterday and sums their totals, unless yesterday is counted already.
     */
    @Override
    @Transactional("rcmTransactionManager")
    public void gatheringStatistics() {
        // LocalDate.now() uses the default time zone, so a run just after midnight counts the day
        // that just ended.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        Long counted = em.createQuery("SELECT COUNT(s) FROM " + OrderStatistic.class.getName() + " s WHERE s.statisticDate = :day", Long.class)
                .setParameter("day", yesterday).getSingleResult();
        if (counted > 0) {
            return;
        }
        // Half-open range from yesterday 00:00 up to but not including today 00:00, so an order at
        // midnight belongs to today only.
        Object[] figures = em.createQuery("SELECT COUNT(o), SUM(o.total) FROM " + OrderImpl.class.getName() + " o"
                + " WHERE o.submitDate >= :from AND o.submitDate < :until", Object[].class)
                .setParameter("from", yesterday.atStartOfDay())
                .setParameter("until", yesterday.plusDays(1).atStartOfDay())
                .getSingleResult();
        // SUM gives null when no order matched, so an empty day stores count 0 and amount zero.
        em.persist(new OrderStatistic(yesterday, (Long) figures[0], figures[1] == null ? BigDecimal.ZERO : (BigDecimal) figures[1]));
    }
}
