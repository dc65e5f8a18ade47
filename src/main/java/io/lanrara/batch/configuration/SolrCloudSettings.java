/*
 * Active only when solr.server.server-mode is "cloud". Builds three SolrCloud clients (admin,
 * primary, reindex) from ZooKeeper host strings in properties, then hands them, along with the
 * config name and shard count, to a SolrContext bean. The clients sit in static fields and are
 * shared by every instance of the class. Each get...CloudSolrClient method reuses the stored
 * client when its ZooKeeper host matches the requested one; otherwise it closes that client and
 * builds a new one through the matching setter.
 */
package io.lanrara.batch.configuration;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.RequestWriter;
import org.broadleafcommerce.core.search.service.solr.SolrContext;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(
        prefix = "solr.server",
        name = "server-mode",
        havingValue = "cloud")
public class SolrCloudSettings {

    /**
     * Static, so a built client outlives any single bean instance and is what later host
     * comparisons run against; null until the first build.
     */
    public static CloudSolrClient primaryClient = null;
    public static CloudSolrClient reindexClient = null;
    public static CloudSolrClient adminClient = null;

    @Value("${solr.url.primary}")
    protected String primaryCatalogSolrUrl;

    @Value("${solr.url.reindex}")
    protected String reindexCatalogSolrUrl;

    @Value("${solr.url.admin}")
    protected String adminCatalogSolrUrl;

    /**
     * Defaults to 3 when the property is absent; passed unchanged into the SolrContext.
     */
    @Value("${solr.cloud.defaultNumShards:3}")
    protected int defaultNumShards;

    @Value("${solr.cloud.configName:rcm}")
    protected String configName;

    protected CloudSolrClient getPrimaryCloudSolrClient(String primaryClientHost) throws IOException {
        if (getPrimaryClient() != null) {
            // Null-safe comparison; a different host closes the old client first, so no two
            // primary clients are held at once.
            if (!StringUtils.equals(primaryClientHost, getPrimaryClient().getZkHost())) {
                getPrimaryClient().close();
                setPrimaryClient(primaryClientHost);
            }
        } else {
            setPrimaryClient(primaryClientHost);
        }
        return getPrimaryClient();
    }

    protected CloudSolrClient getReindexCloudSolrClient(String reindexClientHost) throws IOException {
        if (getReindexClient() != null) {
            if (!StringUtils.equals(reindexClientHost, getReindexClient().getZkHost())) {
                getReindexClient().close();
                // On a host change the replacement is built with initServer false, so no
                // RequestWriter is set on it here; only the first build sets one.
                setReindexClient(reindexClientHost, false);
            }
        } else {
            setReindexClient(reindexClientHost, true);
        }

        return getReindexClient();
    }

    protected CloudSolrClient getAdminCloudSolrClient(String adminClientHost) throws IOException {
        if (getAdminClient() != null) {
            if (!StringUtils.equals(adminClientHost, getAdminClient().getZkHost())) {
                getAdminClient().close();
                setAdminClient(adminClientHost);
            }
        } else {
            setAdminClient(adminClientHost);
        }
        return getAdminClient();
    }

    public CloudSolrClient getPrimaryClient() {
        return primaryClient;
    }

    public CloudSolrClient getReindexClient() {
        return reindexClient;
    }

    public CloudSolrClient getAdminClient() {
        return adminClient;
    }

    public void setPrimaryClient(String primaryClientHost) {
        primaryClient = new CloudSolrClient.Builder().withZkHost(primaryClientHost).build();
        // Requests that name no collection go to "catalog".
        primaryClient.setDefaultCollection("catalog");
        primaryClient.setRequestWriter(new RequestWriter());
    }

    public void setReindexClient(String reindexClientHost, boolean initServer) {
        reindexClient = new CloudSolrClient.Builder().withZkHost(reindexClientHost).build();
        // Requests that name no collection go to "catalog_reindex".
        reindexClient.setDefaultCollection("catalog_reindex");
        if (initServer)
            reindexClient.setRequestWriter(new RequestWriter());
    }

    public void setAdminClient(String adminClientHost) {
        // No default collection or request writer is set on the admin client.
        adminClient = new CloudSolrClient.Builder().withZkHost(adminClientHost).build();
    }

    @Bean
    public SolrContext rcmSolrContext() throws Exception {
        // Clients are resolved in the order admin, primary, reindex. An IOException from closing
        // an old client stops creation of this bean.
        return new SolrContext(
                getAdminCloudSolrClient(adminCatalogSolrUrl),
                getPrimaryCloudSolrClient(primaryCatalogSolrUrl),
                getReindexCloudSolrClient(reindexCatalogSolrUrl),
                null,
                null,
                false,
                configName,
                defaultNumShards,
                null
        );
    }
}
