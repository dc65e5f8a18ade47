package io.lanrara.batch.job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CatalogExportJob extends AbstractJob {

    /**
     * Has no body, so every trigger of this job does nothing.
     */
    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {

    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
