package io.lanrara.common.jpa;

import javax.persistence.EntityManager;

/**
 * The platform's shared EntityManager; the bean is a transaction-bound proxy built by DataSourceConfig.
 */
public interface PlatformEntityManager extends EntityManager {
}
