/*
 * Describes a machine that runs the scheduler for one site type: its name, host, when it started
 * and was last checked, and whether it is active.
 */
package io.lanrara.common.scheduler.domain;

import io.lanrara.common.site.service.type.SiteType;

import java.time.LocalDateTime;

public interface SchedulerNode {

    Long getId();

    String getName();

    void setName(String name);

    void setHostname(String hostname);

    void setDescription(String description);

    LocalDateTime getCheckedDate();

    void setCheckedDate(LocalDateTime checkedDate);

    void setStartedDate(LocalDateTime startedDate);

    void setSiteType(SiteType siteType);

    void setActive(boolean active);
}
