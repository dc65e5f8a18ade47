/*
 * Builds the platform's JPA stack as Spring beans: a Hikari pool from the spring.datasource
 * settings, an entity manager factory over that pool, a transaction manager named
 * rcmTransactionManager, and a shared PlatformEntityManager proxy. Each bean takes the one before
 * it as a parameter, so Spring creates them in that order. Services mark methods
 * @Transactional("rcmTransactionManager") and read and write through platformEntityManager.
 */
package io.lanrara.common.configuration.platform;

import com.zaxxer.hikari.HikariDataSource;

import io.lanrara.common.jpa.PlatformEntityManager;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.boot.model.naming.CamelCaseToUnderscoresNamingStrategy;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

/**
 * The platform database: the DataSource from spring.datasource.*, the entities of io.lanrara and
 * org.broadleafcommerce, the rcmTransactionManager and the shared platformEntityManager.
 */
@Configuration
public class DataSourceConfig {

    @Value("${spring.datasource.url}")
    protected String url;

    /**
     * Defaults to sa when unset; the password below defaults to empty.
     */
    @Value("${spring.datasource.username:sa}")
    protected String username;

    @Value("${spring.datasource.password:}")
    protected String password;

    /**
     * Tables follow the entities: update keeps the rows, create-drop starts empty.
     */
    @Value("${platform.config.jpa.ddl-auto:update}")
    protected String ddlAuto;

    @Bean
    public DataSource dataSource() {
        HikariDataSource dataSource = new HikariDataSource();
        dataSource.setJdbcUrl(url);
        dataSource.setUsername(username);
        dataSource.setPassword(password);
        return dataSource;
    }

    @Bean
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
        LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
        factory.setDataSource(dataSource);
        // Entities are found by scanning both packages, so a new entity class under either one
        // needs no separate registration.
        factory.setPackagesToScan("io.lanrara", "org.broadleafcommerce");
        factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
        Map<String, Object> properties = new HashMap<>();
        properties.put("hibernate.hbm2ddl.auto", ddlAuto);
        // Column and table names are derived from camelCase field names by inserting underscores,
        // e.g. lastItemEvictionId becomes last_item_eviction_id.
        properties.put("hibernate.physical_naming_strategy", CamelCaseToUnderscoresNamingStrategy.class.getName());
        factory.setJpaPropertyMap(properties);
        return factory;
    }

    @Bean("rcmTransactionManager")
    public JpaTransactionManager rcmTransactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /**
     * Bound to the current rcmTransactionManager transaction, or a new EntityManager per call
     * outside one.
     */
    @Bean("platformEntityManager")
    public PlatformEntityManager platformEntityManager(EntityManagerFactory entityManagerFactory) {
        // The trailing interface argument makes the proxy implement PlatformEntityManager so the
        // cast holds. null adds no extra properties, and true binds the proxy to the entity
        // manager of the running transaction.
        return (PlatformEntityManager) SharedEntityManagerCreator.createSharedEntityManager(entityManagerFactory, null, true, PlatformEntityManager.class);
    }
}
