package io.lanrara.profile.core.service.type;

/**
 * The steps of dormancy, each the months without login at which it is due; in step with
 * DormantNotificationType of the customer service.
 */
public enum CustomerDormancyType {
    /**
     * Matches the DormantNotificationType months 11, 12 and 48. There is no step for its 47.
     */
    NOTIFICATION(11),
    DEACTIVATION(12),
    WITHDRAWAL(48);

    private final int months;

    CustomerDormancyType(int months) {
        this.months = months;
    }

    public int getMonths() {
        return months;
    }
}
