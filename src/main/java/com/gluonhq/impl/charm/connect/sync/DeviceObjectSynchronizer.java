/*
 * Persists observable objects to a DeviceStorage. Store, update, retrieve and delete each run the
 * storage call on a new daemon thread, named after the object's identifier, and post the resulting
 * state change back through the object's runLater. Success sets SUCCEEDED, or DELETED for a
 * delete, and clears the exception; failure logs a warning and sets FAILED with the caught
 * exception. If the constructor was given a null storage, each operation logs and queues FAILED
 * with a RuntimeException without touching storage. storeField instead runs on the caller's thread
 * and reports only IOException failures.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;
import com.gluonhq.impl.charm.connect.DeviceStorage;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class DeviceObjectSynchronizer<T> implements ObjectSynchronizer<T> {

    private static final Logger LOG = Logger.getLogger(DeviceObjectSynchronizer.class.getName());

    /**
     * May be null. Every method checks it first and turns a null into a FAILED state rather than
     * an exception thrown at the caller.
     */
    private final DeviceStorage deviceStorage;

    public DeviceObjectSynchronizer(DeviceStorage deviceStorage) {
        this.deviceStorage = deviceStorage;
    }

    @Override
    public void storeObject(CharmObservableObjectImpl<T> object) {

        if (deviceStorage != null) {
            // The storage call happens off the calling thread, so the method returns at once and
            // callers learn the outcome only through the object's state and exception.
            Thread thread = new Thread(() -> {
                try {
                    deviceStorage.storeObject(object.getIdentifier(), object.get(), object.getMetadata());

                    // State and exception are set inside runLater, not directly from the worker
                    // thread, so they are applied wherever the object's runLater runs its work.
                    object.runLater(() -> {
                        object.setState(CharmObservable.State.SUCCEEDED);
                        object.setException(null);
                    });
                } catch (Exception e) {
                    // Catching Exception covers runtime failures from the storage as well as
                    // checked ones, so a failed call always ends in FAILED rather than ending the
                    // thread silently.
                    LOG.log(Level.WARNING, "Failed to store object.", e);
                    object.runLater(() -> {
                        object.setState(CharmObservable.State.FAILED);
                        object.setException(e);
                    });
                }
            }, "DeviceSynchronizer.storeObject." + object.getIdentifier());
            // A daemon thread does not keep the JVM alive, so a pending write can be cut off if
            // the application exits first.
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to store object on device, but local device storage was not correctly initialized.");
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(new RuntimeException("Trying to store object on device, but local device storage was not correctly initialized."));
            });
        }

    }

    @Override
    public void updateObject(CharmObservableObjectImpl<T> object) {

        if (deviceStorage != null) {
            Thread thread = new Thread(() -> {
                try {
                    // Update goes through the same storeObject call as store and differs only in
                    // its log text, failure message and thread name.
                    deviceStorage.storeObject(object.getIdentifier(), object.get(), object.getMetadata());

                    object.runLater(() -> {
                        object.setState(CharmObservable.State.SUCCEEDED);
                        object.setException(null);
                    });
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to update object.", e);
                    object.runLater(() -> {
                        object.setState(CharmObservable.State.FAILED);
                        object.setException(e);
                    });
                }
            }, "DeviceSynchronizer.updateObject." + object.getIdentifier());
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to update object on device, but local device storage was not correctly initialized.");
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(new RuntimeException("Trying to update object on device, but local device storage was not correctly initialized."));
            });
        }

    }

    @Override
    public void retrieveObject(CharmObservableObjectImpl<T> object) {

        if (deviceStorage != null) {
            Thread thread = new Thread(() -> {
                try {
                    // The storage reads with the object's metadata, which it is given together
                    // with the identifier, so the metadata must already match the stored form.
                    T target = deviceStorage.retrieveObject(object.getIdentifier(), object.getMetadata());

                    // Setting the value and INITIALIZED is queued separately from the SUCCEEDED
                    // step below, so listeners can see the new value under INITIALIZED before
                    // SUCCEEDED arrives.
                    object.runLater(() -> {
                        object.set(target);
                        object.setState(CharmObservable.State.INITIALIZED);
                    });

                    object.runLater(() -> {
                        object.setState(CharmObservable.State.SUCCEEDED);
                        object.setException(null);
                    });
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to retrieve object.", e);
                    object.runLater(() -> {
                        object.setState(CharmObservable.State.FAILED);
                        object.setException(e);
                    });
                }
            }, "DeviceSynchronizer.retrieveObject." + object.getIdentifier());
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to retrieve object from device, but local device storage was not correctly initialized.");
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(new RuntimeException("Trying to retrieve object from device, but local device storage was not correctly initialized."));
            });
        }

    }

    @Override
    public void deleteObject(CharmObservableObjectImpl<T> object) {

        if (deviceStorage != null) {
            Thread thread = new Thread(() -> {
                try {
                    deviceStorage.deleteObject(object.getIdentifier());

                    object.runLater(() -> {
                        // The local value is cleared before the state becomes DELETED, so a
                        // listener reacting to DELETED already sees null.
                        object.set(null);
                        object.setState(CharmObservable.State.DELETED);
                        object.setException(null);
                    });
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to delete object.", e);
                    object.runLater(() -> {
                        object.setState(CharmObservable.State.FAILED);
                        object.setException(e);
                    });
                }
            }, "DeviceSynchronizer.deleteObject." + object.getIdentifier());
            thread.setDaemon(true);
            thread.start();
        } else {
            LOG.log(Level.WARNING, "Trying to delete object from device, but local device storage was not correctly initialized.");
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(new RuntimeException("Trying to delete object from device, but local device storage was not correctly initialized."));
            });
        }

    }

    @Override
    public void storeField(CharmObservableObjectImpl<T> object, String fieldName) {
        // Unlike the other operations, this check and everything after it run synchronously on the
        // caller's thread.
        if (deviceStorage == null) {
            LOG.log(Level.WARNING, "Trying to store field on device, but local device storage was not correctly initialized.");
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(new RuntimeException("Trying to store field on device, but local device storage was not correctly initialized."));
            });
            return;
        }
        // The metadata writes only the named field into a fresh builder. For example, with
        // fieldName "title", the built object holds a "title" entry, and its JSON value alone is
        // passed to the storage.
        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
        object.getMetadata().addToJson(jsonObjectBuilder, fieldName, object.get());
        JsonObject jsonObject = jsonObjectBuilder.build();
        try {
            // On success no state or exception is changed, so a previous FAILED state or exception
            // stays in place.
            deviceStorage.storeField(object.getIdentifier(), fieldName, jsonObject.get(fieldName));
        } catch (IOException e) {
            e.printStackTrace();
            object.runLater(() -> {
                object.setState(CharmObservable.State.FAILED);
                object.setException(e);
            });
        }
    }

}
