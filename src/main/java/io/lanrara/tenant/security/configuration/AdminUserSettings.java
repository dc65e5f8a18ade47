/*
 * Holds the admin login name and password bound from properties under the admin-user prefix. The
 * static getters look up this bean through ApplicationContextHolder on every call, so they work
 * only once the Spring context is available. Properties can reach the fields through either the
 * @Value defaults or the setters used by property binding.
 */
package io.lanrara.tenant.security.configuration;

import io.lanrara.common.configuration.ApplicationContextHolder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The admin user the batch jobs act as: "job" + defaultLoginName.
 */
@Configuration
@ConfigurationProperties(prefix = "platform.config.tenant.admin-user")
public class AdminUserSettings {

    /**
     * Falls back to admin when the property is not set.
     */
    @Value("${platform.config.tenant.admin-user.default-login-name:admin}")
    protected String defaultLoginName;

    /**
     * Falls back to an empty string, not null, when the property is not set.
     */
    @Value("${platform.config.tenant.admin-user.password:}")
    protected String password;

    public static String getDefaultLoginName() {
        return ApplicationContextHolder.getBean(AdminUserSettings.class).defaultLoginName;
    }

    public static String getPassword() {
        return ApplicationContextHolder.getBean(AdminUserSettings.class).password;
    }

    public void setDefaultLoginName(final String defaultLoginName) {
        this.defaultLoginName = defaultLoginName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
