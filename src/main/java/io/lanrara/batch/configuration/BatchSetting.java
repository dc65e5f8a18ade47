/*
 * Binds platform.config.batch settings. pool-size defaults to 1 and sizes the thread pool of the
 * batch scheduler.
 */
package io.lanrara.batch.configuration;

import io.lanrara.common.configuration.ApplicationContextHolder;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "platform.config.batch")
public class BatchSetting {
    @Value("${platform.config.batch.pool-size:1}")
    protected Integer poolSize; //thread pool size


    /**
     * Fetches this bean through ApplicationContextHolder for code that cannot have it injected.
     */
    public static BatchSetting getSetting() {
        return ApplicationContextHolder.getBean(BatchSetting.class);
    }

    public void setPoolSize(final Integer poolSize) {
        this.poolSize = poolSize;
    }

    public Integer getPoolSize() {
        return this.poolSize;
    }
}
