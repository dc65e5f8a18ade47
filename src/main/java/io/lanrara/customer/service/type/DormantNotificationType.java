package io.lanrara.customer.service.type;

/**
 * Steps of a customer's dormancy, each the months since the last login at which it is due.
 */
public enum DormantNotificationType {
    /**
     * Each notice comes one month before its step: 11 before 12, and 47 before 48.
     */
    DORMANT_NOTIFICATION(11L),
    DORMANT_PROCESS(12L),
    SECEDE_NOTIFICATION(47L),
    SECEDE_PROCESS(48L);

    private final Long months;

    DormantNotificationType(Long months) {
        this.months = months;
    }

    public Long getMonths() {
        return months;
    }
}
