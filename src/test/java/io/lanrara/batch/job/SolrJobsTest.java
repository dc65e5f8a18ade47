/*
 * Runs the standalone Solr rebuild and incremental jobs against a Solr started on port 18983 and
 * checks the id:name pairs in the catalog core. The rebuild must drop a stale document and index
 * only products that have started and are not archived. The cloud jobs and plain database edits
 * must leave that index alone. The incremental job must then add the new product and re-index the
 * renamed one.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;

import io.lanrara.batch.scheduler.SchedulerTestSupport;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solr.SolrLauncher;

class SolrJobsTest extends SchedulerTestSupport {

    private static JettySolrRunner solr;
    private static HttpSolrClient catalog;

    @BeforeAll
    static void startSolr() throws Exception {
        // The port given to the launcher is the one the client URL on the next line uses; the two
        // must match.
        solr = SolrLauncher.start(18983);
        catalog = new HttpSolrClient.Builder("http://localhost:18983/solr/catalog").build();
    }

    @AfterAll
    static void stopSolr() throws Exception {
        catalog.close();
        solr.stop();
    }

    @AfterEach
    void clearProducts() {
        // Only the product rows are cleared after each test; the Solr index itself is not emptied
        // here.
        jdbc.update("DELETE FROM BLC_PRODUCT");
    }

    /**
     * MODIFIED_DATE is set a day back; the test moves it to now on the rows it wants the
     * incremental job to treat as changed.
     */
    private long product(String name, LocalDateTime activeStart, boolean archived) {
        return insert("INSERT INTO BLC_PRODUCT (NAME, URL, PRICE, ACTIVE_START_DATE, ARCHIVED, MODIFIED_DATE) VALUES (?, ?, 1000, ?, ?, ?)",
                name, "/p/" + name, Timestamp.valueOf(activeStart), archived, Timestamp.valueOf(LocalDateTime.now().minusDays(1)));
    }

    /**
     * The id:name of every indexed product.
     */
    private List<String> index() throws Exception {
        // Up to 1000 rows sorted by id, so containsExactly checks the order as well as the set.
        return catalog.query(new SolrQuery("*:*").setRows(1000).setSort("id", SolrQuery.ORDER.asc)).getResults().stream()
                .map(d -> d.get("id") + ":" + d.get("name")).collect(Collectors.toList());
    }

    @Test
    void rebuildIndexesExactlyTheActiveProductsAndIncrementalAddsTheChangedOnes() throws Exception {
        // A document with no matching product row; the rebuild has to remove it for the assertion
        // to see Coat alone.
        catalog.add(new org.apache.solr.common.SolrInputDocument("id", "999999", "name", "stale"));
        catalog.commit();
        long active = product("Coat", LocalDateTime.now().minusDays(1), false);
        // Later starts tomorrow and Archived is archived, so neither belongs in the rebuilt index.
        product("Later", LocalDateTime.now().plusDays(1), false);
        product("Archived", LocalDateTime.now().minusDays(1), true);

        runOnce(SolrRebuildIndexJob.class.getName());
        assertThat(index()).containsExactly(active + ":Coat");

        runOnce(SolrCloudIncrementalIndexJob.class.getName());
        runOnce(SolrCloudRebuildIndexJob.class.getName());
        long added = product("Shirt", LocalDateTime.now().minusDays(1), false);
        jdbc.update("UPDATE BLC_PRODUCT SET MODIFIED_DATE = ? WHERE ID = ?", Timestamp.valueOf(LocalDateTime.now()), added);
        jdbc.update("UPDATE BLC_PRODUCT SET NAME = 'Long coat', MODIFIED_DATE = ? WHERE ID = ?", Timestamp.valueOf(LocalDateTime.now()), active);
        // Still Coat alone: neither the cloud jobs nor the database edits changed this core.
        assertThat(index()).containsExactly(active + ":Coat");

        // Both changed rows now carry MODIFIED_DATE of now, so the incremental job adds Shirt and
        // replaces Coat's name under the same id.
        runOnce(SolrIncrementalIndexJob.class.getName());
        assertThat(index()).containsExactly(active + ":Long coat", added + ":Shirt");
    }
}
