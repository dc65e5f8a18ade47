/*
 * Finds fulfillment groups of submitted orders that use physical pickup. A group without a
 * designated date gets stamped with the current time. A group whose date is more than afterDay
 * days old has its whole order cancelled. Ids are paged 20 at a time with a lastId cursor, and
 * each id is handled in its own REQUIRES_NEW transaction, so a failure rolls back only that group.
 * Failed ids are collected and reported together in one JobExecutionException after all pages. A
 * group first gets its date on one run and can be cancelled only on a later run.
 */
package io.lanrara.batch.job;

import io.lanrara.core.order.service.dto.FulfillmentQueryDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.broadleafcommerce.core.order.domain.FulfillmentGroup;
import org.broadleafcommerce.core.order.domain.Order;
import org.broadleafcommerce.core.order.service.FulfillmentGroupService;
import org.broadleafcommerce.core.order.service.OrderService;
import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;
import org.broadleafcommerce.core.order.service.type.FulfillmentType;
import org.broadleafcommerce.core.order.service.type.OrderStatusType;
import org.broadleafcommerce.core.pricing.service.exception.PricingException;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class NoShowCancelJob extends AbstractJob {

    @Resource(name = "blFulfillmentGroupService")
    protected FulfillmentGroupService fulfillmentGroupService;

    @Resource(name = "blOrderService")
    protected OrderService orderService;

    @Resource(name = "rcmTransactionManager")
    protected PlatformTransactionManager transactionManager;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // afterDay defaults to 2 days when the attribute is absent. A non-numeric value makes
        // Long.valueOf throw NumberFormatException before any query runs.
        Long afterDay = super.getJobAttributeValue(context, "afterDay") != null ? Long.valueOf(super.getJobAttributeValue(context, "afterDay")) : 2;

        // The same dto is reused: it is queried once as built here to size the loop, then given
        // lastId and pageSize on every page.
        FulfillmentQueryDTO dto = new FulfillmentQueryDTO()
                .withFulfillmentType(FulfillmentType.PHYSICAL_PICKUP)
                .withOrderStatusType(OrderStatusType.SUBMITTED);

        // This first query runs before any cursor or page size is set on the dto, and its size is
        // the total that bounds the page loop.
        List<Long> fulfillmentGroupIds = fulfillmentGroupService.getFulfillmentGroupIdsByQueryDTO(dto);
        if (CollectionUtils.isNotEmpty(fulfillmentGroupIds)) {
            int totalCount = fulfillmentGroupIds.size();
            int pageSize = 20;
            Long lastId = null;

            List<Long> failOrderIds = new ArrayList<>();

            // Example: 45 ids give pages 0, 1 and 2, because 0, 20 and 40 are all below 45, so
            // there are three queries of up to 20 ids each.
            for (int page = 0; (page * pageSize) < totalCount; page++) {
                dto.withLastId(lastId)
                        .withPageSize(pageSize);
                List<Long> targets = fulfillmentGroupService.getFulfillmentGroupIdsByQueryDTO(dto);
                // Fewer targets than counted at start: nothing left to page through
                if (CollectionUtils.isEmpty(targets)) {
                    break;
                }
                // The cursor moves before the targets are processed, so the next page starts after
                // this page even if some targets fail.
                lastId = targets.get(targets.size() - 1);

                for (Long target : CollectionUtils.emptyIfNull(targets)) {
                    // Each group gets its own new transaction. finalizeTransaction commits it with
                    // false and rolls it back with true.
                    TransactionStatus status = TransactionUtils.createTransaction("noShowCancelJob",
                            TransactionDefinition.PROPAGATION_REQUIRES_NEW, transactionManager);
                    try {
                        FulfillmentGroup fulfillmentGroup = fulfillmentGroupService.findFulfillmentGroupById(target);
                        if (fulfillmentGroup.getDesignatedDate() == null) {
                            saveDesignatedDate(fulfillmentGroup);
                        } else if (LocalDateTime.now().minusDays(afterDay).isAfter(fulfillmentGroup.getDesignatedDate())) {
                            cancelPickupOrder(fulfillmentGroup);
                        }
                        // Commits the transaction whether the date was saved, the order was
                        // cancelled, or neither branch ran.
                        TransactionUtils.finalizeTransaction(status, transactionManager, false);
                    } catch (Exception e) {
                        TransactionUtils.finalizeTransaction(status, transactionManager, true);
                        // Any exception rolls back only this group and records its id, and the
                        // loop goes on to the next target.
                        failOrderIds.add(target);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(failOrderIds)) {
                // The collected ids are joined with commas, for example "Error Fg Ids : 12,57",
                // and thrown only after every page has run.
                throw new JobExecutionException("Error Fg Ids : " + StringUtils.join(failOrderIds, ','));
            }
        }
    }

    /**
     * Marks every fulfillment group of the order and every item in those groups as cancelled, not
     * only the group that matched, then cancels the order itself. The false flag tells Broadleaf's
     * save not to reprice the order.
     */
    private void cancelPickupOrder(FulfillmentGroup fulfillmentGroup) throws PricingException {
        Order order = fulfillmentGroup.getOrder();

        order.getFulfillmentGroups()
                .forEach(pickupFulfillmentGroup -> {
                    pickupFulfillmentGroup.setStatus(FulfillmentGroupStatusType.CANCELLED);
                    pickupFulfillmentGroup.getFulfillmentGroupItems()
                            .forEach(pickupFulfillmentGroupItem -> {
                                pickupFulfillmentGroupItem.setStatus(FulfillmentGroupStatusType.CANCELLED);
                            });
                });

        order.setStatus(OrderStatusType.CANCELLED);
        orderService.save(order, false);
    }

    /**
     * Uses the current time, so a group's afterDay countdown starts at the first run that finds it
     * without a date.
     */
    private void saveDesignatedDate(FulfillmentGroup fulfillmentGroup) {
        fulfillmentGroup.setDesignatedDate(LocalDateTime.now());
        fulfillmentGroupService.save(fulfillmentGroup);
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
