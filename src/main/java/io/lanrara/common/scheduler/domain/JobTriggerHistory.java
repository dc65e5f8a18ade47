/*
 * Records one run of a trigger: when it started and ended, how long it took, and its result code
 * and detail.
 */
package io.lanrara.common.scheduler.domain;

import java.time.LocalDateTime;

public interface JobTriggerHistory {

    Long getId();

    void setJobTrigger(JobTrigger jobTrigger);

    void setStartedDate(LocalDateTime startedDate);

    void setEndedDate(LocalDateTime endedDate);

    /**
     * The run time as "0h 0m 3s".
     */
    void setExecuteTime(String executeTime);

    void setResultCode(String resultCode);

    void setResultDetail(String resultDetail);
}
