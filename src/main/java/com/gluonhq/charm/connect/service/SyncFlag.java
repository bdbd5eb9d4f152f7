package com.gluonhq.charm.connect.service;

/**
 * A definition of the supported synchronization strategies
 */
public enum SyncFlag {
    /**
     * Read-through synchronization for objects.
     */
    OBJECT_READ_THROUGH, 
    
    /**
     * Write-through synchronization for objects.
     */
    OBJECT_WRITE_THROUGH, 
    
    /**
     * Read-through synchronization for lists.
     */
    LIST_READ_THROUGH, 
    
    /**
     * Write-through synchronization for lists.
     */
    LIST_WRITE_THROUGH
}
