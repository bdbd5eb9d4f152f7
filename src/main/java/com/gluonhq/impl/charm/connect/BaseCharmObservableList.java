/*
 * An observable list that keeps its elements in a LinkedList and carries a state, an exception, an
 * identifier and a storage location alongside them. ModifiableObservableListBase builds the change
 * notifications and calls get, size and the doAdd, doSet and doRemove hooks, which only forward to
 * the backing list. The state starts at READY and the exception at null until the public setters
 * change them. sync does nothing, so the list holds only what callers put into it.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.StorageWhere;

import java.util.LinkedList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ModifiableObservableListBase;

public class BaseCharmObservableList<E> extends ModifiableObservableListBase<E> implements CharmObservableList<E> {

    /**
     * Because this is a LinkedList, get(index) walks the nodes, so indexed access takes time that
     * grows with the index.
     */
    private final List<E> backing;
    private final ObjectProperty<CharmObservable.State> state;
    private final ObjectProperty<Throwable> exception;
    private final String identifier;
    private final StorageWhere storageWhere;

    public BaseCharmObservableList(final String identifier, final StorageWhere storageWhere) {
        backing = new LinkedList<>();
        // The property names its bean as this list and its name as state, which listeners can read
        // from the property.
        state = new SimpleObjectProperty<>(this, "state", State.READY);
        exception = new SimpleObjectProperty<>(this, "exception");

        this.identifier = identifier;
        this.storageWhere = storageWhere;
    }

    /**
     * Hands the runnable to Platform.runLater, so it runs later on the JavaFX application thread
     * and not before this method returns.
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

    @Override
    public E get(final int index) {
        return backing.get(index);
    }

    @Override
    public int size() {
        return backing.size();
    }

    /**
     * Only the storage change happens in these hooks; the base class fires the list change events
     * around them.
     */
    @Override
    protected void doAdd(final int index, final E element) {
        backing.add(index, element);
    }

    @Override
    protected E doSet(final int index, final E element) {
        return backing.set(index, element);
    }

    @Override
    protected E doRemove(final int index) {
        return backing.remove(index);
    }

}
