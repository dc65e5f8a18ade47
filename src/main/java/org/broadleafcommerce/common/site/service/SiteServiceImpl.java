/*
 * Finds the default site of a type with a single JPQL query.
 */
package org.broadleafcommerce.common.site.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.common.site.service.type.SiteType;

import java.util.List;

import javax.annotation.Resource;

import org.broadleafcommerce.common.site.domain.Site;
import org.broadleafcommerce.common.site.domain.SiteImpl;
import org.springframework.stereotype.Service;

@Service("blSiteService")
public class SiteServiceImpl implements SiteService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    /**
     * The default site of the type; null when there is none.
     */
    @Override
    public Site findDefaultSite(SiteType siteType) {
        // Matches the stored siteType against the type's string from getType(); if several rows
        // are marked default, ordering by id with a limit of 1 makes the lowest id win.
        List<Site> sites = em.createQuery("SELECT s FROM " + SiteImpl.class.getName() + " s WHERE s.siteType = :type AND s.defaultSite = true ORDER BY s.id", Site.class)
                .setParameter("type", siteType.getType())
                .setMaxResults(1)
                .getResultList();
        // Null rather than an exception when no default site exists, so callers must check.
        return sites.isEmpty() ? null : sites.get(0);
    }
}
