package com.gluonhq.charm.connect.service;

import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * An observable object whose state follows an asynchronous operation.
 */
public interface CharmObservable {
    
    /**
     * An enum that represents the current state of this operation request.
     */
    public enum State {
        /**
         * Constant names and declaration order are part of this type. Renaming breaks valueOf
         * lookups by name, and reordering changes ordinal() and compareTo results.
         */
        READY,
        RUNNING,
        FAILED,
        SUCCEEDED,
        INITIALIZED,
        DELETED
    }
    
    /**
     * Returns the current state of the operation.
     */
    public State getState();

    /**
     * Returns the state property of the operation.
     */
    public ReadOnlyObjectProperty<State> stateProperty();
    
    /**
     * Returns the exception associated with the current {@link #getState()}, or null.
     */
    public Throwable getException();
    
    /**
     * Returns the property holding the exception associated with the current state.
     * Its value may be null.
     */
    ReadOnlyObjectProperty<Throwable> exceptionProperty();
    
    /**
     * Gets the identifier associated with this object.
     *
     * @return an identifier
     */
    public String getIdentifier();
        
    /**
     * Gets the location of this object.
     *
     * @return enum representing the location of this object.
     */
    public StorageWhere getStorageWhere();

    /**
     * Explicitly synchronizes this object.
     */
    public void sync();
}
