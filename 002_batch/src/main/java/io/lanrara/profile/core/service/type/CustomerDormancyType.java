package io.lanrara.profile.core.service.type;

public enum CustomerDormancyType {
    NOTIFICATION,
    DEACTIVATION,
    WITHDRAWAL
}
