package org.broadleafcommerce.common.site.domain;

public interface Site {

    Long getId();
}
