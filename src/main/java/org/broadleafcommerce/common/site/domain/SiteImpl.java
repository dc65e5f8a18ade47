/*
 * JPA entity for BLC_SITE. Only the id and the URL are exposed; siteType and defaultSite are
 * matched by the default-site query.
 */
package org.broadleafcommerce.common.site.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "BLC_SITE")
public class SiteImpl implements Site {

    /**
     * Null until the row is inserted, when the database assigns it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    protected String name;

    /**
     * SiteType's type, e.g. FRONT.
     */
    protected String siteType;

    protected Boolean defaultSite;

    protected String url;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
