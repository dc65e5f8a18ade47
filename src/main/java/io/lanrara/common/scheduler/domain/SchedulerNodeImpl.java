/*
 * Stores scheduler nodes in BATCH_SCHEDULER_NODE. The site type is kept as the enum's type text.
 * active is a nullable Boolean column, but the setter takes a primitive, so any value set through
 * it is true or false.
 */
package io.lanrara.common.scheduler.domain;

import io.lanrara.common.site.service.type.SiteType;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BATCH_SCHEDULER_NODE")
public class SchedulerNodeImpl implements SchedulerNode {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    protected String hostname;

    protected String description;

    protected LocalDateTime checkedDate;

    protected LocalDateTime startedDate;

    /**
     * SiteType's type, e.g. ADMIN.
     */
    protected String siteType;

    protected Boolean active;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public LocalDateTime getCheckedDate() {
        return checkedDate;
    }

    @Override
    public void setCheckedDate(LocalDateTime checkedDate) {
        this.checkedDate = checkedDate;
    }

    @Override
    public void setStartedDate(LocalDateTime startedDate) {
        this.startedDate = startedDate;
    }

    @Override
    public void setSiteType(SiteType siteType) {
        // Calls getType on the argument, so a null site type throws NullPointerException; ADMIN is
        // stored as "ADMIN".
        this.siteType = siteType.getType();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
