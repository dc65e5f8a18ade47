/*
 * Offer download modes; RULE, the only one, selects rule-assigned offers.
 */
package io.lanrara.core.offer.service.type;

public enum AssignableOfferDownloadType {
    RULE
}
