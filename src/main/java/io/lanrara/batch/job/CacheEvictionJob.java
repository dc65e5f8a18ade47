/*
 * Runs four cache maintenance calls in a fixed order on each exact-time firing: evict items, evict
 * nodes, alive, then purge cache nodes. Each call has its own try block, so a failure is printed
 * and the next step still runs, and the job never reports failure to Quartz.
 */
package io.lanrara.batch.job;

import io.lanrara.common.cache.service.CacheControlService;
import io.lanrara.common.util.ExceptionUtil;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CacheEvictionJob extends AbstractJob {

    @Resource(name = "rcmCacheControlService")
    protected CacheControlService cacheControlService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // With no cache control service injected, the run does nothing.
        if(cacheControlService != null) {
            try {
                cacheControlService.evictItem();
            } catch (Exception e) {
                ExceptionUtil.printStackTrace(e);
            }
            try {
                cacheControlService.evictNode();
            } catch (Exception e) {
                ExceptionUtil.printStackTrace(e);
            }
            try {
                cacheControlService.alive();
            } catch (Exception e) {
                ExceptionUtil.printStackTrace(e);
            }
            try {
                cacheControlService.purgeCacheNodes();
            } catch (Exception e) {
                ExceptionUtil.printStackTrace(e);
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
