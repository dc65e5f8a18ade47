/*
 * Maps a stored job definition to the Quartz job class that runs it, by fully qualified class
 * name; triggers refer to it many-to-one.
 */
package io.lanrara.common.scheduler.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BATCH_JOB_INFO")
public class JobInfoImpl implements JobInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String className;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getClassName() {
        return className;
    }
}
