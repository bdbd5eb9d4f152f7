package com.gluonhq.charm.connect.service;

import com.gluonhq.charm.connect.GluonClient;

/**
 * A common superclass for all {@link GluonClient} based services. 
 */
public abstract class CharmService {
    
    /**
     * Subclasses reach the client directly through this field. It is fixed at construction, and
     * null is not rejected.
     */
    protected final GluonClient gluonClient;
    
    /**
     * Constructs a new instance of {@code CharmService}.
     *
     * @param gluonClient the client this service is connected to
     */
    public CharmService(GluonClient gluonClient) {
        this.gluonClient = gluonClient;
    }
    
    /**
     * Gets the {@code GluonClient} to which this service has been connected.
     * @return the client
     */
    public GluonClient getGluonClient() {
        return gluonClient;
    }
}
