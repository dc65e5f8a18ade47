package io.lanrara.batch.job;

import io.lanrara.common.site.service.type.SiteType;
import io.lanrara.framework.export.catalog.exception.CatalogExportException;
import io.lanrara.framework.export.catalog.service.CatalogExportService;
import io.lanrara.framework.export.catalog.service.dto.ExportContext;

import org.broadleafcommerce.common.site.domain.Site;
import org.broadleafcommerce.common.site.service.SiteService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;

public class CatalogExportJob extends AbstractJob {

    @Autowired
    protected SiteService siteService;

    @Autowired
    protected CatalogExportService catalogExportService;

    /**
     * Exports the catalogue of the default FRONT site; with no such site the run does nothing.
     */
    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        Site site = siteService.findDefaultSite(SiteType.FRONT);
        if (site != null) {
            try {
                catalogExportService.export(new ExportContext(site));
            } catch (CatalogExportException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
