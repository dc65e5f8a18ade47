package io.lanrara.common.cache.service;

/**
 * All methods act on the node running them, except purgeCacheNodes, which deletes every stale node
 * row.
 */
public interface CacheControlService {

    /**
     * Evicts the queued keys from this node's caches.
     */
    void evictItem();

    /**
     * Clears the queued caches on this node.
     */
    void evictNode();

    /**
     * Refreshes this node's heartbeat.
     */
    void alive();

    /**
     * Drops the nodes silent for too long.
     */
    void purgeCacheNodes();
}
