/*
 * Completes fulfillment groups that remain DELIVERED within SUBMITTED orders. The first run that
 * sees a group with no status-changed date only stamps the current time. A later run completes the
 * group through the fulfillment service once that stamp is more than afterDay days old. Ids are
 * fetched in pages of 20 keyed by the last id seen, each group is handled in its own new
 * transaction, and failed ids are reported together in one JobExecutionException at the end.
 */
package io.lanrara.batch.job;

import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.core.fulfillment.service.FulfillmentService;
import io.lanrara.core.order.service.dto.FulfillmentQueryDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.broadleafcommerce.core.order.domain.FulfillmentGroup;
import org.broadleafcommerce.core.order.service.FulfillmentGroupService;
import org.broadleafcommerce.core.order.service.type.FulfillmentGroupStatusType;
import org.broadleafcommerce.core.order.service.type.OrderStatusType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Delivered 상태인 fulfillmentGroup 에 대하여<br/>
 * 상태 변경일시를 저장하고<br/>
 * 미리 설정한 기간 만큼 기다렸다가<br/>
 * 구매확정처리<br/>
 */
public class FulfillmentCompleteJob extends AbstractJob {

    @Resource(name = "rcmFulfillmentService")
    protected FulfillmentService fulfillmentService;
    @Resource(name = "blFulfillmentGroupService")
    protected FulfillmentGroupService fulfillmentGroupService;
    @Resource(name = "rcmTransactionManager")
    protected PlatformTransactionManager transactionManager;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {

        // Wait period in days, taken from the "afterDay" attribute; for example, "7" gives 7, and
        // an absent attribute gives 14. A non-numeric value throws NumberFormatException.
        Long afterDay = super.getJobAttributeValue(context, "afterDay") != null ? Long.valueOf(super.getJobAttributeValue(context, "afterDay")) : 14l;

        // BooleanUtils.toBoolean gives true only for values such as "true", "yes" or "on",
        // ignoring case. Anything else, including null, gives false.
        Boolean raiseEvent = BooleanUtils.toBoolean(super.getJobAttributeValue(context, "raiseEvent"));

        // Delivered 상태인 fulfillmentGroup 에 대한 query dto
        FulfillmentQueryDTO dto = new FulfillmentQueryDTO().withFulfillmentGroupStatusType(FulfillmentGroupStatusType.DELIVERED)
                                                           .withOrderStatusType(OrderStatusType.SUBMITTED);

        // Delivered 상태인 fulfillmentGroup 에 대하여 id만 목록조회한다.
        List<Long> fulfillmentGroupIds = fulfillmentGroupService.getFulfillmentGroupIdsByQueryDTO(dto);

        // 조회된 결과가 존재하는지 여부 판단한다.
        if (CollectionUtils.isNotEmpty(fulfillmentGroupIds)) {

            // 페이징을 위한 기본결과수
            int totalCount = fulfillmentGroupIds.size();
            // 한번에 갱신할 페이지 사이즈
            int pageSize = 20;
            // 조회된 목록의 마지막 fulfillmentId
            Long lastId = null;
            // 에러가 발생된 FulfillmentGroupId를 담을 목록
            List<Long> failFgIds = new ArrayList<Long>();

            // The first count only bounds the number of pages. For example, 45 ids give pages 0, 1
            // and 2 (starts 0, 20 and 40 are below 45). Each page is queried afresh after lastId,
            // so groups that change state in between shift what a page holds.
            for (int page = 0; page * pageSize < totalCount; page++) {

                // 위의 조회된 목록에서 특정 id 이후의 목록만 조회한다.
                List<Long> targets = fulfillmentGroupService
                        .getFulfillmentGroupIdsByQueryDTO(dto.withLastId(lastId).withPageSize(pageSize));
                // Fewer groups than counted at start: nothing left to page through
                if (CollectionUtils.isEmpty(targets)) {
                    break;
                }

                // 다음을 위한 마지막 fulfillmentGroupId 를 세팅한다.
                lastId = targets.get(targets.size() - 1);
                for (Long target : CollectionUtils.emptyIfNull(targets)) {
                    // REQUIRES_NEW gives each group its own transaction even when one is already
                    // active, so a rollback here leaves other groups committed.
                    TransactionStatus status = TransactionUtils.createTransaction("fulfillmentCompleteJob",
                            TransactionDefinition.PROPAGATION_REQUIRES_NEW, transactionManager);
                    try {

                        // Fulfillment Group 로컬테이블 갱신
                        FulfillmentGroup fulfillmentGroup = fulfillmentGroupService.findFulfillmentGroupById(target);
                        LocalDateTime changedDate = fulfillmentGroup.getStatusChangedDate();

                        if (changedDate == null) {
                            // On first sighting only the date is stored; completion waits for a
                            // later run.
                            saveStatusChangedDate(fulfillmentGroup);
                        } else if (LocalDateTime.now().minusDays(afterDay).isAfter(changedDate)) {
                            // For example, with afterDay 14 and a stamp on day 1 at 09:00, the
                            // first run after day 15 at 09:00 completes the group.
                            completeFulfillmentStatus(raiseEvent, failFgIds, target, fulfillmentGroup);
                        }
                        // Commits even when completeFulfillmentStatus recorded a ServiceException,
                        // because that exception is caught inside it.
                        TransactionUtils.finalizeTransaction(status, transactionManager, false);
                    } catch (Exception ex) {
                        // Any other exception rolls back this group only. The id is recorded, and
                        // the loop moves on.
                        TransactionUtils.finalizeTransaction(status, transactionManager, true);
                        failFgIds.add(target);
                    }
                }
            }

            if (CollectionUtils.isNotEmpty(failFgIds)) {
                // Ids are joined with commas; for example, "Error Fg Ids : 101,205".
                throw new JobExecutionException("Error Fg Ids : " + StringUtils.join(failFgIds, ','));
            }
        }
    }
    
    /**
     * A ServiceException is printed and its id is added to the caller's shared failure list, but
     * it is not rethrown.
     */
    private void completeFulfillmentStatus(Boolean raiseEvent, List<Long> failFgIds, Long target,
            FulfillmentGroup fulfillmentGroup) {
        try {
            fulfillmentService.completeFulfillmentGroup(fulfillmentGroup, raiseEvent);
        } catch (ServiceException e) {
            ExceptionUtil.printStackTrace(e);
            failFgIds.add(target);
        }
	}

	/**
	 * Stamps the start of the waiting period and saves it within the caller's transaction.
	 */
	private void saveStatusChangedDate(FulfillmentGroup fulfillmentGroup) {
        fulfillmentGroup.setStatusChangedDate(LocalDateTime.now());
        fulfillmentGroupService.save(fulfillmentGroup);
    }

    @Override
    protected boolean executeExactTime() {
        // Runs only when the fire time matches the stored cron expression.
        return true;
    }
}
