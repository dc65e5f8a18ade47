package io.lanrara.customer.service.type;

/**
 * The customer contracts (agreements) that notifications are sent about.
 */
public enum ContractNotificationType {
    /**
     * The only contract kind; the search form carries it by name.
     */
    MARKETING_NOTIFICATION
}
