/*
 * Holds the Solr clients and collection settings fixed at construction: the admin, primary and
 * reindex clients, the two collection names, the single-collection flag, the config name, the
 * shard count and the replication factor. Every field is final. Only the primary client has a
 * getter, which SolrIndexServiceImpl uses to write documents.
 */
package org.broadleafcommerce.core.search.service.solr;

import org.apache.solr.client.solrj.SolrClient;

/**
 * The Solr clients the index is written through: admin, primary (searched) and reindex.
 */
public class SolrContext {

    protected final SolrClient adminServer;
    protected final SolrClient primaryServer;
    protected final SolrClient reindexServer;
    protected final String primaryCollection;
    protected final String reindexCollection;
    protected final boolean singleCollection;
    protected final String configName;
    protected final int numShards;
    /**
     * Unlike numShards, this is a boxed Integer and may be passed as null.
     */
    protected final Integer replicationFactor;

    public SolrContext(SolrClient adminServer, SolrClient primaryServer, SolrClient reindexServer, String primaryCollection,
            String reindexCollection, boolean singleCollection, String configName, int numShards, Integer replicationFactor) {
        this.adminServer = adminServer;
        this.primaryServer = primaryServer;
        this.reindexServer = reindexServer;
        this.primaryCollection = primaryCollection;
        this.reindexCollection = reindexCollection;
        this.singleCollection = singleCollection;
        this.configName = configName;
        this.numShards = numShards;
        this.replicationFactor = replicationFactor;
    }

    public SolrClient getPrimaryServer() {
        return primaryServer;
    }
}
