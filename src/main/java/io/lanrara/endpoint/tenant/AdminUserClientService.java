package io.lanrara.endpoint.tenant;

import io.lanrara.tenant.security.domain.AdminUser;
import io.lanrara.common.web.response.ResponseWrapper;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Client of the tenant service. tenantAlias is optional, so Feign leaves a null alias out of the
 * request.
 */
@FeignClient(name = "tenant", contextId = "adminUserClientService")
public interface AdminUserClientService {

    /**
     * The admin user of the login name in the tenant; the default tenant when tenantAlias is null.
     */
    @GetMapping("/admin-users")
    ResponseWrapper<AdminUser> findUserByLoginName(@RequestParam("loginName") String loginName, @RequestParam(value = "tenantAlias", required = false) String tenantAlias);
}
