package com.gluonhq.charm.connect;

/**
 * The key and secret that identify an application to the Gluon Cloud.
 */
public class GluonCredentials {

    /**
     * Both are kept as given; nothing here checks for null.
     */
    private final String key;
    private final String secret;

    /**
     * Creates the credentials of an application.
     *
     * @param key the application key
     * @param secret the application secret
     */
    public GluonCredentials(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
