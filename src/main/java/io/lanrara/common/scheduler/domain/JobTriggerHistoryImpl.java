/*
 * Stores each trigger run as a row of BATCH_JOB_TRIGGER_HISTORY, linked to its trigger
 * many-to-one. The setters speak of started and ended dates, but the fields are startedAt and
 * endedAt, so JPQL queries must use the field names.
 */
package io.lanrara.common.scheduler.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "BATCH_JOB_TRIGGER_HISTORY")
public class JobTriggerHistoryImpl implements JobTriggerHistory {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * targetEntity is needed because the field is typed by the interface, which JPA cannot map on
     * its own.
     */
    @ManyToOne(targetEntity = JobTriggerImpl.class)
    protected JobTrigger jobTrigger;

    protected LocalDateTime startedAt;

    protected LocalDateTime endedAt;

    protected String executeTime;

    protected String resultCode;

    /**
     * The column is sized for 4000 characters, so callers keep the detail within that length.
     */
    @Column(length = 4000)
    protected String resultDetail;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setJobTrigger(JobTrigger jobTrigger) {
        this.jobTrigger = jobTrigger;
    }

    @Override
    public void setStartedDate(LocalDateTime startedDate) {
        this.startedAt = startedDate;
    }

    @Override
    public void setEndedDate(LocalDateTime endedDate) {
        this.endedAt = endedDate;
    }

    @Override
    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    @Override
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }
}
