package com.gluonhq.impl.charm.connect;

import java.util.List;

/**
 * The login methods that the Gluon Cloud offers an application, as read from
 * {@code {"loginMethods": [...]}}.
 */
public class LoginMethodWrapper {

    private List<String> loginMethods;

    /**
     * Returns the names of the login methods, as in {@link com.gluonhq.charm.connect.view.LoginMethod.Type}.
     *
     * @return the names of the login methods
     */
    public List<String> getLoginMethods() {
        // The list itself is returned, not a copy; it may be null.
        return loginMethods;
    }
}
