package com.gluonhq.charm.connect;

/**
 * Whether the calls of a service need a signed-in user.
 */
public enum Authentication {
    /**
     * No user is needed.
     */
    PUBLIC,

    /**
     * A user is signed in before the call runs.
     */
    USER
}
