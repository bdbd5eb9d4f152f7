package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.service.AuthenticationService;

/**
 * The connection of an application to the Gluon Cloud: its host and credentials. A client
 * without credentials can only use the storage on the device.
 */
public class GluonClient {

    private final String host;
    private final GluonCredentials credentials;
    private AuthenticationService authenticationService;

    /**
     * Creates a client for device storage only.
     */
    public GluonClient() {
        // Both null: no host and no credentials, so only device storage can be used.
        this(null, null);
    }

    /**
     * Creates a client for the Gluon Cloud at the given host.
     *
     * @param host the base URL of the Gluon Cloud, e.g. {@code http://localhost:8080}
     * @param credentials the application's credentials
     */
    public GluonClient(String host, GluonCredentials credentials) {
        this.host = host;
        this.credentials = credentials;
    }

    public String getHost() {
        return host;
    }

    public GluonCredentials getCredentials() {
        return credentials;
    }

    /**
     * Returns the authentication service of this client, shared by all its services.
     *
     * @return the authentication service
     */
    public synchronized AuthenticationService getAuthenticationService() {
        // The service is made on the first call. The method is synchronized so concurrent callers
        // get the one instance that all services of this client share.
        if (authenticationService == null) {
            authenticationService = new AuthenticationService(this);
        }
        return authenticationService;
    }
}
