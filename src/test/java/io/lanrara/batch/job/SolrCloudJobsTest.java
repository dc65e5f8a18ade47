/*
 * Starts a one-node embedded SolrCloud before the Spring context is built and points the program's
 * Solr properties, in cloud mode, at its ZooKeeper address. It then runs the cloud rebuild job and
 * the cloud incremental job through the scheduler and checks the product names in the collection
 * after each.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;

import io.lanrara.batch.scheduler.SchedulerTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Runs in a JVM of its own (see pom.xml), with solr.server.server-mode=cloud against a SolrCloud of
 * one node whose collection "catalog" uses the stand-in's configuration as "rcm".
 */
class SolrCloudJobsTest extends SchedulerTestSupport {

    private static MiniSolrCloudCluster cloud;

    @DynamicPropertySource
    static void cloud(DynamicPropertyRegistry registry) throws Exception {
        // The property suppliers below read this field, so the cluster has to exist by the time
        // the context resolves them.
        cloud = new MiniSolrCloudCluster(1, Files.createTempDirectory("solr-cloud"), JettyConfig.builder().build());
        // The config set must be uploaded before the collection that names it is created, and the
        // wait for one active shard with one replica keeps the jobs from running against a
        // collection still being built.
        cloud.uploadConfigSet(Path.of("stubs/solr/conf"), "rcm");
        CollectionAdminRequest.createCollection("catalog", "rcm", 1, 1).process(cloud.getSolrClient());
        cloud.waitForActiveCollection("catalog", 1, 1);
        registry.add("solr.server.server-mode", () -> "cloud");
        // All three Solr URL properties receive the same ZooKeeper address rather than an HTTP
        // URL.
        for (String url : new String[]{"solr.url.primary", "solr.url.reindex", "solr.url.admin"}) {
            registry.add(url, () -> cloud.getZkServer().getZkAddress());
        }
    }

    @AfterAll
    static void stopCloud() throws Exception {
        cloud.shutdown();
    }

    private String index() throws Exception {
        // Matches everything sorted by id and joins the name fields with commas, so the assertions
        // check order as well as content; Solr's default row count applies, which is enough for
        // the two products here.
        return cloud.getSolrClient().query("catalog", new SolrQuery("*:*").setSort("id", SolrQuery.ORDER.asc)).getResults().stream()
                .map(d -> (String) d.get("name")).collect(Collectors.joining(","));
    }

    /**
     * Adds an active product, started a day ago and modified now, and returns its generated id.
     */
    private long product(String name) {
        return insert("INSERT INTO BLC_PRODUCT (NAME, URL, PRICE, ACTIVE_START_DATE, MODIFIED_DATE) VALUES (?, '/p', 1000, ?, ?)",
                name, Timestamp.valueOf(LocalDateTime.now().minusDays(1)), Timestamp.valueOf(LocalDateTime.now()));
    }

    @Test
    void inCloudModeTheCloudJobsIndexThroughTheContextBuiltFromZooKeeper() throws Exception {
        product("Coat");
        runOnce(SolrCloudRebuildIndexJob.class.getName());
        assertThat(index()).isEqualTo("Coat");

        // Shirt is added only after the rebuild, so just the incremental job can bring the index
        // to Coat,Shirt.
        product("Shirt");
        runOnce(SolrCloudIncrementalIndexJob.class.getName());
        assertThat(index()).isEqualTo("Coat,Shirt");
    }
}
