/*
 * Request body for the secede endpoint; the list starts empty, and addData appends forms in order,
 * duplicates included.
 */
package io.lanrara.customer.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The customers to secede in one request.
 */
public class SecedeUserMultiForm {

    protected List<SecedeUserCreateForm> data = new ArrayList<>();

    public void addData(SecedeUserCreateForm form) {
        data.add(form);
    }

    public List<SecedeUserCreateForm> getData() {
        return data;
    }
}
