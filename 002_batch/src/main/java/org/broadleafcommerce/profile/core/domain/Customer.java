package org.broadleafcommerce.profile.core.domain;

import io.lanrara.common.jpa.domain.template.User;

import java.time.LocalDate;

public interface Customer extends User {

    String getUsername();

    LocalDate getBirthDay();
}
