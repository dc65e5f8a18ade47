/*
 * Paging form that also names the dormancy step to search for; the customer client sends it as
 * query parameters.
 */
package io.lanrara.customer.data;

import io.lanrara.common.web.request.data.DefaultSearchForm;
import io.lanrara.customer.service.type.DormantNotificationType;

public class DormantNotificationSearchForm extends DefaultSearchForm {

    protected DormantNotificationType dormantNotificationType;

    /**
     * Returns this subclass type; a later withPageSize narrows the chain to the base form.
     */
    public DormantNotificationSearchForm withDormantNotificationType(DormantNotificationType dormantNotificationType) {
        this.dormantNotificationType = dormantNotificationType;
        return this;
    }

    public DormantNotificationType getDormantNotificationType() {
        return dormantNotificationType;
    }
}
