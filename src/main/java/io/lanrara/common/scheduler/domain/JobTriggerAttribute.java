/*
 * Stores one name/value pair belonging to a trigger; the trigger exposes its attributes as a map
 * keyed by this name.
 */
package io.lanrara.common.scheduler.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * One named attribute of a trigger, e.g. afterDay = 14.
 */
@Entity
@Table(name = "BATCH_JOB_TRIGGER_ATTRIBUTE")
public class JobTriggerAttribute {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    @Column(name = "ATTRIBUTE_VALUE")
    protected String value;

    /**
     * Owning side of the trigger's attribute map. targetEntity names JobTriggerImpl because the
     * field is typed by the interface.
     */
    @ManyToOne(targetEntity = JobTriggerImpl.class)
    protected JobTrigger jobTrigger;

    public String getValue() {
        return value;
    }
}
