/*
 * Checked exception carrying only a message, declared by OrderService.save.
 */
package org.broadleafcommerce.core.pricing.service.exception;

public class PricingException extends Exception {

    public PricingException(String message) {
        super(message);
    }
}
