/*
 * Exports the catalogue of the default FRONT site through the export service. It passes the
 * free-shipping threshold and default shipping cost, read from properties as strings, to the
 * export as BigDecimal values. The export runs only at exact cron times.
 */
package io.lanrara.batch.job;

import io.lanrara.common.site.service.type.SiteType;
import io.lanrara.framework.export.catalog.exception.CatalogExportException;
import io.lanrara.framework.export.catalog.service.CatalogExportService;
import io.lanrara.framework.export.catalog.service.dto.ExportContext;

import java.math.BigDecimal;

import org.broadleafcommerce.common.site.domain.Site;
import org.broadleafcommerce.common.site.service.SiteService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public class CatalogExportJob extends AbstractJob {

    /**
     * The same shipping settings as NaverEpJob, so either job writes the same file.
     */
    @Value("${platform.config.core.catalog.fulfillment.free.shipping.minimum.price:30000}")
    protected String freeShippingMinimumPrice;

    /**
     * Defaults to 2500. Held as a String and parsed on each run, so a non-numeric value fails at
     * export time, not at startup.
     */
    @Value("${platform.config.core.catalog.fulfillment.default.shipping.cost:2500}")
    protected String shippingCost;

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
                // With the defaults, the export context carries a threshold of 30000 and a
                // shipping cost of 2500. A NumberFormatException from parsing is not caught here
                // and is wrapped by AbstractJob.
                catalogExportService.export(new ExportContext(site)
                        .withFreeShippingMinimumPrice(new BigDecimal(freeShippingMinimumPrice))
                        .withDefaultShippingCost(new BigDecimal(shippingCost)));
            } catch (CatalogExportException e) {
                // Export failures are only printed, so Quartz records the run as successful.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
