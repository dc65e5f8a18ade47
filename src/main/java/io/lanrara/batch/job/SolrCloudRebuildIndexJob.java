/*
 * Rebuilds the whole Solr index, but only when the solr.server.server-mode property equals
 * "cloud". In any other mode the run does nothing. ServiceException and IOException are printed
 * and then rethrown wrapped in JobExecutionException, so the scheduler sees the run as failed.
 */
package io.lanrara.batch.job;

import io.lanrara.common.util.ExceptionUtil;

import java.io.IOException;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.search.service.solr.index.SolrIndexService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

public class SolrCloudRebuildIndexJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(SolrCloudRebuildIndexJob.class);


    @Resource(name = "blSolrIndexService")
    protected SolrIndexService solrIndexService;

    @Value("${solr.server.server-mode}")
    protected String serverMode;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            // The mode check happens on every run, so a node in another server mode just returns
            // without touching the index.
            if (isUseCloudSolr()) {
                log.warn("#### SolrCloudRebuildIndexJob - START");
                solrIndexService.rebuildIndex();
                log.warn("#### SolrCloudRebuildIndexJob - END");
            }
        } catch (ServiceException e) {
            ExceptionUtil.printStackTrace(e);
            throw new JobExecutionException(e);
        } catch (IOException e) {
            ExceptionUtil.printStackTrace(e);
            throw new JobExecutionException(e);
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }

    public boolean isUseCloudSolr() {
        // StringUtils.equals is null-safe and case-sensitive, so a null value or "Cloud" both
        // count as not cloud.
        return StringUtils.equals(serverMode, "cloud");
    }
}
