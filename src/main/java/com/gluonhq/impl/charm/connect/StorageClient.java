/*
 * Routes each list or object request to a synchronizer chosen by where the observable keeps its
 * data: a DeviceStorage-backed one for DEVICE, a Gluon Cloud one for GLUONCLOUD. Each call first
 * queues a RUNNING state through the observable's runLater, builds a fresh synchronizer, hands it
 * the observable and, except for delete, attaches that synchronizer to the observable afterwards.
 * The device storage and SSE processor are created once in the constructor and shared by every
 * synchronizer this client builds.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.impl.charm.connect.sync.DeviceListSynchronizer;
import com.gluonhq.impl.charm.connect.sync.DeviceObjectSynchronizer;
import com.gluonhq.impl.charm.connect.sync.GluonCloudListSynchronizer;
import com.gluonhq.impl.charm.connect.sync.GluonCloudObjectSynchronizer;
import com.gluonhq.impl.charm.connect.sync.ListSynchronizer;
import com.gluonhq.impl.charm.connect.sync.ObjectSynchronizer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class acts as the controller for the various synchronization processes, including local and remote
 * synchronization processes.
 */
public class StorageClient extends BaseRestClient {

    private static final Logger LOGGER = Logger.getLogger(StorageClient.class.getName());

    /**
     * Stays null when DeviceStorage construction throws IOException, since the constructor only
     * logs it; device synchronizers receive the null as is and report FAILED themselves.
     */
    private DeviceStorage deviceStorage = null;
    /**
     * Only created when the client has credentials, so cloud synchronizers are handed null
     * otherwise.
     */
    private IncomingSseProcessor incomingSseProcessor = null;

    public StorageClient(GluonClient gluonClient) {
        super(gluonClient);

        try {
            deviceStorage = new DeviceStorage();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while initializing local device storage.", e);
        }
        if (gluonClient.getCredentials() != null) {
            incomingSseProcessor = new IncomingSseProcessor(gluonClient);
        }
    }

    public <E> void retrieveList(CharmObservableListImpl<E> observable) {
        // The RUNNING state is queued through runLater rather than set directly on the calling
        // thread.
        observable.runLater(() -> observable.setState(CharmObservable.State.RUNNING));

        ListSynchronizer<E> synchronizer = null;

        // A new synchronizer is built on every call; none is cached or reused between requests.
        switch (observable.getStorageWhere()) {
            case DEVICE: {
                synchronizer = new DeviceListSynchronizer<>(deviceStorage);
                break;
            }
            case GLUONCLOUD: {
                synchronizer = new GluonCloudListSynchronizer<>(gluonClient, incomingSseProcessor);
                break;
            }
            default: {
                break;
            }
        }

        synchronizer.retrieveList(observable);

        // Attached only after retrieval has been handed to the synchronizer, so the observable
        // keeps a reference to the instance doing its work.
        observable.setSynchronizer(synchronizer);
    }

    public <T> void retrieveObject(CharmObservableObjectImpl<T> observable) {
        assert (observable != null);
        observable.runLater(() -> observable.setState(CharmObservable.State.RUNNING));

        ObjectSynchronizer<T> synchronizer = null;

        switch (observable.getStorageWhere()) {
            case DEVICE: {
                synchronizer = new DeviceObjectSynchronizer<>(deviceStorage);
                break;
            }
            case GLUONCLOUD: {
                synchronizer = new GluonCloudObjectSynchronizer<>(gluonClient, incomingSseProcessor);
                break;
            }
            default: {
                break;
            }
        }

        synchronizer.retrieveObject(observable);

        observable.setSynchronizer(synchronizer);
    }

    public <T> void storeObject(CharmObservableObjectImpl<T> observable, T target) {
        assert observable != null;
        observable.runLater(() -> observable.setState(CharmObservable.State.RUNNING));

        ObjectSynchronizer<T> synchronizer = null;

        switch (observable.getStorageWhere()) {
            case DEVICE: {
                synchronizer = new DeviceObjectSynchronizer<>(deviceStorage);
                break;
            }
            case GLUONCLOUD: {
                synchronizer = new GluonCloudObjectSynchronizer<>(gluonClient, incomingSseProcessor);
                break;
            }
            default: {
                break;
            }
        }

        // The target is placed on the observable first because storeObject receives only the
        // observable and reads the value from it.
        observable.set(target);
        synchronizer.storeObject(observable);

        observable.setSynchronizer(synchronizer);
    }

    public <T> void deleteObject(CharmObservableObjectImpl<T> observable) {
        assert observable != null;
        observable.runLater(() -> observable.setState(CharmObservable.State.RUNNING));

        ObjectSynchronizer<T> synchronizer = null;

        switch (observable.getStorageWhere()) {
            case DEVICE: {
                synchronizer = new DeviceObjectSynchronizer<>(deviceStorage);
                break;
            }
            case GLUONCLOUD: {
                synchronizer = new GluonCloudObjectSynchronizer<>(gluonClient, incomingSseProcessor);
                break;
            }
            default: {
                break;
            }
        }

        // Unlike the other operations, the synchronizer is not attached to the observable after a
        // delete.
        synchronizer.deleteObject(observable);
    }

}
