package io.lanrara.common.cache.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A queued eviction that every node carries out: one key of a cache, or the whole cache when the
 * key is null.
 */
@Entity
@Table(name = "RCM_CACHE_EVICTION")
public class CacheEviction {

    /**
     * Identity ids rise with each queued row and give the queue its order. Each node remembers the
     * last id it applied.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    /**
     * Looked up by name in every CacheManager; a manager without a cache of this name is skipped.
     */
    protected String cacheName;

    protected String cacheKey;

    public Long getId() {
        return id;
    }

    public String getCacheName() {
        return cacheName;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
