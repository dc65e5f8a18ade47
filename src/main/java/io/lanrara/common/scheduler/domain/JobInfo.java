package io.lanrara.common.scheduler.domain;

/**
 * The job class a trigger runs; each JobTrigger loads it eagerly.
 */
public interface JobInfo {

    Long getId();

    /**
     * Fully qualified name of the Quartz job class, e.g. io.lanrara.batch.job.TimeCheckJob.
     */
    String getClassName();
}
