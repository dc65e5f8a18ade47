/*
 * The kind of target that an offer mapping row points at.
 */
package io.lanrara.core.offer.service.type;

public enum AssignableOfferMappingType {
    PRODUCT,
    CATEGORY
}
