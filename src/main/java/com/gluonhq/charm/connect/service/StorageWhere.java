package com.gluonhq.charm.connect.service;

/**
 * Enum defining where an object can be stored and retrieved from.
 */
public enum StorageWhere {
    /**
     * The object will be stored on the Device
     */
    DEVICE,
    
    /**
     * The object will be stored to the Gluon cloud
     */
    GLUONCLOUD
}
