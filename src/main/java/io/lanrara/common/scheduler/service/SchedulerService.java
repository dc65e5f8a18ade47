package io.lanrara.common.scheduler.service;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.site.service.type.SiteType;

import org.quartz.SchedulerException;

/**
 * Drives the Quartz scheduler from the stored job triggers for this application's site type.
 */
public interface SchedulerService {

    /**
     * Saves this node and schedules every stored trigger.
     */
    void init() throws SchedulerException;

    /**
     * Schedules the trigger, or reschedules it when its key is already known.
     */
    void scheduleJob(JobTrigger jobTrigger);

    /**
     * The site type this application runs as.
     */
    SiteType retrieveSiteType();
}
