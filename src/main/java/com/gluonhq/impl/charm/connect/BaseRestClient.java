/*
 * Base class for REST clients: it keeps the GluonClient and builds a RestSourceBuilder preset with
 * its host and credentials, to which subclasses add paths before calling build.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;

import java.util.logging.Logger;

public class BaseRestClient {
    private static final Logger LOGGER = Logger.getLogger(BaseRestClient.class.getName());
    protected final GluonClient gluonClient;

    public BaseRestClient(GluonClient gluonClient) {
        this.gluonClient = gluonClient;
    }

    public RestSourceBuilder createBaseBuilder() {
        LOGGER.info("Create RestSourceBuilder for GluonClient " + gluonClient);
        final RestSourceBuilder baseBuilder = RestSourceBuilder.create().host(gluonClient.getHost());
        // Without credentials the builder gets only the host, and no consumer key or secret is
        // set.
        if (gluonClient.getCredentials() != null) {
            baseBuilder.consumerKey(gluonClient.getCredentials().getKey());
            baseBuilder.consumerSecret(gluonClient.getCredentials().getSecret());
        }
        return baseBuilder;
    }
}
