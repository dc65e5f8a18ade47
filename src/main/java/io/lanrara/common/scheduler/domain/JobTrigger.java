package io.lanrara.common.scheduler.domain;

import io.lanrara.common.site.service.type.SiteType;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * A scheduled run of a JobInfo. Its id travels in the Quartz trigger name, after the "_$_"
 * separator.
 */
public interface JobTrigger {

    Long getId();

    String getName();

    String getCronExpression();

    JobInfo getJobInfo();

    /**
     * The trigger's attributes keyed by their name.
     */
    Map<String, JobTriggerAttribute> getJobTriggerAttributes();

    SiteType getSiteType();

    /**
     * True when the trigger is paused, or belongs to another site type than the given one.
     */
    boolean isPaused(SiteType siteType);

    LocalDateTime getActiveAvailableAt();

    LocalDateTime getActiveAvailableUntil();

    void setNextFireDate(LocalDateTime nextFireDate);

    void setSchedulerNode(SchedulerNode schedulerNode);

    void setModifiedDate(LocalDateTime modifiedDate);
}
