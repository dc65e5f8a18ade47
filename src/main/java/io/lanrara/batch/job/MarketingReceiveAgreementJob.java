/*
 * Sends the marketing receive agreement notification to each customer that the customer service
 * returns for a year window, working in pages of 100. executeJob reads two job attributes and
 * counts the targets once, only for progress logging. It then loops: it fetches a page using
 * lastId as a cursor, notifies each customer on the chosen channel, and moves lastId to the last
 * customer of that page. The loop stops only when a page comes back empty, so the total count
 * never bounds it.
 */
package io.lanrara.batch.job;

import io.lanrara.common.notification.service.type.NotificationType;
import io.lanrara.common.util.EnumTypeUtil;
import io.lanrara.profile.core.service.CustomerNotificationService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.CustomerService;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarketingReceiveAgreementJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(MarketingReceiveAgreementJob.class);

    @Resource(name = "blCustomerService")
    protected CustomerService customerService;

    @Resource(name = "rcmCustomerNotificationService")
    protected CustomerNotificationService customerNotificationService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // beforeYear defaults to 1 when the attribute is absent. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException before any customer is notified. The same
        // value goes to both the count query and the page query.
        Integer beforeYear = super.getJobAttributeValue(context, "beforeYear") != null ? Integer.valueOf(super.getJobAttributeValue(context, "beforeYear")) : 1;
        String notificationTypeStr = super.getJobAttributeValue(context, "notificationType");
        // SMS is passed to getEnumType as the fallback channel for the notificationType attribute.
        NotificationType notificationType = EnumTypeUtil.getEnumType(NotificationType.class, notificationTypeStr, NotificationType.SMS);

        Long lastId = null;
        // totalCount only appears in the log lines, so the job keeps paging until it gets an empty
        // page even after it has passed this number.
        int totalCount = customerService.getTotalCountReceiveAgreementCustomer(beforeYear);
        log.info("Total marketing receive agreement target customers count is " + totalCount);
        int loopCount = 0;

        while (true) {
            List<Customer> customers = customerService.getAllReceiveAgreementCustomers(100, lastId, beforeYear);
            if (CollectionUtils.isEmpty(customers)) {
                log.info("Marketing receive agreement nofication done.");
                break;
            }

            loopCount += customers.size();

            for (Customer customer : customers) {
                customerNotificationService.notifyCustomer(customer, CustomerNotificationType.MARKETING_RECEIVE_AGREEMENT, notificationType);
            }
            log.info("Marketing receive agreement Notified " + loopCount + " / " + totalCount);
            // lastId starts as null for the first page and becomes the id of the last customer in
            // each page, which is the cursor for the next query.
            lastId = customers.get(customers.size() - 1).getId();
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
