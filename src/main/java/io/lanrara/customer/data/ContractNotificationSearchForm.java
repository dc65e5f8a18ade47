/*
 * Paging form that adds a contract notification type; the customer client sends it as query
 * parameters.
 */
package io.lanrara.customer.data;

import io.lanrara.common.web.request.data.DefaultSearchForm;
import io.lanrara.customer.service.type.ContractNotificationType;

public class ContractNotificationSearchForm extends DefaultSearchForm {

    protected ContractNotificationType contractNotificationType;

    /**
     * Returns this subclass type, so call it before withPageSize, which returns the base form
     * type.
     */
    public ContractNotificationSearchForm withContractNotificationType(ContractNotificationType contractNotificationType) {
        this.contractNotificationType = contractNotificationType;
        return this;
    }

    public ContractNotificationType getContractNotificationType() {
        return contractNotificationType;
    }
}
