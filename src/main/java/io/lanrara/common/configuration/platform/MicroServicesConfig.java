package io.lanrara.common.configuration.platform;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Which platform micro service this program runs as; the batch application starts only when
 * platform.config.microservice.batch is true.
 */
@Configuration
@ConfigurationProperties(prefix = "platform.config.microservice")
public class MicroServicesConfig {

    /**
     * Bound from platform.config.microservice.batch. It stays null when that property is unset,
     * and unboxing null throws.
     */
    protected Boolean batch;

    public void setBatch(final Boolean batch) {
        this.batch = batch;
    }

    public Boolean getBatch() {
        return this.batch;
    }
}
