package org.broadleafcommerce.core.catalog.service;

import java.util.Date;
import java.util.List;

import org.broadleafcommerce.core.catalog.domain.Category;
import org.broadleafcommerce.core.catalog.domain.Product;

/**
 * Active means active at currentDate, or now when it is null. Pages hold up to limit rows with an
 * id above lastId (from the first when null), in ascending id order.
 */
public interface CatalogService {

    /**
     * Counts the same rows the paging method returns when walked to the end.
     */
    int readCountAllActiveCategories(Date currentDate);

    /**
     * Keyset page: pass the id of the last row of the previous page as lastId to get the next one;
     * an empty list ends the walk.
     */
    List<Category> readAllActiveCategories(Date currentDate, int limit, Long lastId);

    /**
     * displayableOnly keeps only displayable products; includeArchived also counts archived ones.
     */
    int readCountAllActiveProducts(Date currentDate, boolean displayableOnly, boolean includeArchived);

    List<Product> readAllActiveProducts(Date currentDate, int limit, Long lastId, boolean displayableOnly, boolean includeArchived);

    /**
     * The product's categories in ascending id order.
     */
    List<Category> getCategoriesByProduct(Product product);
}
