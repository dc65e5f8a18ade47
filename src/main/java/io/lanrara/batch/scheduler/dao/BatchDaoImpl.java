/*
 * Reads and writes scheduler metadata through the injected PlatformEntityManager: job definitions,
 * cron triggers, scheduler nodes and trigger run history. Each Criteria-based lookup marks its
 * query cacheable in the Hibernate query cache region "query.Batch". The period-based trigger
 * query and the history delete use JPQL strings without that hint. Single-result finders return
 * the first row, or null when nothing matches. The save methods carry no transaction annotation,
 * and BatchServiceImpl wraps each of them in a transaction.
 */
package io.lanrara.batch.scheduler.dao;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.common.scheduler.dao.BatchDao;
import io.lanrara.common.scheduler.domain.JobInfo;
import io.lanrara.common.scheduler.domain.JobInfoImpl;
import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerHistory;
import io.lanrara.common.scheduler.domain.JobTriggerImpl;
import io.lanrara.common.scheduler.domain.SchedulerNode;
import io.lanrara.common.scheduler.domain.SchedulerNodeImpl;
import io.lanrara.common.site.service.type.SiteType;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Repository;

@Repository("rcmBatchDao")
public class BatchDaoImpl implements BatchDao {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public JobInfo findJobInfoByClassName(String className) {

        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<JobInfo> criteria = builder.createQuery(JobInfo.class);
        Root<JobInfoImpl> root = criteria.from(JobInfoImpl.class);

        criteria.select(root);
        criteria.where(builder.equal(root.get("className"), className));

        TypedQuery<JobInfo> query = em.createQuery(criteria);
        // Repeated lookups can be answered from the shared "query.Batch" cache region instead of
        // the database.
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        List<JobInfo> jobInfos = query.getResultList();

        // The query has no ordering. If several rows share a className, which one is first is left
        // to the database.
        return CollectionUtils.isEmpty(jobInfos) ? null : jobInfos.get(0);
    }

    @Override
    public JobTrigger findJobTriggerById(Long id) {
        // em.find returns null when no row has this id.
        return em.find(JobTriggerImpl.class, id);
    }

    @Override
    public List<JobTrigger> getJobTriggersByPeriod(Integer minutes) {
        // The entity name comes from JobTrigger's fully qualified class name. With minutes null no
        // WHERE clause is added, so every trigger is returned.
        String sql = "SELECT trigger FROM "+ JobTrigger.class.getName()+ " trigger";
        Map<String, Object> paramMap = new HashMap<>();
        if(minutes!=null){
            sql += " WHERE trigger.modifiedDate > :date";
            // The cutoff is now minus the given minutes. For example, with minutes 10 at 12:00,
            // only triggers modified after 11:50 are returned.
            paramMap.put("date", LocalDateTime.now().plusMinutes(-minutes));
        }
        TypedQuery<JobTrigger> query = em.createQuery(sql, JobTrigger.class);
        // Parameters are bound only when the WHERE clause exists. Binding "date" to a query
        // without it would be rejected.
        if(MapUtils.isNotEmpty(paramMap)){
            paramMap.forEach((key, value) -> query.setParameter(key, value));
        }
        return query.getResultList();
    }

    @Override
    public List<JobTrigger> getJobTriggersBySchedulerNode(SchedulerNode node) {

        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<JobTrigger> criteria = builder.createQuery(JobTrigger.class);
        Root<JobTriggerImpl> root = criteria.from(JobTriggerImpl.class);

        criteria.select(root);
        // This matches on the schedulerNode association by entity identity, so the node passed in
        // must be a persisted node.
        criteria.where(builder.equal(root.get("schedulerNode"), node));

        TypedQuery<JobTrigger> query = em.createQuery(criteria);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        return query.getResultList();
    }

    @Override
    public List<JobTrigger> getJobTriggersByJobInfo(JobInfo jobInfo){
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<JobTrigger> criteria = builder.createQuery(JobTrigger.class);
        Root<JobTriggerImpl> root = criteria.from(JobTriggerImpl.class);

        criteria.select(root);
        criteria.where(builder.equal(root.get("jobInfo"), jobInfo));

        TypedQuery<JobTrigger> query = em.createQuery(criteria);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        return query.getResultList();
    }

    @Override
    public void saveJobTrigger(JobTrigger jobTrigger) {
        // Only an entity that is unmanaged and has no id is persisted. Every other entity is
        // merged. The copy returned by merge is not kept, so a detached argument stays detached.
        if (!em.contains(jobTrigger) && jobTrigger.getId() == null) {
            em.persist(jobTrigger);
        } else {
            em.merge(jobTrigger);
        }
    }

    @Override
    public SchedulerNode findSchedulerNodeByName(String nodeName, SiteType siteType) {
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<SchedulerNode> criteria = builder.createQuery(SchedulerNode.class);
        Root<SchedulerNodeImpl> root = criteria.from(SchedulerNodeImpl.class);

        criteria.select(root);
        List<Predicate> predicates = new ArrayList<>();
        predicates.add(builder.equal(root.get("name"), nodeName));
        // The node's siteType column is compared with the type value, not the enum itself. A null
        // siteType throws NullPointerException here.
        predicates.add(builder.equal(root.get("siteType"), siteType.getType()));

        criteria.where(predicates.toArray(new Predicate[0]));

        TypedQuery<SchedulerNode> query = em.createQuery(criteria);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        List<SchedulerNode> nodes = query.getResultList();

        return CollectionUtils.isEmpty(nodes) ? null : nodes.get(0);
    }

    @Override
    public void saveSchedulerNode(SchedulerNode node) {
        if (!em.contains(node) && node.getId() == null) {
            em.persist(node);
        } else {
            em.merge(node);
        }
    }

    @Override
    public List<SchedulerNode> getAllSchedulerNode() {
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<SchedulerNode> criteria = builder.createQuery(SchedulerNode.class);
        Root<SchedulerNodeImpl> root = criteria.from(SchedulerNodeImpl.class);

        criteria.select(root);

        TypedQuery<SchedulerNode> query = em.createQuery(criteria);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        return query.getResultList();
    }

    @Override
    public List<SchedulerNode> getSchedulerNodeByActive(Boolean isActive) {
        CriteriaBuilder builder = em.getCriteriaBuilder();
        CriteriaQuery<SchedulerNode> criteria = builder.createQuery(SchedulerNode.class);
        Root<SchedulerNodeImpl> root = criteria.from(SchedulerNodeImpl.class);

        criteria.select(root);

        // With isActive null no filter is applied, giving the same result as getAllSchedulerNode.
        if (isActive != null) {
            criteria.where(builder.equal(root.get("active"), isActive));
        }

        TypedQuery<SchedulerNode> query = em.createQuery(criteria);
        query.setHint("org.hibernate.cacheable", true);
        query.setHint("org.hibernate.cacheRegion", "query.Batch");

        return query.getResultList();
    }

    @Override
    public void saveJobTriggerHistory(JobTriggerHistory history) {
        if (!em.contains(history) && history.getId() == null) {
            em.persist(history);
        } else {
            em.merge(history);
        }
    }

    @Override
    public void removeJobTriggerHistoryByPeriod(Integer days) {
        // A bulk JPQL delete runs directly in the database. It needs an active transaction, and
        // history entities already loaded in the persistence context are not removed from it.
        Query query = em.createQuery("DELETE FROM " + JobTriggerHistory.class.getName() + " history"
                                        + " WHERE history.startedAt < :date");

        // The cutoff is now minus the given days. For example, days 30 deletes every history whose
        // startedAt is more than 30 days before now. A null days throws when unboxed.
        query
                .setParameter("date", LocalDateTime.now().plusDays(-days))
                .executeUpdate();
    }
}
