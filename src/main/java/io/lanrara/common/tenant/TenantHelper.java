package io.lanrara.common.tenant;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * The tenant and site of the web request the current thread serves; null outside a request, which
 * the platform services read as the default tenant and site.
 */
public class TenantHelper {

    public static final String TENANT_ALIAS = "tenantAlias";
    public static final String SITE_ALIAS = "siteAlias";

    public static String getTenantAliasFromWebRequestContext() {
        return getRequestAttribute(TENANT_ALIAS);
    }

    public static String getSiteAliasFromWebRequestContext() {
        return getRequestAttribute(SITE_ALIAS);
    }

    private static String getRequestAttribute(String name) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // With no request bound to this thread, e.g. in a batch job, both aliases are null. A
        // value stored under the name that is not a String fails the cast.
        return attributes == null ? null : (String) attributes.getAttribute(name, RequestAttributes.SCOPE_REQUEST);
    }
}
