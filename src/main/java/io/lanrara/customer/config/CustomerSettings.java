/*
 * Spring configuration bean for customer settings under the platform.config.customer prefix. A
 * static accessor serves code that has no injection.
 */
package io.lanrara.customer.config;

import io.lanrara.common.configuration.ApplicationContextHolder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "platform.config.customer")
public class CustomerSettings {

    /**
     * Days the personal data of a seceded user is kept.
     */
    @Value("${platform.config.customer.keep-secede-user-information-days:30}")
    protected Long keepSecedeUserInformationDays;

    /**
     * Fetches the bean through ApplicationContextHolder on each call instead of caching it.
     */
    public static CustomerSettings getSettings() {
        return ApplicationContextHolder.getBean(CustomerSettings.class);
    }

    public void setKeepSecedeUserInformationDays(final Long keepSecedeUserInformationDays) {
        this.keepSecedeUserInformationDays = keepSecedeUserInformationDays;
    }

    public Long getKeepSecedeUserInformationDays() {
        return this.keepSecedeUserInformationDays;
    }
}
