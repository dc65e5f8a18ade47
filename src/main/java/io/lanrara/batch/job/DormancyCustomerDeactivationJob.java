/*
 * Deactivates each customer that the dormancy service lists under DEACTIVATION, one transaction
 * per customer, so a failure rolls back only that customer. Failed ids are collected and reported
 * together in one JobExecutionException after the loop. Quartz therefore sees a failure only once
 * every listed customer has been tried.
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
 * 휴면전환 고객 처리 이후 비활성화 처리를 한다.
 */
public class DormancyCustomerDeactivationJob extends AbstractJob {


    @Resource(name = "rcmCustomerDormancyService")
    protected CustomerDormancyService customerDormancyService;
    @Resource(name = "blCustomerService")
    protected CustomerService customerService;
    @Resource(name = "rcmTransactionManager")
    protected PlatformTransactionManager transactionManager;

    @Override
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {

        List<Long> customerIds = customerDormancyService.getDormancyCustomerIds(CustomerDormancyType.DEACTIVATION);
        List<Long> errorIds = new ArrayList<>();

        // A null id list is treated as empty, and the run ends without error.
        for(Long customerId : CollectionUtils.emptyIfNull(customerIds)) {
            // PROPAGATION_REQUIRED joins a transaction that is already active. Otherwise each
            // customer gets a new one, committed or rolled back below.
            TransactionStatus status = TransactionUtils.createTransaction("dormancyCustomerDeactivation" , TransactionDefinition.PROPAGATION_REQUIRED, transactionManager);
            try {
                Customer customer = customerService.readCustomerById(customerId);
                customerDormancyService.deactivateCustomer(customer);
                // Passing false commits. The true in the catch block rolls back, and the loop
                // continues with the next id.
                TransactionUtils.finalizeTransaction(status, transactionManager, false);
            }catch(Exception e) {
                ExceptionUtil.printStackTrace(e);
                errorIds.add(customerId);
                TransactionUtils.finalizeTransaction(status, transactionManager, true);
            }
        }

        if(CollectionUtils.isNotEmpty(errorIds)) {
            // For example, failures for customers 7 and 12 give a message ending in "7,12".
            String errorMsg = "Failed to deactivate dormancy customer is " + StringUtils.join(errorIds, ",");
            throw new JobExecutionException(errorMsg);
        }
    }

    @Override
    protected boolean executeExactTime() {
        // Runs only when the fire time matches the stored cron expression.
        return true;
    }

}
