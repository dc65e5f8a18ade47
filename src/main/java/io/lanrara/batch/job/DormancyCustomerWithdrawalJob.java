/*
 * Withdraws each customer that the dormancy service lists under WITHDRAWAL, handling one customer
 * per transaction. Failed ids are gathered during the loop. They are then thrown together as one
 * JobExecutionException, so every listed customer is attempted before Quartz sees the failure.
 */
package io.lanrara.batch.job;

import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.profile.core.service.CustomerDormancyService;
import io.lanrara.profile.core.service.type.CustomerDormancyType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.CustomerService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * 휴면전환 고객 처리 이후 탈퇴처리를 한다.
 */
public class DormancyCustomerWithdrawalJob extends AbstractJob {


    @Resource(name = "rcmCustomerDormancyService")
    protected CustomerDormancyService customerDormancyService;
    @Resource(name = "blCustomerService")
    protected CustomerService customerService;
    @Resource(name = "rcmTransactionManager")
    protected PlatformTransactionManager transactionManager;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {

        List<Long> customerIds = customerDormancyService.getDormancyCustomerIds(CustomerDormancyType.WITHDRAWAL);

        List<Long> errorIds = new ArrayList<>();

        // A null id list is treated as empty, and the run ends without error.
        for(Long customerId : CollectionUtils.emptyIfNull(customerIds)) {

            // Any Exception rolls back this customer's transaction and the loop goes on.
            TransactionStatus status = TransactionUtils.createTransaction("dormancyCustomerWithdrawal" , TransactionDefinition.PROPAGATION_REQUIRED, transactionManager);

            try {
                Customer customer = customerService.readCustomerById(customerId);
                // Loading and withdrawal share the transaction opened above, and passing false on
                // the next line commits both.
                customerDormancyService.withDrawalCustomer(customer);
                TransactionUtils.finalizeTransaction(status, transactionManager, false);
            }catch(Exception e) {
                ExceptionUtil.printStackTrace(e);
                // The id is recorded before the rollback, so the final message lists every
                // customer that failed, whether in loading or in withdrawal.
                errorIds.add(customerId);
                TransactionUtils.finalizeTransaction(status, transactionManager, true);
            }
        }

        if(CollectionUtils.isNotEmpty(errorIds)) {
            // For example, failures for customers 5 and 8 give a message ending in "5,8".
            String errorMsg = "Failed to withdrawal dormancy customer is " + StringUtils.join(errorIds, ",");
            throw new JobExecutionException(errorMsg);
        }
    }

    @Override
    protected boolean executeExactTime() {
        // Runs only when the fire time matches the stored cron expression.
        return true;
    }

}
