/*
 * Exercises the catalogue jobs against the database: the two offer-mapping jobs, the two catalogue
 * exports and the inventory alarm. Helpers insert categories, products with category links, and
 * offers whose rules come in field/rule pairs. Each test runs jobs through runOnce and then checks
 * mapping rows, the exported TSV file or the messages recorded by the platform services. The
 * catalogue tables are emptied after each test so that rows don't carry over between tests.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;

import io.lanrara.batch.scheduler.SchedulerTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;

class CatalogJobsTest extends SchedulerTestSupport {

    /**
     * Computed once per class, one day back, so inserted rows are already active when a job runs.
     */
    private static final Timestamp YESTERDAY = Timestamp.valueOf(LocalDateTime.now().minusDays(1));

    @AfterEach
    void clearCatalog() {
        // The cross-reference table is deleted before the products and categories its rows point
        // at.
        for (String table : List.of("BLC_CATEGORY_PRODUCT_XREF", "BLC_PRODUCT", "BLC_CATEGORY", "RCM_ASSIGNABLE_OFFER_RULE", "RCM_ASSIGNABLE_OFFER",
                "RCM_ASSIGNABLE_OFFER_MAPPING", "BLC_SITE", "RCM_INVENTORY_ALARM_TARGET")) {
            jdbc.update("DELETE FROM " + table);
        }
    }

    private long category(String name) {
        return insert("INSERT INTO BLC_CATEGORY (NAME, ACTIVE_START_DATE) VALUES (?, ?)", name, YESTERDAY);
    }

    /**
     * Each product is unarchived and has zero stock. Its URL is "/p/" plus its name, which the
     * exports prefix with the site URL. Each category passed adds one link row; passing none
     * leaves the product unlinked.
     */
    private long product(String name, int price, Timestamp activeStart, boolean displayable, long... categories) {
        long id = insert("INSERT INTO BLC_PRODUCT (NAME, URL, PRICE, ACTIVE_START_DATE, DISPLAYABLE, ARCHIVED, QUANTITY_AVAILABLE) VALUES (?, ?, ?, ?, ?, FALSE, 0)",
                name, "/p/" + name, price, activeStart, displayable);
        for (long category : categories) {
            jdbc.update("INSERT INTO BLC_CATEGORY_PRODUCT_XREF (PRODUCT_ID, CATEGORY_ID) VALUES (?, ?)", id, category);
        }
        return id;
    }

    /**
     * Arguments alternate between field key and rule, so offer("PRODUCT", "product.price > 150")
     * adds one rule. An odd count reads past the array end.
     */
    private long offer(String... fieldsAndRules) {
        long id = insert("INSERT INTO RCM_ASSIGNABLE_OFFER (NAME, DOWNLOAD_TYPE) VALUES ('offer', 'RULE')");
        for (int i = 0; i < fieldsAndRules.length; i += 2) {
            jdbc.update("INSERT INTO RCM_ASSIGNABLE_OFFER_RULE (ASSIGNABLE_OFFER_ID, FIELD_KEY, RULE) VALUES (?, ?, ?)", id, fieldsAndRules[i], fieldsAndRules[i + 1]);
        }
        return id;
    }

    private List<String> mappings(String type) {
        // Each mapping is rendered as "targetId:offerId" so that whole rows compare as strings.
        return jdbc.queryForList("SELECT TARGET_ID || ':' || ASSIGNABLE_OFFER_ID FROM RCM_ASSIGNABLE_OFFER_MAPPING WHERE MAPPING_TYPE = ? ORDER BY TARGET_ID, ASSIGNABLE_OFFER_ID",
                String.class, type);
    }

    @Test
    void theMappingJobsStoreExactlyWhatTheRulesSelectOnTheAdminSiteOnly() throws Exception {
        // Six categories of each name; product index i takes category i % 6, so each category gets
        // two of each product kind.
        long[] men = new long[6];
        long[] women = new long[6];
        for (int i = 0; i < 6; i++) {
            men[i] = category("Men");
            women[i] = category("Women");
        }
        // Expected PRODUCT mappings: Shirt i maps to this offer and Pants i (price 200) maps to
        // the expensive offer. MixedShirt i, whose name starts with "Mixed", maps to nothing. The
        // BRAND offer is expected to add no PRODUCT or CATEGORY row.
        long shirtsAndCategory = offer("PRODUCT", "product.name.startsWith('Shirt')", "CATEGORY", "category.name == 'Men'");
        long menCategories = offer("CATEGORY", "category.name == 'Men'");
        long expensive = offer("PRODUCT", "product.price > 150");
        offer("BRAND", "true");
        List<String> productMappings = new java.util.ArrayList<>();
        for (int i = 0; i < 12; i++) {
            long shirt = product("Shirt" + i, 100, YESTERDAY, true, men[i % 6]);
            product("MixedShirt" + i, 100, YESTERDAY, true, men[i % 6], women[i % 6]);
            long pants = product("Pants" + i, 200, YESTERDAY, true, women[i % 6]);
            productMappings.add(shirt + ":" + shirtsAndCategory);
            productMappings.add(pants + ":" + expensive);
        }
        // A leftover PRODUCT mapping (0, 0) is seeded; the exact-match assertion shows the job
        // replaces the old rows instead of adding to them.
        jdbc.update("INSERT INTO RCM_ASSIGNABLE_OFFER_MAPPING (MAPPING_TYPE, TARGET_ID, ASSIGNABLE_OFFER_ID) VALUES ('PRODUCT', 0, 0)");

        runOnce(AssignableOfferProductMappingJob.class.getName());
        runOnce(AssignableOfferCategoryMappingJob.class.getName());
        assertThat(mappings("PRODUCT")).containsExactlyInAnyOrderElementsOf(productMappings);
        // Only the single-rule CATEGORY offer is expected on the six Men categories; the two-rule
        // offer yields no category mapping.
        assertThat(mappings("CATEGORY")).containsExactlyInAnyOrder(java.util.Arrays.stream(men).mapToObj(id -> id + ":" + menCategories).toArray(String[]::new));

        // Built with new and with isAdmin false, the job must refuse with a message containing
        // "Admin".
        AssignableOfferCategoryMappingJob elsewhere = new AssignableOfferCategoryMappingJob();
        elsewhere.isAdmin = false;
        assertThatThrownBy(() -> elsewhere.executeJob(mock(JobExecutionContext.class))).hasMessageContaining("Admin");
    }

    private String[] catalogue() {
        // An admin site plus a default front site. The export is expected under the front site's
        // id, as catalog-<siteId>.tsv.
        jdbc.update("INSERT INTO BLC_SITE (NAME, SITE_TYPE, DEFAULT_SITE, URL) VALUES ('admin', 'ADMIN', TRUE, 'https://admin.example.com')");
        long site = insert("INSERT INTO BLC_SITE (NAME, SITE_TYPE, DEFAULT_SITE, URL) VALUES ('shop', 'FRONT', TRUE, 'https://shop.example.com')");
        long shirts = category("Shirts");
        // Prices 30000 and 29999 straddle the shipping rule the expected rows show: 30000 ships
        // for 0 and 29999 for 2500. The product starting tomorrow and the non-displayable one must
        // not appear.
        long free = product("Coat", 30000, YESTERDAY, true, shirts);
        long paid = product("Shirt", 29999, YESTERDAY, true, shirts);
        product("Later", 100, Timestamp.valueOf(LocalDateTime.now().plusDays(1)), true, shirts);
        product("Hidden", 100, YESTERDAY, false, shirts);
        // Each expected row is tab-separated and stops before the shipping column, which each test
        // appends.
        return new String[]{String.valueOf(site), free + "\tCoat\t30000\thttps://shop.example.com/p/Coat\tShirts\t", paid + "\tShirt\t29999\thttps://shop.example.com/p/Shirt\tShirts\t"};
    }

    private List<String> exported(String site) throws Exception {
        return Files.readAllLines(Path.of("export", "catalog-" + site + ".tsv"));
    }

    @Test
    void naverEpWritesTheActiveProductsOfTheDefaultFrontSiteWithTheirShippingCost() throws Exception {
        String[] expected = catalogue();
        runOnce(NaverEpJob.class.getName());
        // Header first, then the two products in the order they were inserted.
        assertThat(exported(expected[0])).containsExactly("id\ttitle\tprice_pc\tlink\tcategory_name1\tshipping", expected[1] + "0", expected[2] + "2500");
    }

    @Test
    void catalogExportWritesTheCatalogueOfTheDefaultFrontSite() throws Exception {
        String[] expected = catalogue();
        runOnce(CatalogExportJob.class.getName());
        assertThat(exported(expected[0])).containsExactly("id\ttitle\tprice_pc\tlink\tcategory_name1\tshipping", expected[1] + "0", expected[2] + "2500");
    }

    @Test
    void inventoryAlarmTellsTheCustomersWaitingForARestockedProductOnce() throws Exception {
        // Two active customers. The first waits for a product that will have stock; the second
        // waits for one that stays sold out.
        customers(2, "STATUS, PHONE_NUMBER, EMAIL", "ACTIVE", "010", "c@example.com");
        List<Long> customers = jdbc.queryForList("SELECT ID FROM BLC_CUSTOMER ORDER BY ID", Long.class);
        long restocked = product("Coat", 100, YESTERDAY, true);
        long soldOut = product("Shirt", 100, YESTERDAY, true);
        jdbc.update("UPDATE BLC_PRODUCT SET QUANTITY_AVAILABLE = 5 WHERE ID = ?", restocked);
        jdbc.update("INSERT INTO RCM_INVENTORY_ALARM_TARGET (CUSTOMER_ID, PRODUCT_ID, NOTIFICATION_TYPE) VALUES (?, ?, 'EMAIL'), (?, ?, 'EMAIL')",
                customers.get(0), restocked, customers.get(1), soldOut);

        // Running twice yet expecting exactly one message shows the waiting customer is told once,
        // and the sold-out product's customer is never told.
        runOnce(InventoryAlarmJob.class.getName());
        runOnce(InventoryAlarmJob.class.getName());
        assertThat(services.all("message")).extracting(m -> m.get("body"))
                .containsExactly("{\"channel\":\"EMAIL\",\"to\":\"c@example.com\",\"template\":\"INVENTORY_ALARM\",\"customerId\":" + customers.get(0) + "}");
    }
}
