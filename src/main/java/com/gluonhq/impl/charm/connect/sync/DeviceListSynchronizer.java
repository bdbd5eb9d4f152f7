/*
 * Keeps a list in local DeviceStorage and reports each outcome back through the list's own
 * runLater. storeList and retrieveList each start a named daemon thread that does the storage
 * call, then queue the final state and exception on the list. storeField instead runs on the
 * caller's thread: it turns one field into JSON using the list's metadata and stores that value
 * under the object identifier. When storage is null, the list operations mark the list FAILED
 * without starting a thread.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;
import com.gluonhq.impl.charm.connect.DeviceStorage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class DeviceListSynchronizer<E> implements ListSynchronizer<E> {
    private static final Logger LOG = Logger.getLogger(DeviceListSynchronizer.class.getName());
    /**
     * May be null when the owner could not initialize device storage; every method checks this
     * before use.
     */
    private final DeviceStorage deviceStorage;

    public DeviceListSynchronizer(DeviceStorage deviceStorage) {
        this.deviceStorage = deviceStorage;
    }

    @Override
    public void storeList(CharmObservableListImpl<E> list) {
        if (deviceStorage != null) {
            // As a daemon thread it does not keep the JVM running, and the caller returns before
            // the storage work finishes.
            Thread thread = new Thread(() -> {
                try {
                    deviceStorage.storeList(list);
                    list.runLater(() -> {
                        list.setState(CharmObservable.State.SUCCEEDED);
                        // Clearing the exception removes any error left by an earlier failed
                        // attempt.
                        list.setException(null);
                    });
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to store list " + list.getIdentifier(), e);
                    list.runLater(() -> {
                        list.setState(CharmObservable.State.FAILED);
                        list.setException(e);
                    });
                }
            }, "DeviceSynchronizer.storeList." + list.getIdentifier());
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to synchronize object on device, but local device storage was not correctly initialized.");
            // No thread is started here; the failure is reported right away with a
            // RuntimeException carrying the same message as the log.
            list.runLater(() -> {
                list.setState(CharmObservable.State.FAILED);
                list.setException(new RuntimeException("Trying to synchronize object on device, but local device storage was not correctly initialized."));
            });
        }
    }

    @Override
    public void retrieveList(CharmObservableListImpl<E> list) {
        if (deviceStorage != null) {
            Thread thread = new Thread(() -> {
                try {
                    deviceStorage.retrieveList(list);
                    // Two separate posts are queued, INITIALIZED then SUCCEEDED, so both state
                    // transitions are set one after the other.
                    list.runLater(() -> list.setState(CharmObservable.State.INITIALIZED));
                    list.runLater(() -> {
                        list.setState(CharmObservable.State.SUCCEEDED);
                        list.setException(null);
                    });
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to retrieve list.", e);
                    list.runLater(() -> {
                        list.setState(CharmObservable.State.FAILED);
                        list.setException(e);
                    });
                }
            }, "DeviceSynchronizer.retrieveList." + list.getIdentifier());
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to retrieve list on device, but local device storage was not correctly initialized.");
            list.runLater(() -> {
                list.setState(CharmObservable.State.FAILED);
                list.setException(new RuntimeException("Trying to retrieve list on device, but local device storage was not correctly initialized."));
            });
        }
    }

    @Override
    public void storeField(CharmObservableListImpl<E> list, String objectIdentifier, E object, String fieldName) {
        if (deviceStorage != null) {
            JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
            // The metadata writes the field's value under the key fieldName; for fieldName "title"
            // the stored value is jsonObject.get("title"), the JSON form of that field.
            list.getMetadata().addToJson(jsonObjectBuilder, fieldName, object);
            JsonObject jsonObject = jsonObjectBuilder.build();

            try {
                // This storage call blocks the caller's thread, unlike storeList and retrieveList.
                deviceStorage.storeField(objectIdentifier, fieldName, jsonObject.get(fieldName));
            } catch (IOException e) {
                e.printStackTrace();
                list.runLater(() -> {
                    list.setState(CharmObservable.State.FAILED);
                    list.setException(e);
                });
            }
        } else {
            // This branch only logs; the list's state and exception stay as they were.
            LOG.log(Level.WARNING, "Trying to synchronize field on device, but local device storage was not correctly initialized.");
        }
    }
}
