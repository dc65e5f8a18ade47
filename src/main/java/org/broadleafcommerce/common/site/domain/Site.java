package org.broadleafcommerce.common.site.domain;

/**
 * What the catalogue export needs of a site: its id and link base.
 */
public interface Site {

    Long getId();

    /**
     * The address product links start with, e.g. https://shop.example.com.
     */
    String getUrl();
}
