/*
 * A JavaFX object property that also carries an identifier, a storage location, a sync state and a
 * last exception, for one value kept in sync with storage. If OBJECT_READ_THROUGH or
 * OBJECT_WRITE_THROUGH is given, it keeps one ObjectDataSkel whose object follows the property
 * value. Under write-through, once a synchronizer is set, set untracks the old value's fields and
 * tracks the new one's. State changes go through Platform.runLater. sync needs the synchronizer to
 * have been set.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageWhere;
import com.gluonhq.charm.connect.service.SyncFlag;
import com.gluonhq.impl.charm.connect.sync.ObjectSynchronizer;

import java.util.Arrays;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CharmObservableObjectImpl<T> extends SimpleObjectProperty<T> implements CharmObservableObject<T>, CharmObservableImpl<T> {
    
    private static final Logger LOG = Logger.getLogger(CharmObservableObjectImpl.class.getName());
    
    /**
     * The state starts as READY and is changed through setState.
     */
    private final ObjectProperty<CharmObservable.State> state = new SimpleObjectProperty(this, "state", CharmObservable.State.READY);
    private final ObjectProperty<Throwable> exception = new SimpleObjectProperty(this, "exception");
    
    private final String identifier;
    private final CharmConnectMetadata<T> metadata;
    private final StorageWhere storageWhere;
    
    private final boolean readThrough;
    private final boolean writeThrough;
    
    private ObjectSynchronizer<T> synchronizer;
    private DataSkel<T, CharmObservableObjectImpl<T>> localDataSkel;

    public CharmObservableObjectImpl(String identifier, StorageWhere storageWhere, SyncFlag... syncFlags) {
        this(identifier, null, storageWhere, syncFlags);
    }
    
    public CharmObservableObjectImpl(String identifier, Class<T> objectClass, StorageWhere storageWhere, SyncFlag... syncFlags) {
        this.identifier = identifier;
        // The constructor without a class leaves metadata null.
        this.metadata = objectClass != null ? SerializationUtils.getOrCreateObjectMetadata(objectClass) : null;
        this.storageWhere = storageWhere;
        readThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.OBJECT_READ_THROUGH);
        writeThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.OBJECT_WRITE_THROUGH);
        // Without either flag localDataSkel stays null, and set then skips the skel entirely.
        if (readThrough || writeThrough) {
            localDataSkel = new ObjectDataSkel<>(this);
        }
    }

    /**
     * Queues the runnable on the JavaFX application thread, so state listeners run there even when
     * sync is called from another thread.
     */
    public void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }

    @Override
    public CharmObservable.State getState() {
        return state.get();
    }

    @Override
    public ReadOnlyObjectProperty<CharmObservable.State> stateProperty() {
        return state;
    }

    public void setState(CharmObservable.State state) {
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
    
    public void setException(Throwable exception) {
        this.exception.set(exception);
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public CharmConnectMetadata<T> getMetadata() {
        return metadata;
    }

    @Override
    public StorageWhere getStorageWhere() {
        return storageWhere;
    }

    public boolean isReadThrough() {
        return readThrough;
    }

    public boolean isWriteThrough() {
        return writeThrough;
    }

    @Override
    public void sync() {
        // The RUNNING state is applied later on the FX thread, while updateObject is called at
        // once.
        runLater(() -> setState(CharmObservable.State.RUNNING));
        synchronizer.updateObject(this);
    }

    @Override
    public void set(T newValue) {
        // Untracking happens before setObject because untrack looks up observables on the skel's
        // current object; once replaced, the old value's listeners could not be found.
        if (isWriteThrough() && synchronizer != null) {
            T previousValue = get();
            if (previousValue != null) {
                localDataSkel.untrack();
            } 
        }
        super.set(newValue);
        if (localDataSkel != null) {
            // The skel's object follows the value whenever a skel exists, including read-through
            // only.
            localDataSkel.setObject(newValue);
        }
        // A null value is not tracked because it has no fields to observe.
        if (isWriteThrough() && synchronizer != null && newValue != null) {
            localDataSkel.track();
        } 
    }

    public ObjectSynchronizer<T> getSynchronizer() {
        return synchronizer;
    }

    public void setSynchronizer(ObjectSynchronizer<T> synchronizer) {
        this.synchronizer = synchronizer;
        // A value set before the synchronizer existed was not tracked by set, so tracking starts
        // here.
        if (isWriteThrough() && get() != null) {
            localDataSkel.track();
        } 
    }

    public DataSkel<T, CharmObservableObjectImpl<T>> getLocalDataSkel() {
        return localDataSkel;
    }

}
