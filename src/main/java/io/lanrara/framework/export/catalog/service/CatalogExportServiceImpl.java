/*
 * Pages through active, displayable, non-archived products in ascending id order and writes one
 * line per product to a temporary file. Each product costs one extra query to find its categories.
 * Shipping is derived from the context's two amounts. The earlier export is replaced by a move
 * only after the writer has closed, so a failed run leaves the previous file in place.
 */
package io.lanrara.framework.export.catalog.service;

import io.lanrara.framework.export.catalog.exception.CatalogExportException;
import io.lanrara.framework.export.catalog.service.dto.ExportContext;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.annotation.Resource;

import org.broadleafcommerce.core.catalog.domain.Category;
import org.broadleafcommerce.core.catalog.domain.Product;
import org.broadleafcommerce.core.catalog.service.CatalogService;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Writes the catalogue of a site as the EP file of a price comparison service: a tab separated line
 * per active, displayable product with its id, title, price, link, category and shipping cost.
 */
@Service("rcmCatalogExportService")
public class CatalogExportServiceImpl implements CatalogExportService {

    /**
     * Products fetched per query; only one page of up to this many products is held in memory at a
     * time.
     */
    private static final int PAGE_SIZE = 100;

    @Resource(name = "blCatalogService")
    protected CatalogService catalogService;

    /**
     * Relative by default, so it resolves against the working directory of the process; the folder
     * is created on demand.
     */
    @Value("${platform.config.export.catalog.folder:./export}")
    protected String folder;

    /**
     * Writes catalog-{site id}.tsv in the folder, replacing the earlier file only once complete.
     */
    @Override
    public void export(ExportContext context) throws CatalogExportException {
        // For example, site 7 with the default folder gives ./export/catalog-7.tsv.
        Path target = Path.of(folder, "catalog-" + context.getSite().getId() + ".tsv");
        try {
            Files.createDirectories(target.getParent());
            // The temporary file sits in the same folder as the target, so the final move stays
            // within one directory.
            Path temp = Files.createTempFile(target.getParent(), "catalog", ".tmp");
            try (BufferedWriter out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                // Header columns; each row below writes the same six fields in this order.
                out.write("id\ttitle\tprice_pc\tlink\tcategory_name1\tshipping\n");
                Long lastId = null;
                List<Product> products;
                // Keyset paging: each call asks for ids above lastId, with the current time,
                // displayable only and archived excluded; the loop stops on the first empty page.
                // For example, 250 matching products take calls returning 100, 100, 50 and then 0.
                while (!(products = catalogService.readAllActiveProducts(null, PAGE_SIZE, lastId, true, false)).isEmpty()) {
                    for (Product product : products) {
                        List<Category> categories = catalogService.getCategoriesByProduct(product);
                        // The first category by ascending id is used, or an empty column when
                        // there is none. The price is written without trailing zeros, so 19.900
                        // becomes 19.9 and 100.00 becomes 100. The link is the site URL followed
                        // by the product's own URL.
                        out.write(String.join("\t", String.valueOf(product.getId()), product.getName(), product.getPrice().stripTrailingZeros().toPlainString(),
                                context.getSite().getUrl() + product.getUrl(), categories.isEmpty() ? "" : categories.get(0).getName(),
                                shippingCost(context, product.getPrice()).toPlainString()) + "\n");
                    }
                    // The next page starts after the highest id of this one; this relies on pages
                    // coming back in ascending id order.
                    lastId = products.get(products.size() - 1).getId();
                }
            }
            // Runs only after the try-with-resources has flushed and closed the writer, so the
            // target never holds a half-written page.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            // Runtime errors are wrapped too, such as the NullPointerException from a product
            // without a price or a context without a free-shipping minimum.
            throw new CatalogExportException("Could not export the catalogue of site " + context.getSite().getId(), e);
        }
    }

    /**
     * Free at or above the free-shipping minimum, else the default cost.
     */
    protected BigDecimal shippingCost(ExportContext context, BigDecimal price) {
        // With a minimum of 50, a price of 50 ships for 0 and a price of 49.99 gets the default
        // cost. A null minimum throws here.
        return price.compareTo(context.getFreeShippingMinimumPrice()) >= 0 ? BigDecimal.ZERO : context.getDefaultShippingCost();
    }
}
