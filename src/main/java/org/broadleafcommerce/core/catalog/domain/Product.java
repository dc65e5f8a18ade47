/*
 * A product as exposed to services: its id, name, link path, price and last modification time.
 */
package org.broadleafcommerce.core.catalog.domain;

import java.math.BigDecimal;
import java.time.LocalDateTime;

public interface Product {

    Long getId();

    String getName();

    String getUrl();

    BigDecimal getPrice();

    LocalDateTime getModifiedDate();
}
