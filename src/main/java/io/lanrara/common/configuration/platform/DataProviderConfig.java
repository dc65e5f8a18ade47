package io.lanrara.common.configuration.platform;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the platform framework's services (org.broadleafcommerce) beside the application's own.
 */
@Configuration
@ComponentScan("org.broadleafcommerce")
public class DataProviderConfig {
}
