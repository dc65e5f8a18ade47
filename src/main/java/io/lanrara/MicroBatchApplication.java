/*
 * Starts the batch microservice as a Spring Boot application. Caching, transactions, async
 * execution, scheduling, service discovery and Feign clients under io.lanrara are enabled. JDBC,
 * Liquibase, MongoDB, Elasticsearch REST and default user-details auto-configuration are left out.
 * main builds the application, runs a class-transform setup step and falls back to the local
 * profile before starting the context.
 */
package io.lanrara;

import io.lanrara.common.transformer.PlatformClassTransformHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.elasticsearch.ElasticsearchRestClientAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.UserDetailsServiceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.ApplicationPidFileWriter;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@ConditionalOnProperty(name = "platform.config.microservice.batch", havingValue = "true") //key 값이 true여야만 작동.
@EnableCaching
@EnableTransactionManagement
@EnableAsync // @Async 에 대한 spring TaskExecutor 동작
@EnableScheduling
@EnableDiscoveryClient
@EnableFeignClients(basePackages = "io.lanrara")
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class, UserDetailsServiceAutoConfiguration.class, LiquibaseAutoConfiguration.class
        , MongoAutoConfiguration.class, MongoDataAutoConfiguration.class, ElasticsearchRestClientAutoConfiguration.class})
public class MicroBatchApplication {

    private static final Logger log = LoggerFactory.getLogger(MicroBatchApplication.class);

    public static void main(String[] args) {
        // ApplicationPidFileWriter writes this process's id to cms.pid in the working directory
        // while the application starts.
        SpringApplication application = new SpringApplicationBuilder().sources(MicroBatchApplication.class)
                .listeners(new ApplicationPidFileWriter("./cms.pid")).build();
        // Called before run, so this setup is finished before the context and any bean are
        // created.
        PlatformClassTransformHelper.initializeDefaultTransformedClasses();
        // Profiles have to be added before run; adding them afterwards would not affect the
        // started context.
        setDefaultProfile(application);
        application.run(args);
    }

    // Only the spring.profiles.active JVM system property is read. When it is null or empty, local
    // is added as an extra profile, so a plain java -jar start runs with local.
    public static void setDefaultProfile(SpringApplication application) {
        String profile = System.getProperty("spring.profiles.active");
        if (StringUtils.isEmpty(profile)) {
            application.setAdditionalProfiles("local");
        }
    }
}
