/*
 * Pushes active catalog products into Solr, either all of them after wiping the index or only
 * those modified since the previous build. Both public builds are synchronized on the service,
 * pick a client through getClient, page through the catalog in index, and commit once at the end.
 * lastBuildDate is the state they share: it is set to a build's start time only after that build
 * commits, and while it is null the incremental build indexes everything.
 */
package org.broadleafcommerce.core.search.service.solr.index;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.common.SolrInputDocument;
import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.core.catalog.domain.Product;
import org.broadleafcommerce.core.catalog.service.CatalogService;
import org.broadleafcommerce.core.search.service.solr.SolrContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Writes the active products into Solr: through SolrContext's primary client when that bean exists
 * (cloud mode), else to the core at solr.url.primary.
 */
@Service("blSolrIndexService")
public class SolrIndexServiceImpl implements SolrIndexService {

    private static final Logger log = LoggerFactory.getLogger(SolrIndexServiceImpl.class);

    /**
     * Number of products read per catalog call, and so the largest batch sent in one add.
     */
    private static final int PAGE_SIZE = 100;

    @Resource(name = "blCatalogService")
    protected CatalogService catalogService;

    /**
     * ObjectProvider lets the service start even when no SolrContext bean is defined.
     */
    @Autowired
    protected ObjectProvider<SolrContext> solrContext;

    @Value("${solr.url.primary}")
    protected String primaryUrl;

    /**
     * Built lazily by getClient on first standalone use and closed at shutdown.
     */
    protected SolrClient standaloneClient;

    /**
     * Start of the last build; products changed after it go into the next incremental build.
     */
    protected LocalDateTime lastBuildDate;

    @Override
    public synchronized void rebuildIndex() throws ServiceException, IOException {
        // Taken before reading, so products modified while the build runs fall after it and are
        // picked up by the next incremental build.
        LocalDateTime startedAt = LocalDateTime.now();
        SolrClient client = getClient();
        try {
            // The deletion and the adds below are completed by the single commit that follows.
            client.deleteByQuery("*:*");
            int count = index(client, null);
            client.commit();
            // Set only after a successful commit; on failure the previous date stays, so the next
            // incremental build covers the missed changes again.
            lastBuildDate = startedAt;
            log.info("Solr index rebuilt with " + count + " products");
        } catch (SolrServerException e) {
            throw new ServiceException("Could not rebuild the Solr index", e);
        }
    }

    @Override
    public synchronized void buildIncrementalIndex() throws ServiceException, IOException {
        LocalDateTime startedAt = LocalDateTime.now();
        SolrClient client = getClient();
        try {
            // With no earlier build in this instance, lastBuildDate is null and every active
            // product is indexed.
            int count = index(client, lastBuildDate);
            client.commit();
            lastBuildDate = startedAt;
            log.info("Solr index updated with " + count + " products");
        } catch (SolrServerException e) {
            throw new ServiceException("Could not update the Solr index", e);
        }
    }

    /**
     * Adds the active products, only those modified after changedAfter when it is set.
     */
    protected int index(SolrClient client, LocalDateTime changedAfter) throws SolrServerException, IOException {
        int count = 0;
        Long lastId = null;
        List<Product> products;
        // Pages are read until one comes back empty; 250 active products give reads of 100, 100
        // and 50, then an empty one.
        while (!(products = catalogService.readAllActiveProducts(null, PAGE_SIZE, lastId, false, false)).isEmpty()) {
            List<SolrInputDocument> documents = new ArrayList<>();
            for (Product product : products) {
                // In an incremental build, a product without a modified date is skipped.
                if (changedAfter == null || (product.getModifiedDate() != null && product.getModifiedDate().isAfter(changedAfter))) {
                    documents.add(buildDocument(product));
                }
            }
            if (!documents.isEmpty()) {
                client.add(documents);
                count += documents.size();
            }
            // Taken from the last product read, whether or not it was filtered out, so paging
            // moves on even when a page adds no document.
            lastId = products.get(products.size() - 1).getId();
        }
        return count;
    }

    protected SolrInputDocument buildDocument(Product product) {
        SolrInputDocument document = new SolrInputDocument();
        document.addField("id", String.valueOf(product.getId()));
        document.addField("name", product.getName());
        document.addField("url", product.getUrl());
        if (product.getPrice() != null) {
            document.addField("price", product.getPrice().doubleValue());
        }
        return document;
    }

    protected synchronized SolrClient getClient() {
        SolrContext context = solrContext.getIfAvailable();
        if (context != null) {
            // When a SolrContext bean is present, its client is used instead of the standalone
            // one.
            return context.getPrimaryServer();
        }
        if (standaloneClient == null) {
            standaloneClient = new HttpSolrClient.Builder(primaryUrl).build();
        }
        return standaloneClient;
    }

    @PreDestroy
    public void close() throws IOException {
        // Only the client built here is closed; the SolrContext client is left to its owner.
        if (standaloneClient != null) {
            standaloneClient.close();
        }
    }
}
