/*
 * Builds JPQL from shared fragments, always with the alias e, for counts and keyset pages of
 * active categories and products. ACTIVE opens the WHERE clause, and each filter begins with "
 * AND" so the pieces can be concatenated directly. Pages are ordered by id and start after lastId,
 * so callers pass the last id of one page to get the next.
 */
package org.broadleafcommerce.core.catalog.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.common.util.LocalDateTimeUtil;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.TypedQuery;

import org.broadleafcommerce.core.catalog.domain.Category;
import org.broadleafcommerce.core.catalog.domain.CategoryImpl;
import org.broadleafcommerce.core.catalog.domain.Product;
import org.broadleafcommerce.core.catalog.domain.ProductImpl;
import org.springframework.stereotype.Service;

@Service("blCatalogService")
public class CatalogServiceImpl implements CatalogService {

    /**
     * The start is inclusive and the end exclusive. At 10:00, a row starting at 9:00 and ending at
     * 10:00 is already inactive; a null end means no end.
     */
    private static final String ACTIVE = " e.activeStartDate <= :now AND (e.activeEndDate IS NULL OR e.activeEndDate > :now)";

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public int readCountAllActiveCategories(Date currentDate) {
        // Categories get no extra filter, only the active-date condition.
        return count(CategoryImpl.class, "", currentDate);
    }

    @Override
    public List<Category> readAllActiveCategories(Date currentDate, int limit, Long lastId) {
        return page(Category.class, CategoryImpl.class, "", currentDate, limit, lastId);
    }

    @Override
    public int readCountAllActiveProducts(Date currentDate, boolean displayableOnly, boolean includeArchived) {
        return count(ProductImpl.class, productFilter(displayableOnly, includeArchived), currentDate);
    }

    @Override
    public List<Product> readAllActiveProducts(Date currentDate, int limit, Long lastId, boolean displayableOnly, boolean includeArchived) {
        return page(Product.class, ProductImpl.class, productFilter(displayableOnly, includeArchived), currentDate, limit, lastId);
    }

    @Override
    public List<Category> getCategoriesByProduct(Product product) {
        // Categories come back in ascending id, which the export relies on to pick the first one.
        return em.createQuery("SELECT c FROM " + ProductImpl.class.getName() + " p JOIN p.categories c WHERE p.id = :id ORDER BY c.id", Category.class)
                .setParameter("id", product.getId())
                .getResultList();
    }

    private String productFilter(boolean displayableOnly, boolean includeArchived) {
        // For example, displayableOnly true and includeArchived false give " AND e.displayable =
        // true AND (e.archived IS NULL OR e.archived = false)"; both false give only the archived
        // clause.
        return (displayableOnly ? " AND e.displayable = true" : "") + (includeArchived ? "" : " AND (e.archived IS NULL OR e.archived = false)");
    }

    private int count(Class<?> entity, String filter, Date currentDate) {
        // The count comes back as a Long and is narrowed to int.
        return em.createQuery("SELECT COUNT(e) FROM " + entity.getName() + " e WHERE" + ACTIVE + filter, Long.class)
                .setParameter("now", now(currentDate))
                .getSingleResult().intValue();
    }

    private <T> List<T> page(Class<T> type, Class<?> entity, String filter, Date currentDate, int limit, Long lastId) {
        // The lastId clause is appended only when lastId is set, and the parameter is bound only
        // in that case. JPA rejects a parameter the query does not contain.
        TypedQuery<T> query = em.createQuery("SELECT e FROM " + entity.getName() + " e WHERE" + ACTIVE + filter
                + (lastId == null ? "" : " AND e.id > :lastId") + " ORDER BY e.id", type)
                .setParameter("now", now(currentDate))
                .setMaxResults(limit);
        // Must stay in step with the clause above: binding lastId when the clause is absent throws
        // IllegalArgumentException.
        if (lastId != null) {
            query.setParameter("lastId", lastId);
        }
        return query.getResultList();
    }

    private LocalDateTime now(Date currentDate) {
        // Null means the current system time; any other value is converted through
        // LocalDateTimeUtil.
        return currentDate == null ? LocalDateTime.now() : LocalDateTimeUtil.asLocalDateTime(currentDate);
    }
}
