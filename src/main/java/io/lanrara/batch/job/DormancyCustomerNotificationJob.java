/*
 * Sends a dormancy notice to each customer that the dormancy service lists under NOTIFICATION. The
 * channel is taken from the trigger's "notificationType" attribute. No transaction is opened here.
 * Each send is tried separately, and failed ids are reported together in one JobExecutionException
 * after the loop.
 */
package io.lanrara.batch.job;

import io.lanrara.common.notification.service.type.NotificationType;
import io.lanrara.common.util.EnumTypeUtil;
import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.profile.core.service.CustomerDormancyService;
import io.lanrara.profile.core.service.CustomerNotificationService;
import io.lanrara.profile.core.service.type.CustomerDormancyType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.CustomerService;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * 휴면전환 고객 처리 이전 안내문자를 발송한다.
 */
public class DormancyCustomerNotificationJob extends AbstractJob {

    private final static Logger log = LoggerFactory.getLogger(DormancyCustomerNotificationJob.class);

    @Resource(name = "rcmCustomerDormancyService")
    protected CustomerDormancyService customerDormancyService;
    @Resource(name = "blCustomerService")
    protected CustomerService customerService;
    @Resource(name = "rcmCustomerNotificationService")
    protected CustomerNotificationService customerNotificationService;
    @Resource(name = "rcmTransactionManager")
    protected PlatformTransactionManager transactionManager;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {

        // Null when the trigger has no such attribute.
        String notificationTypeStr = super.getJobAttributeValue(context , "notificationType");

        // SMS is passed as the fallback value for a missing or unmatched attribute.
        NotificationType notificationType = EnumTypeUtil.getEnumType(NotificationType.class , notificationTypeStr , NotificationType.SMS);

        List<Long> customerIds = customerDormancyService.getDormancyCustomerIds(CustomerDormancyType.NOTIFICATION);
        List<Long> errorIds = new ArrayList<>();

        for(Long customerId : CollectionUtils.emptyIfNull(customerIds)) {

            // Only exceptions from notifyCustomer are caught below. An exception while reading the
            // customer leaves the loop, and AbstractJob wraps it.
            Customer customer = customerService.readCustomerById(customerId);
            try {
                customerNotificationService.notifyCustomer(customer , CustomerNotificationType.DORMANCY_NOTIFICATION , notificationType);
            }catch(Exception e) {
                ExceptionUtil.printStackTrace(e);
                // The recorded id is taken from the loaded customer rather than from the listed
                // id.
                errorIds.add(customer.getId());
            }
        }

        if(CollectionUtils.isNotEmpty(errorIds)) {
            // For example, failures for customers 3 and 9 give a message ending in "3,9".
            String errorMsg = "Failed to notify dormancy customer is " + StringUtils.join(errorIds, ",");
            throw new JobExecutionException(errorMsg);
        }
    }

    @Override
    protected boolean executeExactTime() {
        // Runs only when the fire time matches the stored cron expression.
        return true;
    }

}
