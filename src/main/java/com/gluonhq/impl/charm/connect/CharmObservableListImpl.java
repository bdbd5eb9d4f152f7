/*
 * An observable list that pairs each element with a ListDataSkel carrying a random UUID, kept in
 * two maps: one keyed by element and one keyed by uid. A listener installed in the constructor
 * catches local adds and removes. It creates skels marked for addition or marks existing ones for
 * removal, and with list write-through it asks the synchronizer to store the list at once.
 * Elements coming from the synchronizer enter through addLocalDataSkel and removeLocalDataSkel
 * instead. With object write-through each skel tracks its element's observable fields. sync needs
 * the synchronizer to have been set.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.StorageWhere;
import com.gluonhq.charm.connect.service.SyncFlag;
import com.gluonhq.impl.charm.connect.sync.ListSynchronizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ListChangeListener;

public class CharmObservableListImpl<E> extends BaseCharmObservableList<E> implements CharmObservableList<E>, CharmObservableImpl<E> {
    
    private static final Logger LOG = Logger.getLogger(CharmObservableListImpl.class.getName());
    
    /**
     * Keyed by the element itself, so E's equals and hashCode decide what counts as a duplicate;
     * LinkedHashMap keeps insertion order for getLocalDataSkels.
     */
    private Map<E, ListDataSkel<E>> localDataSkels = new LinkedHashMap<>();
    /**
     * Holds the same skels indexed by uid for getDataSkelByUid.
     */
    private Map<String, ListDataSkel<E>> localDataSkelsByUid = new LinkedHashMap<>();
        
    private final CharmConnectMetadata<E> metadata;
    
    private final boolean objectReadThrough;
    private final boolean listReadThrough;
    private final boolean objectWriteThrough;
    private final boolean listWriteThrough;
    
    private ListSynchronizer<E> synchronizer;

    public CharmObservableListImpl(String identifier, Class<E> objectClass, StorageWhere storageWhere, SyncFlag... syncFlags) {
        super(identifier, storageWhere);
        
        metadata = SerializationUtils.getOrCreateObjectMetadata(objectClass);
        // A null varargs array leaves all four flags false.
        objectReadThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.OBJECT_READ_THROUGH);
        listReadThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.LIST_READ_THROUGH);
        objectWriteThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.OBJECT_WRITE_THROUGH);
        listWriteThrough = syncFlags != null && Arrays.asList(syncFlags).contains(SyncFlag.LIST_WRITE_THROUGH);
        
        // Adding a listener and snooping for changes
        addListener((ListChangeListener.Change<? extends E> change) -> {
            // One change may hold several steps, each with added and removed elements; within a
            // step, additions are handled before removals.
            while (change.next()) {
                for (E element : change.getAddedSubList()) {
                    addElement(element);
                }
                for (E element : change.getRemoved()) {
                    removeElement(element);
                }
            }
        });
    }

    @Override
    public CharmConnectMetadata<E> getMetadata() {
        return metadata;
    }

    public boolean isObjectReadThrough() {
        return objectReadThrough;
    }

    public boolean isListReadThrough() {
        return listReadThrough;
    }

    public boolean isObjectWriteThrough() {
        return objectWriteThrough;
    }

    public boolean isListWriteThrough() {
        return listWriteThrough;
    }

    @Override
    public void sync() {
        // Every skel is flagged, not only changed ones, so the whole list is stored as updated.
        for (DataSkel dataSkel : localDataSkels.values()) {
            dataSkel.setMarkedForUpdate(true);
        }
        // The state change is queued through runLater, while storeList runs at once on the calling
        // thread.
        runLater(() -> setState(CharmObservable.State.RUNNING));
        synchronizer.storeList(this);
    }

    public ListSynchronizer<E> getSynchronizer() {
        return synchronizer;
    }

    public void setSynchronizer(ListSynchronizer<E> synchronizer) {
        this.synchronizer = synchronizer;
    }

    public Collection<ListDataSkel<E>> getLocalDataSkels() {
        return localDataSkels.values();
    }
    
    public DataSkel<E,CharmObservableListImpl<E>> getDataSkelByUid(String uid) {
        return localDataSkelsByUid.get(uid);
    }
    
    public void addLocalDataSkel(ListDataSkel<E> dataSkel) {
        LOG.log(Level.FINE, "Adding DataSkel from Remote {0}.", dataSkel);
        // The maps are filled before super.add, so when the listener sees the add, addElement
        // finds the element already keyed and neither creates a second skel nor marks it for
        // addition.
        localDataSkels.put(dataSkel.getObject(), dataSkel);
        localDataSkelsByUid.put(dataSkel.getUid(), dataSkel);
        super.add(dataSkel.getObject());
        if (isObjectWriteThrough()) {
            dataSkel.track();
        }
        
    }

    public void removeLocalDataSkel(ListDataSkel<E> dataSkel) {
        final Iterator<Map.Entry<E, ListDataSkel<E>>> localDataSkelIter = localDataSkels.entrySet().iterator();
        while (localDataSkelIter.hasNext()) {
            DataSkel<E,CharmObservableListImpl<E>> localDataSkel = localDataSkelIter.next().getValue();
            // Matching uses DataSkel.equals, that is class and uid, so the argument may be a
            // different instance than the stored one.
            if (localDataSkel.equals(dataSkel)) {
                localDataSkelIter.remove();
                localDataSkelsByUid.remove(localDataSkel.getUid());
                // The entry is already gone from localDataSkels when super.remove fires the
                // listener, so removeElement finds no skel and only logs.
                super.remove(localDataSkel.getObject());
                if (isObjectWriteThrough()) {
                    localDataSkel.untrack();
                }
            }
        }
    }

    private void addElement(E element) {
        // An element equal to one already present gets no new skel; it is still added to the list
        // itself.
        if (!localDataSkels.containsKey(element)) {
            ListDataSkel<E> dataSkel = new ListDataSkel<>(this);
            dataSkel.setUid(UUID.randomUUID().toString());
            dataSkel.setObject(element);
            LOG.log(Level.FINE, "Adding DataSkel from Local {0}.", dataSkel);
            localDataSkels.put(element, dataSkel);
            localDataSkelsByUid.put(dataSkel.getUid(), dataSkel);
            if (isObjectWriteThrough()) {
                dataSkel.track();
            }
            // Without a synchronizer the skel is not marked for addition, so elements added before
            // setSynchronizer carry no addition flag.
            if (synchronizer != null) {
                dataSkel.setMarkedForAddition(true);
                if (isListWriteThrough()) {
                    synchronizer.storeList(this);
                }
            } 
        }
        else {
            LOG.log(Level.FINE, "LocalList already contains element {0}, don't add it.", element);
        }
    }

    private void removeElement(E element) {
        DataSkel<E,CharmObservableListImpl<E>> dataSkel = localDataSkels.get(element);
        if (dataSkel != null) {
            // The skel stays in localDataSkels, and so in getLocalDataSkels, flagged for removal;
            // only the uid index drops it.
            dataSkel.setMarkedForRemoval(true);
            localDataSkelsByUid.remove(dataSkel.getUid());
            if (isObjectWriteThrough()) {
                dataSkel.untrack();
            }
            if (isListWriteThrough() && synchronizer != null) {
                synchronizer.storeList(this);
            }
        }
        else {
            LOG.log(Level.INFO, "Element {0} should be removed, but we can't find it on LocalList.", element);
        }
    }

}
