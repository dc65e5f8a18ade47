/*
 * Applies queued cache evictions on this node and keeps its heartbeat row current. Each public
 * method runs in one rcmTransactionManager transaction. It loads or creates this node's CacheNode,
 * reads the CacheEviction rows above the node's cursor in id order, and applies each one to the
 * cache of that name in every CacheManager. It then moves the cursor forward on the managed
 * entity, which is written at commit. Key evictions (non-null key) and whole-cache clears (null
 * key) use separate cursors.
 */
package io.lanrara.common.cache.service;

import io.lanrara.common.cache.domain.CacheEviction;
import io.lanrara.common.cache.domain.CacheNode;
import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.common.util.IpAddressUtil;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Carries out the queued evictions on the caches of every CacheManager of this node (named by its
 * MAC address), each eviction once.
 */
@Service("rcmCacheControlService")
public class CacheControlServiceImpl implements CacheControlService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Autowired
    protected List<CacheManager> cacheManagers;

    /**
     * Nodes whose aliveDate is older than this many minutes are deleted; 10 when the property is
     * unset.
     */
    @Value("${platform.config.cache.node.purge-minutes:10}")
    protected long purgeMinutes;

    @Override
    @Transactional("rcmTransactionManager")
    public void evictItem() {
        CacheNode node = node();
        for (CacheEviction eviction : evictions("IS NOT NULL", node.getLastItemEvictionId())) {
            caches(eviction).forEach(cache -> cache.evict(eviction.getCacheKey()));
            // Set after each eviction so the cursor ends on the last one applied, e.g. cursor 5
            // with rows 6 and 9 leaves 9. If a step throws, the transaction rolls back and the
            // same rows are read again on the next run.
            node.setLastItemEvictionId(eviction.getId());
        }
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void evictNode() {
        CacheNode node = node();
        for (CacheEviction eviction : evictions("IS NULL", node.getLastNodeEvictionId())) {
            caches(eviction).forEach(Cache::clear);
            node.setLastNodeEvictionId(eviction.getId());
        }
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void alive() {
        node().setAliveDate(LocalDateTime.now());
    }

    @Override
    @Transactional("rcmTransactionManager")
    public void purgeCacheNodes() {
        em.createQuery("DELETE FROM " + CacheNode.class.getName() + " n WHERE n.aliveDate < :before")
                .setParameter("before", LocalDateTime.now().minusMinutes(purgeMinutes))
                .executeUpdate();
    }

    /**
     * This node's row, made on first use.
     */
    protected CacheNode node() {
        String name = IpAddressUtil.getMacAddress();
        List<CacheNode> nodes = em.createQuery("SELECT n FROM " + CacheNode.class.getName() + " n WHERE n.name = :name", CacheNode.class)
                .setParameter("name", name).getResultList();
        if (!nodes.isEmpty()) {
            return nodes.get(0);
        }
        CacheNode node = new CacheNode(name);
        node.setAliveDate(LocalDateTime.now());
        em.persist(node);
        return node;
    }

    private List<CacheEviction> evictions(String keyCondition, Long afterId) {
        // keyCondition is pasted into the JPQL, so only the two fixed fragments the callers pass
        // belong here. ORDER BY e.id makes the loop finish on the highest id, which becomes the
        // new cursor.
        return em.createQuery("SELECT e FROM " + CacheEviction.class.getName() + " e WHERE e.cacheKey " + keyCondition
                + " AND e.id > :afterId ORDER BY e.id", CacheEviction.class)
                .setParameter("afterId", afterId).getResultList();
    }

    private List<Cache> caches(CacheEviction eviction) {
        // Managers without a cache of that name return null and are dropped, so an eviction for an
        // unknown cache name does nothing and is still counted as applied.
        return cacheManagers.stream().map(manager -> manager.getCache(eviction.getCacheName()))
                .filter(java.util.Objects::nonNull).collect(java.util.stream.Collectors.toList());
    }
}
