/*
 * A single observable value that also carries a state, an exception, an identifier and a storage
 * location. The value itself is the SimpleObjectProperty this class extends, so get, set and value
 * listeners come from JavaFX. The state starts at READY and the exception at null until setState
 * and setException change them, and sync does nothing.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageWhere;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BaseCharmObservableObject<T> extends SimpleObjectProperty<T> implements CharmObservableObject<T> {

    private final ObjectProperty<CharmObservable.State> state;
    private final ObjectProperty<Throwable> exception;
    private final String identifier;
    private final StorageWhere storageWhere;

    public BaseCharmObservableObject(final String identifier, final StorageWhere storageWhere) {
        // State and exception are separate properties with this object as their bean, so listening
        // to them is independent of listening to the value.
        state = new SimpleObjectProperty<>(this, "state", State.READY);
        exception = new SimpleObjectProperty<>(this, "exception");

        this.identifier = identifier;
        this.storageWhere = storageWhere;
    }

    /**
     * Defers the runnable to the JavaFX application thread through Platform.runLater.
     */
    public void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }

    @Override
    public State getState() {
        return state.get();
    }

    @Override
    public ReadOnlyObjectProperty<State> stateProperty() {
        return state;
    }

    public void setState(final State state) {
        this.state.set(state);
    }

    @Override
    public Throwable getException() {
        return exception.get();
    }

    @Override
    public ReadOnlyObjectProperty<Throwable> exceptionProperty() {
        return exception;
    }

    public void setException(final Throwable throwable) {
        this.exception.set(throwable);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public StorageWhere getStorageWhere() {
        return storageWhere;
    }

    @Override
    public void sync() {
        // do nothing
    }

}
