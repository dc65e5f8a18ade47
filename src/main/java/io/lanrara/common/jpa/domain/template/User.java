package io.lanrara.common.jpa.domain.template;

/**
 * The template of a platform user.
 */
public interface User {

    Long getId();
}
