/*
 * Holds one customer id to secede, set fluently; it is one element of SecedeUserMultiForm.
 */
package io.lanrara.customer.data;

public class SecedeUserCreateForm {

    protected String customerId;

    public SecedeUserCreateForm withCustomerId(String customerId) {
        this.customerId = customerId;
        return this;
    }

    public String getCustomerId() {
        return customerId;
    }
}
