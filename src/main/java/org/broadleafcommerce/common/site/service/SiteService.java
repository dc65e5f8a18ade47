/*
 * Looks up the one site marked as default for a given site type.
 */
package org.broadleafcommerce.common.site.service;

import io.lanrara.common.site.service.type.SiteType;

import org.broadleafcommerce.common.site.domain.Site;

public interface SiteService {

    Site findDefaultSite(SiteType siteType);
}
