/*
 * Holds a user's id and login name as plain fields, filled from the customer service's response.
 */
package io.lanrara.common.user.domain;

public class User {

    protected String id;
    protected String loginName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
