/*
 * Looks up fulfillment group ids with optional equality filters and keyset paging, and finds or
 * merges single groups through the shared PlatformEntityManager. getFulfillmentGroupIdsByQueryDTO
 * builds the JPQL text and a parameter map side by side, and filter appends each condition
 * together with its binding, so every placeholder has a bound value. Ids come back in ascending
 * order, so the last id of one page can be passed as lastId to fetch the next.
 */
package org.broadleafcommerce.core.order.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.core.order.service.dto.FulfillmentQueryDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.persistence.TypedQuery;

import org.broadleafcommerce.core.order.domain.FulfillmentGroup;
import org.broadleafcommerce.core.order.domain.FulfillmentGroupImpl;
import org.springframework.stereotype.Service;

@Service("blFulfillmentGroupService")
public class FulfillmentGroupServiceImpl implements FulfillmentGroupService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Override
    public List<Long> getFulfillmentGroupIdsByQueryDTO(FulfillmentQueryDTO dto) {
        // The always-true 1 = 1 lets every later condition start with AND, whichever filters are
        // present.
        StringBuilder jpql = new StringBuilder("SELECT fg.id FROM " + FulfillmentGroupImpl.class.getName() + " fg WHERE 1 = 1");
        Map<String, Object> params = new HashMap<>();
        // A null value adds nothing; with only the order status set, the text ends "WHERE 1 = 1
        // AND fg.order.status = :orderStatus ORDER BY fg.id".
        filter(jpql, params, "fg.status", "groupStatus", dto.getFulfillmentGroupStatusType());
        filter(jpql, params, "fg.order.status", "orderStatus", dto.getOrderStatusType());
        filter(jpql, params, "fg.type", "type", dto.getFulfillmentType());
        // Keyset paging: only ids above the previous page's last one are returned.
        if (dto.getLastId() != null) {
            jpql.append(" AND fg.id > :lastId");
            params.put("lastId", dto.getLastId());
        }
        TypedQuery<Long> query = em.createQuery(jpql.append(" ORDER BY fg.id").toString(), Long.class);
        params.forEach(query::setParameter);
        // Without a page size, every matching id is returned.
        if (dto.getPageSize() != null) {
            query.setMaxResults(dto.getPageSize());
        }
        return query.getResultList();
    }

    private void filter(StringBuilder jpql, Map<String, Object> params, String path, String name, Object value) {
        if (value != null) {
            jpql.append(" AND ").append(path).append(" = :").append(name);
            params.put(name, value);
        }
    }

    @Override
    public FulfillmentGroup findFulfillmentGroupById(Long id) {
        return em.find(FulfillmentGroupImpl.class, id);
    }

    @Override
    public FulfillmentGroup save(FulfillmentGroup fulfillmentGroup) {
        // merge returns the managed instance, so callers should keep the returned object rather
        // than the argument.
        return em.merge(fulfillmentGroup);
    }
}
