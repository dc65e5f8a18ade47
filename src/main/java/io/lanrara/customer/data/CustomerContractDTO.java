/*
 * Carries one customer id, as a string, from the contracts listing.
 */
package io.lanrara.customer.data;

public class CustomerContractDTO {

    protected String customerId;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
}
