package io.lanrara.customer.data;

import io.lanrara.common.user.domain.User;

/**
 * A customer as the customer service lists it: a user's id and login name.
 */
public class CustomerDTO extends User {
}
