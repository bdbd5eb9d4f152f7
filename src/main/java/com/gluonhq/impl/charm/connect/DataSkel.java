/*
 * Per-object sync record holding a uid, the object, a payload string, addition, update and removal
 * flags, and an operation. track snapshots each observable field's current value into the proxy
 * map and attaches one change listener per field key, built by a subclass and cached by key.
 * untrack clears the snapshot and detaches the cached listeners. Equality and hashing use only the
 * exact class and the uid, so two skels with the same uid are equal whatever objects they hold.
 */
package com.gluonhq.impl.charm.connect;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public abstract class DataSkel<T, C extends CharmObservableImpl<T>> {
    
    public enum Operation {
        ADD, REMOVE        
    }
    
    /**
     * The only field that equals and hashCode look at.
     */
    private String uid;
    
    private boolean remoteSynced;
    private boolean localSynced;
    
    private C charmObservable;

    /**
     * Maps field key to value, first filled by track with each field's current value and changed
     * through setProxyValue.
     */
    protected Map<String, Object> proxy = new HashMap<>();
    
    private T object;    
    private String payload;

    private boolean markedForAddition = false;
    private boolean markedForUpdate = false;
    private boolean markedForRemoval = false;
    
    /**
     * Created lazily; caching per key lets untrack remove the exact listener instance that track
     * added.
     */
    private Map<String,ChangeListener> registeredChangeListeners;
    private Operation operation;

    public DataSkel() {
    }
    
    public DataSkel(C charmObservable) {
        this.charmObservable = charmObservable;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }
    
    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean isMarkedForAddition() {
        return markedForAddition;
    }

    public void setMarkedForAddition(boolean markedForAddition) {
        this.markedForAddition = markedForAddition;
    }

    public boolean isMarkedForUpdate() {
        return markedForUpdate;
    }

    public void setMarkedForUpdate(boolean markedForUpdate) {
        this.markedForUpdate = markedForUpdate;
    }

    public boolean isMarkedForRemoval() {
        return markedForRemoval;
    }

    public void setMarkedForRemoval(boolean markedForRemoval) {
        this.markedForRemoval = markedForRemoval;
    }

    public void setProxyValue(String key, Object value) {
        proxy.put(key, value);
    }

    public void track() {
        proxy.clear();
        // track needs a non-null charmObservable with metadata; the no-argument constructor leaves
        // charmObservable null.
        Map<String, ObservableValue> observableFields = charmObservable.getMetadata().getObservables(object);
        for (Map.Entry<String, ObservableValue> entry : observableFields.entrySet()) {
            proxy.put(entry.getKey(), entry.getValue().getValue());
            entry.getValue().addListener(getChangeListener(entry.getKey(), charmObservable));
        }
    }
    
    /**
     * untrack must run while object is still the tracked one, since the observables are looked up
     * from object and only keys with a cached listener are detached.
     */
    public void untrack() {
        proxy.clear();
        Map<String, ObservableValue> observableFields = charmObservable.getMetadata().getObservables(object);
        for (Map.Entry<String, ObservableValue> entry : observableFields.entrySet()) {
            ChangeListener changeListener = removeChangeListener(entry.getKey());
            if (changeListener != null) {
                entry.getValue().removeListener(changeListener);
            }
        }
    }

    /**
     * Subclasses build the listener that reacts to a change of the field named by key on the given
     * observable.
     */
    public abstract ChangeListener createChangeListener(String key, C observable);

    private ChangeListener getChangeListener(String key, C charmObservable) {
        if (registeredChangeListeners == null) {
            registeredChangeListeners = new HashMap<>();
        }
        // A listener is created once per key, and later calls for the same key return that same
        // instance.
        if (!registeredChangeListeners.containsKey(key)) {
            registeredChangeListeners.put(key, createChangeListener(key, charmObservable));
        }
        return registeredChangeListeners.get(key);
    }
    
    /**
     * Returns null when nothing was ever registered, and untrack then skips that field.
     */
    private ChangeListener removeChangeListener(String key) {
        if (registeredChangeListeners != null) {
            return registeredChangeListeners.remove(key);
        }
        return null;
    }

    @Override
    public String toString() {
        return super.toString() + " with uid = " + uid + " and object = " + object;
    }

    @Override
    public int hashCode() {
        // With a null uid, Objects.hashCode gives 0, so the hash is 31 * 7 + 0 = 217.
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.uid);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class comparison means a ListDataSkel and an ObjectDataSkel with the same uid are
        // never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DataSkel other = (DataSkel) obj;
        if (!Objects.equals(this.uid, other.uid)) {
            return false;
        }
        return true;
    }

}
