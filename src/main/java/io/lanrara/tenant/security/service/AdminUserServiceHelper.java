package io.lanrara.tenant.security.service;

import io.lanrara.common.configuration.ApplicationContextHolder;
import io.lanrara.common.web.response.ResponseWrapper;
import io.lanrara.endpoint.tenant.AdminUserClientService;
import io.lanrara.tenant.security.domain.AdminUser;

/**
 * Admin users, looked up from the tenant service.
 */
public class AdminUserServiceHelper {

    /**
     * Throws IllegalStateException when the tenant service answers with an error.
     */
    public static AdminUser findUserByLoginName(String loginName, String tenantAlias) {
        // The client is looked up on each call, so this static helper works outside Spring beans.
        ResponseWrapper<AdminUser> response = ApplicationContextHolder.getBean(AdminUserClientService.class).findUserByLoginName(loginName, tenantAlias);
        if (response.isError()) {
            throw new IllegalStateException("Admin user " + loginName + " not found: " + response.getError().getMessage());
        }
        // Without an error, the data is returned as it comes, with no null check.
        return response.getData();
    }
}
