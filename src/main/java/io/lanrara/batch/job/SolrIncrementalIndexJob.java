/*
 * A Spring service bean named rcmSolrIncrementalIndexJob. It runs a Solr incremental index build
 * on every trigger, with no server-mode check, unlike the cloud variant. ServiceException and
 * IOException are printed and then rethrown wrapped in JobExecutionException, so the scheduler
 * sees the run as failed.
 */
package io.lanrara.batch.job;

import io.lanrara.common.util.ExceptionUtil;

import java.io.IOException;

import javax.annotation.Resource;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.search.service.solr.SolrContext;
import org.broadleafcommerce.core.search.service.solr.index.SolrIndexService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("rcmSolrIncrementalIndexJob")
public class SolrIncrementalIndexJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(SolrIncrementalIndexJob.class);

    /**
     * Takes the value true when the property is absent, because of the :true default in the
     * placeholder.
     */
    @Value("${solr.server.autoConfigEnabled:true}")
    protected Boolean enableSolrAutoConfig;

    @Value("${solr.url.primary}")
    protected String primaryUrl;

    @Value("${solr.url.reindex}")
    protected String reindexUrl;

    @Resource(name = "blSolrIndexService")
    protected SolrIndexService solrIndexService;

    /**
     * With required set to false, the context starts even without a SolrContext bean, and this
     * field stays null in that case.
     */
    @Autowired(required = false)
    protected SolrContext solrContext;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        try {
            log.info("Solr Incremental Indexing Start");
            // The only step of the run; any checked failure from it leaves the method as a
            // JobExecutionException.
            solrIndexService.buildIncrementalIndex();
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
        return false;
    }
}
