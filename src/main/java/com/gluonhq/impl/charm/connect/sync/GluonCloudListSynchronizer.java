/*
 * Keeps a local observable list in step with a REST backend, sending one POST per operation under
 * the "client" path of the base builder. storeList walks the list's local skeletons and, by their
 * marks, sends a removal, an addition or an update; retrieveList posts the list identifier and
 * copies the returned skeletons into the list. storeField sends a single serialized field of one
 * object. Each request is read through a DataProvider whose result state is watched by a listener
 * attached on the JavaFX thread. The IncomingSseProcessor is the shared state: lists and objects
 * are registered or unregistered there so that server-sent events reach the matching list.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.data.DataProvider;
import com.gluonhq.charm.connect.data.reader.VoidDataReader;
import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.data.source.RestSourceBuilder;
import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.BaseRestClient;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;
import com.gluonhq.impl.charm.connect.IncomingSseProcessor;
import com.gluonhq.impl.charm.connect.ListDataProxy;
import com.gluonhq.impl.charm.connect.ListDataProxyJsonReader;
import com.gluonhq.impl.charm.connect.ListDataSkel;
import com.gluonhq.impl.charm.connect.NetworkLogger;
import com.gluonhq.impl.charm.connect.ObjectDataProxy;
import com.gluonhq.impl.charm.connect.ObjectDataProxyJsonReader;
import com.gluonhq.impl.charm.connect.SerializationUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;

/**
 * Each public method only starts a request and returns. Outcomes arrive later through state
 * listeners, so nothing here blocks on the network.
 */
public class GluonCloudListSynchronizer<E> extends BaseRestClient implements ListSynchronizer<E> {

    private static final Logger LOG = NetworkLogger.getLogger();

    /**
     * Supplies the server-sent-event identifier sent on read-through retrieval, and holds the
     * registrations that route pushed changes to a list.
     */
    private final IncomingSseProcessor incomingSseProcessor;

    public GluonCloudListSynchronizer(GluonClient gluonClient, IncomingSseProcessor incomingSseProcessor) {
        super(gluonClient);
        this.incomingSseProcessor = incomingSseProcessor;
    }

    /**
     * Marks are checked in a fixed order: removal, then addition, then update. A skeleton marked
     * for both removal and addition is only removed. A mark is cleared once its request has been
     * started, not when the server confirms it. If serialization throws IllegalAccessException,
     * the mark stays set, so a later call to storeList sends that skeleton again.
     */
    @Override
    public void storeList(CharmObservableListImpl<E> list) {
        Iterator<ListDataSkel<E>> iterator = list.getLocalDataSkels().iterator();
        while (iterator.hasNext()) {
            ListDataSkel<E> skel = iterator.next();
            if (skel.isMarkedForRemoval()) {
                removeItemFromList(list, skel);
                if (list.isObjectReadThrough()) {
                    // Objects are registered with the processor only when object read-through is
                    // on, so unregistering is limited to the same case.
                    incomingSseProcessor.unregisterObjectFromList(skel.getUid());
                }
                // Removing through the iterator drops the skeleton while the loop is still walking
                // the same collection, which a direct removal from that collection could not do
                // safely.
                iterator.remove();
            } else if (skel.isMarkedForAddition()) {
                try {
                    // If this throws, the lines below are skipped. The mark stays set and the
                    // object is not registered for events.
                    addItemToList(list, skel);
                    skel.setMarkedForAddition(false);
                    if (list.isObjectReadThrough()) {
                        incomingSseProcessor.registerObject(skel.getUid(), list);
                    }
                } catch (IllegalAccessException e) {
                    LOG.log(Level.SEVERE, "Could not store object " + skel.getUid() + " in list " + list.getIdentifier(), e);
                }
            } else if (skel.isMarkedForUpdate()) {
                try {
                    updateItem(list, skel);
                    skel.setMarkedForUpdate(false);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.SEVERE, "Could not store object " + skel.getUid() + " in list " + list.getIdentifier(), e);
                }
            }
        }
    }

    /**
     * Completion is reported only through the list's exception and state, which are set on the
     * list's own queue via runLater.
     */
    @Override
    public void retrieveList(CharmObservableListImpl<E> list) {
        LOG.fine("We have to retrieve a list and ORT = " + list.isObjectReadThrough() + " and LRT = " + list.isListReadThrough());
        RestSourceBuilder restSourceBuilder = createBaseBuilder()
                .path("client")
                .path("retrieveList")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", list.getIdentifier());

        // Read-through parameters are sent only when at least one flag is on. Both flags are sent
        // as the strings "true" or "false", so for example list read-through alone sends
        // listReadThrough=true and objectReadThrough=false.
        if (list.isObjectReadThrough() || list.isListReadThrough()) {
            try {
                final String sseIdentifier = incomingSseProcessor.getSseIdentifier();
                restSourceBuilder
                        .formParam("sseIdentifier", sseIdentifier)
                        .formParam("listReadThrough", String.valueOf(list.isListReadThrough()))
                        .formParam("objectReadThrough", String.valueOf(list.isObjectReadThrough()));
            } catch (IOException e) {
                // Without an event identifier no request is sent. The list is moved to FAILED with
                // the IOException, and the list is not registered with the processor.
                list.runLater(() -> {
                    list.setException(e);
                    list.setState(State.FAILED);
                });
                return;
            }
            // The list is registered before the request is sent, and only after an event
            // identifier was obtained.
            if (list.isListReadThrough()) {
                incomingSseProcessor.registerList(list.getIdentifier(), list);
            }
        }
        RestSource restSource = restSourceBuilder.build();
        ListDataProxyJsonReader<E> reader = new ListDataProxyJsonReader<>(restSource, list);
        DataProvider<ListDataProxy<E>> provider = new DataProvider<>();
        // readObject returns at once with an observable result whose state changes later as the
        // response is read.
        final CharmObservableObject<ListDataProxy<E>> result = provider.readObject(reader);

        // The listener is attached on the JavaFX thread. Only SUCCEEDED and FAILED transitions are
        // acted on.
        Platform.runLater(() ->
                result.stateProperty().addListener((obs, ov, nv) -> {
                    if (nv.equals(State.SUCCEEDED)) {
                        ListDataProxy<E> listDataProxy = result.get();
                        // A null proxy still leads to the success states below, just with no
                        // skeletons added.
                        if (listDataProxy != null) {
                            ObservableList<ListDataSkel<E>> rawList = listDataProxy.getRawList();
                            for (ListDataSkel<E> skel : rawList) {
                                list.addLocalDataSkel(skel);
                                // Each retrieved object is registered by its uid, so events about
                                // single objects are routed to this list.
                                if (list.isObjectReadThrough()) {
                                    incomingSseProcessor.registerObject(skel.getUid(), list);
                                }
                            }
                        }
                        // Two separate runLater calls queue INITIALIZED first, then SUCCEEDED with
                        // the exception cleared, so observers see both states in that order.
                        list.runLater(() -> list.setState(State.INITIALIZED));
                        list.runLater(() -> {
                            list.setException(null);
                            list.setState(State.SUCCEEDED);
                        });
                    } else if (nv.equals(State.FAILED)) {
                        list.runLater(() -> {
                            list.setException(result.getException());
                            list.setState(State.FAILED);
                        });
                        // A 401 response is logged on top of the FAILED state set above, to point
                        // at the client credentials.
                        if (restSource.getResponseCode() == 401) {
                            LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud " +
                                    "server. Please verify that you provided the correct GluonCredentials when creating the GluonClient.");
                        }
                    }
                }));
    }

    /**
     * Only the serialized form of the one named field is sent, not the whole object. The outcome
     * is logged only; the list's state is never changed here.
     */
    @Override
    public void storeField(CharmObservableListImpl<E> list, String objectIdentifier, E object, String fieldName) {
        // Joins the object and field names with a slash, for example object "a1" and field "title"
        // give "a1/title".
        final String fieldIdentifier = objectIdentifier + "/" + fieldName;
        String payload = SerializationUtils.serializeToString(list.getMetadata().serializeField(fieldName, object));
        LOG.log(Level.INFO, "Synchronizing Field {0} with payload {1}.", new Object[]{fieldIdentifier, payload});

        RestSource restSource = createBaseBuilder()
                .path("client")
                .path("updateField")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", fieldIdentifier)
                .formParam("objectIdentifier", objectIdentifier)
                .formParam("listIdentifier", list.getIdentifier())
                .formParam("target", payload).build();

        ObjectDataProxyJsonReader<E> reader = new ObjectDataProxyJsonReader<>(restSource, list.getMetadata());
        DataProvider<ObjectDataProxy<E>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<E>> result = provider.readObject(reader);

        Platform.runLater(() ->
                result.stateProperty().addListener((obs, ov, nv) -> {
                    if (State.SUCCEEDED.equals(nv)) {
                        LOG.log(Level.FINE, "Field {0} successfully stored.", fieldIdentifier);
                    } else if (State.FAILED.equals(nv)) {
                        // A 401 gets the credentials message. Any other failure is logged as a
                        // warning together with the result's exception.
                        if (restSource.getResponseCode() == 401) {
                            LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud " +
                                    "server. Please verify that you provided the correct GluonCredentials when creating the GluonClient.");
                        } else {
                            LOG.log(Level.WARNING, "Failed to store field " + fieldIdentifier + ".", result.getException());
                        }
                    }
                })
        );
    }

    /**
     * Serializes the whole object through the list metadata before anything is sent. An
     * IllegalAccessException from serialization reaches storeList, so no request is made in that
     * case.
     */
    private void addItemToList(CharmObservableListImpl<E> list, ListDataSkel<E> skel) throws IllegalAccessException {
        String payload = SerializationUtils.serializeToString(list.getMetadata().serialize(skel.getObject()));
        RestSource restSource = createBaseBuilder()
                .path("client")
                .path("addToList")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", list.getIdentifier())
                .formParam("objectIdentifier", skel.getUid())
                .formParam("target", payload)
                .build();
        // The response is parsed as an object proxy but never used. The listener below only logs
        // the outcome.
        ObjectDataProxyJsonReader<E> reader = new ObjectDataProxyJsonReader<>(restSource, list.getMetadata());
        DataProvider<ObjectDataProxy<E>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<E>> result = provider.readObject(reader);

        Platform.runLater(() ->
                result.stateProperty().addListener((obs, ov, nv) -> {
                    if (State.SUCCEEDED.equals(nv)) {
                        LOG.log(Level.FINE, "Item {0} successfully added to list {1}.", new Object[]{skel.getUid(), list.getIdentifier()});
                    } else if (State.FAILED.equals(nv)) {
                        if (restSource.getResponseCode() == 401) {
                            LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud " +
                                    "server. Please verify that you provided the correct GluonCredentials when creating the GluonClient.");
                        } else {
                            LOG.log(Level.WARNING, "Failed to add item " + skel.getUid() + " to list " + list.getIdentifier() + ".", result.getException());
                        }
                    }
                })
        );
    }

    /**
     * Sends the full serialized object rather than one field. The skeleton's uid goes in
     * "identifier" and the list in "listIdentifier", the reverse of the roles used in
     * addItemToList.
     */
    private void updateItem(CharmObservableListImpl<E> list, ListDataSkel<E> skel) throws IllegalAccessException {
        String payload = SerializationUtils.serializeToString(list.getMetadata().serialize(skel.getObject()));
        RestSource restSource = createBaseBuilder()
                .path("client")
                .path("updateObject")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", skel.getUid())
                .formParam("listIdentifier", list.getIdentifier())
                .formParam("target", payload).build();

        // As with additions, the parsed response is only used to follow the request's state for
        // logging.
        ObjectDataProxyJsonReader<E> reader = new ObjectDataProxyJsonReader<>(restSource, list.getMetadata());
        DataProvider<ObjectDataProxy<E>> provider = new DataProvider<>();
        final CharmObservableObject<ObjectDataProxy<E>> result = provider.readObject(reader);

        Platform.runLater(() ->
                result.stateProperty().addListener((obs, ov, nv) -> {
                    if (State.SUCCEEDED.equals(nv)) {
                        LOG.log(Level.FINE, "Item {0} successfully stored.", skel.getUid());
                    } else if (State.FAILED.equals(nv)) {
                        if (restSource.getResponseCode() == 401) {
                            LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud " +
                                    "server. Please verify that you provided the correct GluonCredentials when creating the GluonClient.");
                        } else {
                            LOG.log(Level.WARNING, "Failed to store item " + skel.getUid() + ".", result.getException());
                        }
                    }
                }));
    }

    /**
     * No payload is sent, only the list and object identifiers. This method declares no checked
     * exception, so storeList always goes on to drop the skeleton locally, whatever the server
     * later answers.
     */
    private void removeItemFromList(CharmObservableListImpl<E> list, final ListDataSkel<E> skel) {
        RestSource restSource = createBaseBuilder()
                .path("client")
                .path("removeFromList")
                .requestMethod(RestSource.Method.POST)
                .formParam("identifier", list.getIdentifier())
                .formParam("objectIdentifier", skel.getUid())
                .build();
        // VoidDataReader is used because no response body is read for a removal; only the request
        // state matters.
        VoidDataReader reader = new VoidDataReader(restSource);
        DataProvider<Void> provider = new DataProvider<>();
        final CharmObservableObject<Void> result = provider.readObject(reader);

        Platform.runLater(() ->
                result.stateProperty().addListener((obs, ov, nv) -> {
                    if (State.SUCCEEDED.equals(nv)) {
                        LOG.log(Level.FINE, "Item {0} successfully removed from list {1}.", new Object[]{skel.getUid(), list.getIdentifier()});
                    } else if (State.FAILED.equals(nv)) {
                        // A failed removal is only logged. The skeleton has already left the local
                        // list by then, so the removal is not sent again.
                        if (restSource.getResponseCode() == 401) {
                            LOG.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the Gluon Cloud " +
                                    "server. Please verify that you provided the correct GluonCredentials when creating the GluonClient.");
                        } else {
                            LOG.log(Level.WARNING, "Failed to remove item " + skel.getUid() + " from list " + list.getIdentifier() + ".", result.getException());
                        }
                    }
                })
        );
    }
}
