/*
 * Carries, beside the usual principal, credentials and authorities, the site type, user id, tenant
 * alias and site alias of the authenticated user, all fixed at construction.
 */
package io.lanrara.common.security.auth.data;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * An authenticated platform user with the site type, user id, tenant and site it acts for.
 */
public class PlatformAuthenticationToken extends UsernamePasswordAuthenticationToken {

    private final String siteType;
    private final String userId;
    private final String tenantAlias;
    private final String siteAlias;

    public PlatformAuthenticationToken(Object principal, Object credentials, Collection<? extends GrantedAuthority> authorities,
            String siteType, String userId, String tenantAlias, String siteAlias) {
        // The three-argument parent constructor marks the token as authenticated, so build it only
        // after the user has been verified.
        super(principal, credentials, authorities);
        this.siteType = siteType;
        this.userId = userId;
        this.tenantAlias = tenantAlias;
        this.siteAlias = siteAlias;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantAlias() {
        return tenantAlias;
    }

    public String getSiteAlias() {
        return siteAlias;
    }
}
