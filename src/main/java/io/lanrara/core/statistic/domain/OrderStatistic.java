/*
 * JPA entity holding one day's order count and total amount. The daily statistics job creates it,
 * and no shown member changes it afterwards.
 */
package io.lanrara.core.statistic.domain;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The orders submitted on one day: how many, and their total amount.
 */
@Entity
@Table(name = "RCM_ORDER_STATISTIC")
public class OrderStatistic {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Unique, so the database refuses a second row for the same day.
     */
    @Column(unique = true)
    protected LocalDate statisticDate;

    protected Long orderCount;

    protected BigDecimal orderAmount;

    /**
     * No-argument constructor for JPA.
     */
    protected OrderStatistic() {
    }

    public OrderStatistic(LocalDate statisticDate, Long orderCount, BigDecimal orderAmount) {
        this.statisticDate = statisticDate;
        this.orderCount = orderCount;
        this.orderAmount = orderAmount;
    }
}
