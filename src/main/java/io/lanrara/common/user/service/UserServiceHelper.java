package io.lanrara.common.user.service;

import io.lanrara.common.configuration.ApplicationContextHolder;
import io.lanrara.common.user.domain.User;
import io.lanrara.common.web.response.ResponseWrapper;
import io.lanrara.endpoint.customer.CustomerClientService;

/**
 * Users, looked up from the customer service.
 */
public class UserServiceHelper {

    /**
     * Throws IllegalStateException when the customer service answers with an error.
     */
    public static User getUserData(String id) {
        // The client bean is looked up on each call, because a static method cannot have it
        // injected.
        ResponseWrapper<User> response = ApplicationContextHolder.getBean(CustomerClientService.class).getUser(id);
        if (response.isError()) {
            throw new IllegalStateException("User " + id + " not found: " + response.getError().getMessage());
        }
        // A response without an error is returned as is, even when its data is null.
        return response.getData();
    }
}
