/*
 * Each createTransaction call needs a matching finalizeTransaction call, typically in a finally
 * block, or the transaction is never completed.
 */
package org.broadleafcommerce.common.util;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Programmatic transactions for code that runs outside Spring's transactional proxies.
 */
public class TransactionUtils {

    /**
     * The propagation value is one of the TransactionDefinition constants, such as
     * PROPAGATION_REQUIRES_NEW. Isolation is left at the data store's default.
     */
    public static TransactionStatus createTransaction(String name, int propagationBehavior, PlatformTransactionManager transactionManager) {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(propagationBehavior);
        definition.setName(name);
        definition.setIsolationLevel(TransactionDefinition.ISOLATION_DEFAULT);
        return transactionManager.getTransaction(definition);
    }

    /**
     * Rolls back when isError is true, otherwise commits; a finished transaction is left alone.
     */
    public static void finalizeTransaction(TransactionStatus status, PlatformTransactionManager transactionManager, boolean isError) {
        // A completed status cannot be committed or rolled back again, so calling this a second
        // time is harmless.
        if (status.isCompleted()) {
            return;
        }
        // Commit is never attempted on a status already marked rollback-only, even when isError is
        // false.
        if (isError || status.isRollbackOnly()) {
            transactionManager.rollback(status);
        } else {
            transactionManager.commit(status);
        }
    }
}
