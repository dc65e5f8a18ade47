package io.lanrara.tenant.security.domain;

import io.lanrara.common.user.domain.User;

/**
 * A user of the admin site, from the tenant service.
 */
public class AdminUser extends User {
}
