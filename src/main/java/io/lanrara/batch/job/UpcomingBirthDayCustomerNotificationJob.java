/*
 * Pages through the customers that the customer service reports as having a birthday plusDay days
 * ahead, and sends each one an UPCOMING_BIRTHDAY notification over the configured channel. The run
 * is controlled by job attributes read from the Quartz context: mode, username, plusDay and
 * notificationType. Customers are fetched 100 at a time, and the id of the previous page's last
 * customer is passed into the next call. The loop ends on the first empty page. In test mode the
 * fetched customers are only logged. After the loop, a single notification goes to the customer
 * named by username, if one is given.
 */
package io.lanrara.batch.job;

import io.lanrara.common.notification.service.type.NotificationType;
import io.lanrara.common.util.EnumTypeUtil;
import io.lanrara.profile.core.service.CustomerNotificationService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.CustomerService;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpcomingBirthDayCustomerNotificationJob extends AbstractJob{

    private static final Logger log = LoggerFactory.getLogger(UpcomingBirthDayCustomerNotificationJob.class);

    @Resource(name = "rcmCustomerNotificationService")
    protected CustomerNotificationService customerNotificationService;

    @Resource(name = "blCustomerService")
    protected CustomerService customerService;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        // Test mode is on only when "mode" equals "test" exactly. A missing attribute or any other
        // value runs the job live and notifies customers.
        boolean isTestMode = super.getJobAttributeValue(context, "mode") != null && StringUtils.equals(super.getJobAttributeValue(context, "mode"), "test");
        String username = super.getJobAttributeValue(context, "username");
        // 본 Job 실행 이후 N일 뒤, 생일을 맞이하는 고객들을 위한 안내 Notification 메세지 (기본 7일)
        Integer plusDay = super.getJobAttributeValue(context, "plusDay") != null ? Integer.valueOf(super.getJobAttributeValue(context, "plusDay")) : 7;
        String notificationTypeStr = super.getJobAttributeValue(context, "notificationType");
        // NotificationType.SMS is passed to EnumTypeUtil as the fallback for a missing or
        // unmatched notificationType.
        NotificationType notificationType = EnumTypeUtil.getEnumType(NotificationType.class, notificationTypeStr, NotificationType.SMS);

        Long lastId = null;
        // totalCount is used only in progress logs and does not bound the loop. If customers
        // change during the run, the logged progress can differ from the total.
        int totalCount = customerService.getTotalCountUpcomingBirthdayCustomer(plusDay);
        log.info("Total upcoming birthday target customers count is " + totalCount);
        int loopCount = 0;
        // The only exit is the return on an empty page, so each pass must advance lastId.
        while (true){
            List<Customer> customers = customerService.getAllUpcomingBirthdayCustomer(100, lastId, plusDay);
            if(CollectionUtils.isEmpty(customers)){
                log.info("Upcoming birthday nofication job done.");
                // The test-mode notification runs once, after every page has been logged, and only
                // when a non-blank username was supplied.
                if(isTestMode && StringUtils.isNotBlank(username)){
                    Customer customer = customerService.readCustomerByUsername(username);
                    this.customerNotificationService.notifyCustomer(customer, CustomerNotificationType.UPCOMING_BIRTHDAY, notificationType);
                    log.info("[TEST MODE] Upcoming birthday username: "+customer.getUsername()+", notified message and reward.");
                }
                return;
            }
            // loopCount is the running number of customers fetched. For example, with pages of
            // 100, 100 and 37 and a total of 237, the logs read 100 / 237, 200 / 237 and 237 /
            // 237.
            loopCount += customers.size();
            for(Customer customer : customers){
                if(isTestMode){
                    log.info("[TEST MODE] Upcoming birthday username: "+customer.getUsername()+", Birthday :"+customer.getBirthDay());
                    continue;
                }
                this.customerNotificationService.notifyCustomer(customer, CustomerNotificationType.UPCOMING_BIRTHDAY, notificationType);
            }
            log.info("Upcoming birthday Notified " + loopCount + " / " + totalCount);
            // This is set only after the whole page is handled, so the next query receives the id
            // of the last customer just processed.
            lastId = customers.get(customers.size() - 1).getId();
        }
    }

    @Override
    protected boolean executeExactTime() {
        return true;
    }

}
