/*
 * Maps a scheduled trigger: its cron expression, the job it runs, the scheduler node holding it,
 * an active window, its pause state and its attributes. Job and node are loaded eagerly, so a
 * trigger read outside a transaction still has them. The attributes are also loaded eagerly, into
 * a map keyed by each attribute's name. The site type is stored as text and turned back into the
 * enum on read.
 */
package io.lanrara.common.scheduler.domain;

import io.lanrara.common.site.service.type.SiteType;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MapKey;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang3.BooleanUtils;

@Entity
@Table(name = "BATCH_JOB_TRIGGER")
public class JobTriggerImpl implements JobTrigger {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    protected String cronExpression;

    @ManyToOne(targetEntity = JobInfoImpl.class, fetch = FetchType.EAGER)
    protected JobInfo jobInfo;

    @ManyToOne(targetEntity = SchedulerNodeImpl.class, fetch = FetchType.EAGER)
    protected SchedulerNode schedulerNode;

    /**
     * SiteType's type, e.g. ADMIN.
     */
    protected String siteType;

    protected Boolean paused;

    protected LocalDateTime activeAvailableAt;

    protected LocalDateTime activeAvailableUntil;

    protected LocalDateTime nextFireDate;

    protected LocalDateTime modifiedDate;

    /**
     * The attribute side owns the link (mappedBy), so an entry put into this map is stored only if
     * that attribute's jobTrigger is set and the attribute itself is saved.
     */
    @OneToMany(mappedBy = "jobTrigger", fetch = FetchType.EAGER)
    @MapKey(name = "name")
    protected Map<String, JobTriggerAttribute> jobTriggerAttributes = new HashMap<>();

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCronExpression() {
        return cronExpression;
    }

    @Override
    public JobInfo getJobInfo() {
        return jobInfo;
    }

    @Override
    public Map<String, JobTriggerAttribute> getJobTriggerAttributes() {
        return jobTriggerAttributes;
    }

    @Override
    public SiteType getSiteType() {
        // valueOf throws IllegalArgumentException for text that names no constant; a null column
        // gives null.
        return siteType == null ? null : SiteType.valueOf(siteType);
    }

    @Override
    public boolean isPaused(SiteType siteType) {
        // A trigger with no site type counts as paused for ADMIN and FRONT, because null never
        // equals either constant; it is unpaused only when the argument is also null. E.g. paused
        // null, stored FRONT, asked for ADMIN gives true.
        return BooleanUtils.isTrue(paused) || getSiteType() != siteType;
    }

    @Override
    public LocalDateTime getActiveAvailableAt() {
        return activeAvailableAt;
    }

    @Override
    public LocalDateTime getActiveAvailableUntil() {
        return activeAvailableUntil;
    }

    @Override
    public void setNextFireDate(LocalDateTime nextFireDate) {
        this.nextFireDate = nextFireDate;
    }

    @Override
    public void setSchedulerNode(SchedulerNode schedulerNode) {
        this.schedulerNode = schedulerNode;
    }

    @Override
    public void setModifiedDate(LocalDateTime modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
