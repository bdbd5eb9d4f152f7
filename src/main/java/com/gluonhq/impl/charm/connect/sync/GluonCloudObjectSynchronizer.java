/*
 * Sends each ObjectSynchronizer operation on a CharmObservableObjectImpl to the Gluon Cloud as a
 * form-encoded POST under the "client" path, then copies the outcome back onto that object. Each
 * method builds a RestSource and reads the response through an ObjectDataProxyJsonReader via a
 * DataProvider. On the JavaFX thread it attaches a listener to the state of the returned
 * observable. When that state becomes SUCCEEDED or FAILED, the listener queues updates of value,
 * exception and state through object.runLater. Storing and retrieving a read-through object also
 * registers it with the shared IncomingSseProcessor, and a successful delete unregisters it.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.BaseRestClient;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;
import com.gluonhq.impl.charm.connect.IncomingSseProcessor;
import com.gluonhq.impl.charm.connect.NetworkLogger;
import com.gluonhq.impl.charm.connect.ObjectDataProxy;
import com.gluonhq.impl.charm.connect.ObjectDataProxyJsonReader;
import com.gluonhq.impl.charm.connect.SerializationUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

/**
 * Default implementation of {@link ObjectSynchronizer} that delegates all
 * operations to the Gluon Cloud.
 */
public class GluonCloudObjectSynchronizer<T> extends BaseRestClient implements ObjectSynchronizer<T> {

    /**
     * One logger shared by all instances, used for fine-grained tracing, the info and warning
     * messages of retrieve and field sync, and the severe message for a 401 response.
     */
    private static final Logger LOG = NetworkLogger.getLogger();

    /**
     * Shared with other code: it supplies the SSE identifier sent with read-through requests and
     * keeps the identifier-to-object registry that deleteObject later clears.
     */
    private final IncomingSseProcessor incomingSseProcessor;

    public GluonCloudObjectSynchronizer(GluonClient gluonClient, IncomingSseProcessor incomingSseProcessor) {
        super(gluonClient);
        this.incomingSseProcessor = incomingSseProcessor;
    }

    @Override
    public void storeObject(final CharmObservableObjectImpl<T> object) {
        // The whole current value is serialized by the object's own metadata and sent as the
        // "target" form parameter next to the identifier.
        final String payload = SerializationUtils.serializeToString(object.getMetadata().serialize(object.get()));
        RestSourceBuilder restSourceBuilder = createBaseBuilder().path("client").path("storeObject")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", object.getIdentifier())
                .formParam("target", payload);

        // A read-through request carries the SSE identifier. The object is registered under its
        // identifier only after that identifier was obtained.
        if (object.isReadThrough()) {
            String sseIdentifier;
            try {
                sseIdentifier = incomingSseProcessor.getSseIdentifier();
                restSourceBuilder.formParam("sseIdentifier", sseIdentifier);
            } catch (IOException e) {
                // Without an SSE identifier the object is marked FAILED and the method returns
                // early, so no request is built and nothing is registered.
                object.runLater(() -> {
                    object.setException(e);
                    object.setState(CharmObservable.State.FAILED);
                });
                return;
            }
            // Registration happens before the request is built, so the object is already in the
            // registry whatever the request's outcome.
            incomingSseProcessor.registerObject(object.getIdentifier(), object);
        }

        final RestSource restSource = restSourceBuilder.build();
        final ObjectDataProxyJsonReader<T> reader = new ObjectDataProxyJsonReader<>(restSource, object.getMetadata());
        final DataProvider<ObjectDataProxy<T>> provider = new DataProvider<>();
        // The returned observable tracks reading the response. The caller's object is only changed
        // by the listener below, never directly here.
        final CharmObservableObject<ObjectDataProxy<T>> result = provider.readObject(reader);

        // The listener is added from the JavaFX thread, while the object's own updates are queued
        // separately through object.runLater.
        Platform.runLater(() ->
            result.stateProperty().addListener((obs, ov, nv) -> {
                // On success the value parsed from the response replaces the local value.
                if (CharmObservable.State.SUCCEEDED.equals(nv)) {
                    final ObjectDataProxy<T> dataProxy = result.get();
                    // Two separate runLater calls make the state pass through INITIALIZED with the
                    // new value before it reaches SUCCEEDED, so observers see two transitions per
                    // completed store.
                    object.runLater(() -> {
                        object.set(dataProxy.getObject());
                        object.setException(null);
                        object.setState(CharmObservable.State.INITIALIZED);
                    });
                    // then set the state to SUCCEEDED
                    object.runLater(() -> {
                        object.setException(null);
                        object.setState(CharmObservable.State.SUCCEEDED);
                    });
                } else if (CharmObservable.State.FAILED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(result.getException());
                        object.setState(CharmObservable.State.FAILED);
                    });
                    // Any failure sets the exception and FAILED. A 401 response code is also
                    // logged as a likely credentials problem, and other codes are not logged here.
                    if (restSource.getResponseCode() == 401) {
                        LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud server. Please verify that you " +
                                "provided the correct GluonCredentials when creating the GluonClient.");
                    }
                }
            })
        );
    }

    @Override
    public void updateObject(final CharmObservableObjectImpl<T> object) {
        // Sends the same full payload as storeObject, but never touches the SSE registry, and on
        // success the local value is left as it was.
        final String payload = SerializationUtils.serializeToString(object.getMetadata().serialize(object.get()));
        final RestSource restSource = createBaseBuilder().path("client").path("updateObject")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", object.getIdentifier())
                .formParam("target", payload)
                .build();
        final ObjectDataProxyJsonReader<T> reader = new ObjectDataProxyJsonReader<>(restSource, object.getMetadata());
        final DataProvider<ObjectDataProxy<T>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<T>> result = provider.readObject(reader);

        Platform.runLater(() ->
            result.stateProperty().addListener((obs, ov, nv) -> {
                // Success does not read result.get(); only the exception is cleared and the state
                // set.
                if (CharmObservable.State.SUCCEEDED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(null);
                        object.setState(CharmObservable.State.SUCCEEDED);
                    });
                } else if (CharmObservable.State.FAILED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(result.getException());
                        object.setState(CharmObservable.State.FAILED);
                    });
                    if (restSource.getResponseCode() == 401) {
                        LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud server. Please verify that you " +
                                "provided the correct GluonCredentials when creating the GluonClient.");
                    }
                }
            })
        );
    }

    @Override
    public void retrieveObject(final CharmObservableObjectImpl<T> object) {
        LOG.fine("We have to retrieve an object");

        final RestSourceBuilder restSourceBuilder = createBaseBuilder().path("client").path("retrieveObject")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", object.getIdentifier());

        // Same read-through handling as storeObject: fetch the SSE identifier, fail early if that
        // throws, otherwise register before sending.
        if (object.isReadThrough()) { // read through
            String sseIdentifier;
            try {
                sseIdentifier = incomingSseProcessor.getSseIdentifier();
                restSourceBuilder.formParam("sseIdentifier", sseIdentifier);
            } catch (IOException e) {
                object.runLater(() -> {
                    object.setException(e);
                    object.setState(CharmObservable.State.FAILED);
                });
                return;
            }
            incomingSseProcessor.registerObject(object.getIdentifier(), object);
        }

        final RestSource restSource = restSourceBuilder.build();
        final ObjectDataProxyJsonReader<T> reader = new ObjectDataProxyJsonReader<>(restSource, object.getMetadata());
        final DataProvider<ObjectDataProxy<T>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<T>> result = provider.readObject(reader);

        Platform.runLater(() ->
            result.stateProperty().addListener((obs, ov, nv) -> {
                LOG.fine("GluonCloudRetrieveObject changes status to " + ov + " to " + nv);
                if (CharmObservable.State.SUCCEEDED.equals(nv)) {
                    // Catches exceptions raised while taking the result or queueing the updates,
                    // turning them into a FAILED object with that exception.
                    try {
                        final ObjectDataProxy<T> dataProxy = result.get();
                        object.runLater(() -> {
                            // A null proxy means the identifier is not known to the cloud. The
                            // local value is kept and a warning logged, yet the object still goes
                            // through INITIALIZED to SUCCEEDED.
                            if (dataProxy == null) {
                                LOG.log(Level.WARNING, "Object with identifier {0} does not exist in Gluon Cloud.", object.getIdentifier());
                            } else {
                                object.set(dataProxy.getObject());
                                LOG.log(Level.INFO, "Object with identifier {0} retrieved from Gluon Cloud with payload {1}.", new Object[] {object.getIdentifier(), dataProxy.getObject()});
                            }
                            object.setState(CharmObservable.State.INITIALIZED);
                        });
                        // then leave object in SUCCEEDED state
                        object.runLater(() -> {
                            object.setException(null);
                            object.setState(CharmObservable.State.SUCCEEDED);
                        });
                    } catch (Exception ex) {
                        object.runLater(() -> {
                            object.setException(ex);
                            object.setState(CharmObservable.State.FAILED);
                        });
                    }
                } else if (CharmObservable.State.FAILED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(result.getException());
                        object.setState(CharmObservable.State.FAILED);
                    });
                    if (restSource.getResponseCode() == 401) {
                        LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud server. Please verify that you " +
                                "provided the correct GluonCredentials when creating the GluonClient.");
                    }
                }
            })
        );
    }

    @Override
    public void deleteObject(final CharmObservableObjectImpl<T> object) {
        // A delete sends only the identifier; no payload or SSE identifier is needed.
        final RestSourceBuilder restSourceBuilder = createBaseBuilder().path("client").path("deleteObject")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", object.getIdentifier());

        final RestSource restSource = restSourceBuilder.build();
        final ObjectDataProxyJsonReader<T> reader = new ObjectDataProxyJsonReader<>(restSource, object.getMetadata());
        final DataProvider<ObjectDataProxy<T>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<T>> result = provider.readObject(reader);

        Platform.runLater(() ->
            result.stateProperty().addListener((obs, ov, nv) -> {
                LOG.fine("GluonCloudDeleteObject changes status to " + ov + " to " + nv);
                if (CharmObservable.State.SUCCEEDED.equals(nv)) {
                    try {
                        // Unregistering happens only after the cloud confirms the delete. If it
                        // throws, the object becomes FAILED and keeps its value.
                        incomingSseProcessor.unregisterObject(object.getIdentifier());
                        object.runLater(() -> {
                            // The value is cleared and the state ends at DELETED, with no
                            // INITIALIZED or SUCCEEDED step.
                            object.set(null);
                            object.setException(null);
                            object.setState(CharmObservable.State.DELETED);
                        });
                    } catch (Exception ex) {
                        object.runLater(() -> {
                            object.setException(ex);
                            object.setState(CharmObservable.State.FAILED);
                        });
                    }
                } else if (CharmObservable.State.FAILED.equals(nv)) {
                    object.runLater(() -> {
                        // On a failed delete the object keeps its value and its registration with
                        // the SSE processor.
                        object.setException(result.getException());
                        object.setState(CharmObservable.State.FAILED);
                    });
                    if (restSource.getResponseCode() == 401) {
                        LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud server. Please verify that you " +
                                "provided the correct GluonCredentials when creating the GluonClient.");
                    }
                }
            })
        );
    }

    @Override
    public void storeField(final CharmObservableObjectImpl<T> object, final String fieldName) {
        // Only the named field, taken from the current value, is serialized by the metadata.
        final String payload = SerializationUtils.serializeToString(object.getMetadata().serializeField(fieldName, object.get()));
        // The field is addressed by a path-like identifier: object "notes" and field "title" give
        // "notes/title". The parent identifier is sent separately as "objectIdentifier".
        final String fieldIdentifier = object.getIdentifier() + "/" + fieldName;
        LOG.log(Level.INFO, "Synchronizing Field {0} with payload {1}.", new Object[] {fieldIdentifier, payload});
        // Field changes go to the cloud's updateField endpoint; no SSE identifier is added, since
        // only the parent object is registered.
        final RestSource restSource = createBaseBuilder().path("client").path("updateField")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", fieldIdentifier)
                .formParam("objectIdentifier", object.getIdentifier())
                .formParam("target", payload)
                .build();
        final ObjectDataProxyJsonReader<T> reader = new ObjectDataProxyJsonReader<>(restSource, object.getMetadata());
        final DataProvider<ObjectDataProxy<T>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<T>> result = provider.readObject(reader);

        Platform.runLater(() ->
            result.stateProperty().addListener((obs, ov, nv) -> {
                // On success only the exception and state change; the local value already holds
                // the field that was sent.
                if (CharmObservable.State.SUCCEEDED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(null);
                        object.setState(CharmObservable.State.SUCCEEDED);
                    });
                } else if (CharmObservable.State.FAILED.equals(nv)) {
                    object.runLater(() -> {
                        object.setException(result.getException());
                        object.setState(CharmObservable.State.FAILED);
                    });
                    if (restSource.getResponseCode() == 401) {
                        LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud server. Please verify that you " +
                                "provided the correct GluonCredentials when creating the GluonClient.");
                    }
                }
            })
        );
    }
}
