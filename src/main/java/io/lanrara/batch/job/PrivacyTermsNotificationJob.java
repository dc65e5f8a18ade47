/*
 * Sends the privacy terms notification to customers, working in pages of 100 from the
 * active-customer query with a lastId cursor. The registered-customer count is read once and used
 * only in the progress log. Each customer in a page is notified on the chosen channel. The loop
 * ends only when a page comes back empty.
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

public class PrivacyTermsNotificationJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(PrivacyTermsNotificationJob.class);

    @Resource(name = "blCustomerService")
    protected CustomerService customerService;

    @Resource(name = "rcmCustomerNotificationService")
    protected CustomerNotificationService customerNotificationService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        String notificationTypeStr = super.getJobAttributeValue(context, "notificationType");
        // SMS is passed to getEnumType as the fallback channel for the notificationType attribute.
        NotificationType notificationType = EnumTypeUtil.getEnumType(NotificationType.class, notificationTypeStr, NotificationType.SMS);

        Long lastId = null;
        // The total comes from a different service call than the pages do, so the progress line
        // compares counts from two separate queries.
        int totalCount = customerService.getTotalCountRegisteredCustomer();
        log.info("Total privacy terms notificatication target customers count is " + totalCount);
        int loopCount = 0;

        while (true) {
            List<Customer> customers = customerService.getAllActiveCustomers(100, lastId);
            if (CollectionUtils.isEmpty(customers)) {
                log.info("Privacy terms nofication done.");
                break;
            }

            loopCount += customers.size();

            for (Customer customer : customers) {
                customerNotificationService.notifyCustomer(customer, CustomerNotificationType.PRIVACY_TERMS, notificationType);
            }
            log.info("Privacy terms Notified " + loopCount + " / " + totalCount);
            // lastId starts as null and becomes the id of the last customer in each page, which is
            // the cursor for the next query.
            lastId = customers.get(customers.size() - 1).getId();
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }
}
