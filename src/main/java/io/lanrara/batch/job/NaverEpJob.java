/*
 * Scheduled job that exports the catalog for the default front site, with the free-shipping
 * threshold and the default shipping cost taken from configuration. Failures of the export are
 * printed instead of being rethrown.
 */
package io.lanrara.batch.job;

import io.lanrara.framework.export.catalog.exception.CatalogExportException;
import io.lanrara.framework.export.catalog.service.CatalogExportService;
import io.lanrara.framework.export.catalog.service.dto.ExportContext;

import java.math.BigDecimal;

import org.broadleafcommerce.common.site.domain.Site;
import org.broadleafcommerce.common.site.service.SiteService;
import io.lanrara.common.site.service.type.SiteType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class NaverEpJob extends AbstractJob {

    /**
     * Read as strings and parsed with new BigDecimal on each run. If the property is unset, 30000
     * is used; a non-numeric value throws NumberFormatException when the context is built.
     */
    @Value("${platform.config.core.catalog.fulfillment.free.shipping.minimum.price:30000}")
    protected String freeShippingMinimumPrice;

    @Value("${platform.config.core.catalog.fulfillment.default.shipping.cost:2500}")
    protected String shippingCost;

    @Autowired
    protected SiteService siteService;

    @Autowired
    protected CatalogExportService catalogExportService;

    @Override
    protected void executeJob(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        Site site = siteService.findDefaultSite(SiteType.FRONT);

        // With no default front site, the job does nothing and returns normally.
        if (site != null) {
            ExportContext exportContext = new ExportContext(site)
                    .withFreeShippingMinimumPrice(new BigDecimal(freeShippingMinimumPrice))
                    .withDefaultShippingCost(new BigDecimal(shippingCost));

            // A CatalogExportException is caught here, so executeJob still completes normally.
            // Other runtime exceptions propagate.
            try {
                catalogExportService.export(exportContext);
            } catch (CatalogExportException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers true to the base class's exact-time hook.
     */
    @Override
    protected boolean executeExactTime() {
        return true;
    }

}
