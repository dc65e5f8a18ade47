/*
 * A catalogue category as exposed to services: its id and name.
 */
package org.broadleafcommerce.core.catalog.domain;

public interface Category {

    Long getId();

    String getName();
}
