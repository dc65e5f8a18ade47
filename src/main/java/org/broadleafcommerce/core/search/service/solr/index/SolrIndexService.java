package org.broadleafcommerce.core.search.service.solr.index;

import java.io.IOException;

import org.broadleafcommerce.common.exception.ServiceException;

/**
 * Solr write failures come back as ServiceException; I/O failures pass through.
 */
public interface SolrIndexService {

    /**
     * Replaces the whole index with every active product.
     */
    void rebuildIndex() throws ServiceException, IOException;

    /**
     * Adds the active products changed since the last build.
     */
    void buildIncrementalIndex() throws ServiceException, IOException;
}
