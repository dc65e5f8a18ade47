/*
 * Carries the site and the two shipping amounts that one export run reads. It is built with the
 * constructor and then the chained with-methods. Both amounts start null, and shipping is computed
 * from them for every product, so both should be set before exporting.
 */
package io.lanrara.framework.export.catalog.service.dto;

import java.math.BigDecimal;

import org.broadleafcommerce.common.site.domain.Site;

public class ExportContext {

    protected final Site site;
    protected BigDecimal freeShippingMinimumPrice;
    protected BigDecimal defaultShippingCost;

    public ExportContext(Site site) {
        this.site = site;
    }

    /**
     * Returns this, so calls can be chained after the constructor.
     */
    public ExportContext withFreeShippingMinimumPrice(BigDecimal freeShippingMinimumPrice) {
        this.freeShippingMinimumPrice = freeShippingMinimumPrice;
        return this;
    }

    public ExportContext withDefaultShippingCost(BigDecimal defaultShippingCost) {
        this.defaultShippingCost = defaultShippingCost;
        return this;
    }

    public Site getSite() {
        return site;
    }

    public BigDecimal getFreeShippingMinimumPrice() {
        return freeShippingMinimumPrice;
    }

    public BigDecimal getDefaultShippingCost() {
        return defaultShippingCost;
    }
}
