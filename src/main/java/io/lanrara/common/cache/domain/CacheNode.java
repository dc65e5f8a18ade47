/*
 * Stores one row per cache node, found by its name, recording when the node last reported in and
 * how far it has read the eviction queue. The two last-eviction ids start at 0, so a new node's
 * first read asks for every eviction with an id above 0. Rows whose aliveDate falls too far behind
 * are deleted by the purge.
 */
package io.lanrara.common.cache.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A node holding caches: its heartbeat, and the last key and cache evictions it carried out.
 */
@Entity
@Table(name = "RCM_CACHE_NODE")
public class CacheNode {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    protected LocalDateTime aliveDate;

    /**
     * Highest key-eviction id this node has applied. Whole-cache clears keep their own cursor
     * below, so one kind never skips rows of the other.
     */
    protected Long lastItemEvictionId = 0L;

    protected Long lastNodeEvictionId = 0L;

    /**
     * No-argument constructor required by JPA to load rows; application code uses the named one.
     */
    protected CacheNode() {
    }

    public CacheNode(String name) {
        this.name = name;
    }

    public void setAliveDate(LocalDateTime aliveDate) {
        this.aliveDate = aliveDate;
    }

    public Long getLastItemEvictionId() {
        return lastItemEvictionId;
    }

    public void setLastItemEvictionId(Long lastItemEvictionId) {
        this.lastItemEvictionId = lastItemEvictionId;
    }

    public Long getLastNodeEvictionId() {
        return lastNodeEvictionId;
    }

    public void setLastNodeEvictionId(Long lastNodeEvictionId) {
        this.lastNodeEvictionId = lastNodeEvictionId;
    }
}
