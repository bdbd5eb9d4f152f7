/*
 * Opens a long-lived, signed HTTP GET to the host's "/client/sse" endpoint on a background thread,
 * then reads the server-sent event stream line by line and routes each event to the lists and
 * objects registered in three concurrent maps. A "register" event stores the stream identifier and
 * opens a latch that getSseIdentifier waits on. "add" and "remove" events change registered lists
 * on the JavaFX thread, "update" patches one field of a tracked object, and "delete" marks a
 * tracked object as deleted. Other threads may call the register and unregister methods while the
 * reader thread looks up the maps. Reading stops when the stream ends or when handling any message
 * throws.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.connect.GluonClient;
import com.gluonhq.charm.connect.GluonCredentials;
import com.gluonhq.charm.connect.data.MultiValuedMap;
import com.gluonhq.charm.connect.service.CharmObservable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class IncomingSseProcessor {
    private static final Logger LOGGER = NetworkLogger.getLogger();

    /**
     * Assigned by the background thread just before activate runs; only activate reads from it.
     */
    BufferedReader reader;

    /**
     * An event's type follows the first six characters, so "event: add" gives substring(6) = "
     * add", trimmed to "add".
     */
    final String EVENT = "event";

    /* Map that holds CharmObservableLists that are listening for pushes. */
    private final Map<String, CharmObservableListImpl> listMap = new ConcurrentHashMap<>();

    /* Map that holds CharmObservableList's connected to an object in the List. */
    private final Map<String, CharmObservableListImpl> objectListMap = new ConcurrentHashMap<>();

    /* Map that holds CharmObservables connected to an Object. */
    private final Map<String, CharmObservableObjectImpl> objectMap = new ConcurrentHashMap<>();

    /**
     * Count of one: the first register event opens it for every waiter, and later countDown calls
     * have no effect.
     */
    private final CountDownLatch registrationCountDown = new CountDownLatch(1);

    /**
     * Written on the reader thread and read only after the latch opens, so waiters see the first
     * value set; a later register event overwrites it.
     */
    private String sseIdentifier;

    /**
     * One factory built with no configuration is reused to parse every JSON data line.
     */
    private final JsonReaderFactory jsonReaderFactory = Json.createReaderFactory(null);

    /**
     * Returns at once; the connection is made on the thread, so the identifier is only available
     * later through getSseIdentifier.
     */
    public IncomingSseProcessor(final GluonClient gluonClient) {

        Thread thread = new Thread("Gluon Charm Up SSE Thread") {
            public void run() {

                String urlBase = gluonClient.getHost() + "/client/sse";

                GluonCredentials credentials = gluonClient.getCredentials();

                try {
                    URL url = new URL(urlBase);

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    MultiValuedMap<String, String> allParams = new MultiValuedMap<>();

                    // The OAuth header is signed over GET, the base URL and an empty parameter
                    // map, using the credentials' key and secret.
                    String header = OAuth.getHeader("GET", urlBase, allParams, credentials.getKey(),
                            credentials.getSecret());


                    connection.addRequestProperty("Authorization", header);

                    // Both the header and setUseCaches(false) keep the event stream from being
                    // answered from a cache.
                    connection.addRequestProperty("Cache-Control", "no-cache");
                    connection.setUseCaches(false);
                    LOGGER.fine("Connecting SSE reader to " + urlBase);

                    try {
                        // Throws IOException when the server answers with an error status; the
                        // catch below checks the status code.
                        InputStream is = connection.getInputStream();

                        reader = new BufferedReader(new InputStreamReader(is));
                        LOGGER.fine("SSE reader connected.");
                        // Blocks this thread for as long as events keep arriving; the connection
                        // is only closed once activate returns.
                        activate();
                        connection.disconnect();

                    } catch (IOException e) {
                        // A 401 is logged as a credentials problem and ends the thread quietly, so
                        // the latch never opens and getSseIdentifier times out; any other status
                        // is rethrown to the outer handler.
                        int responseCode = connection.getResponseCode();

                        if (responseCode == 401) {
                            LOGGER.log(Level.SEVERE, "Gluon Cloud Error: failed to initialize connection to the " +
                                    "Gluon Cloud server. Please verify that you provided the correct " +
                                    "GluonCredentials when creating the GluonClient.");
                        } else {
                            throw e;
                        }
                    }
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while initializing incoming sse processor.", e);
                } catch (GeneralSecurityException e) {
                    LOGGER.log(Level.SEVERE, "Exception while initializing incoming sse processor.", e);
                }
            }
        };

        // Daemon, so the endless read does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Add and remove events carrying this identifier go to the list; a second registration under
     * the same identifier replaces the first.
     */
    public void registerList(String identifier, CharmObservableListImpl list) {
        listMap.put(identifier, list);
    }

    /**
     * Keyed by an object uid, so update events for that uid are applied to the list's data
     * skeleton with that uid.
     */
    public void registerObject(String identifier, CharmObservableListImpl list) {
        objectListMap.put(identifier, list);
        LOGGER.log(Level.INFO, "Register object {0} from list {1} to listen for updates.", new Object[] {identifier, list.getIdentifier()});
    }

    /**
     * Update and delete events look in this map before falling back to objects registered through
     * lists.
     */
    public void registerObject(String identifier, CharmObservableObjectImpl object) {
        objectMap.put(identifier, object);
    }

    /**
     * Called when a remove event reaches a read-through list, so later updates for that uid are
     * ignored.
     */
    public void unregisterObjectFromList(String identifier) {
        objectListMap.remove(identifier);
    }

    public void unregisterObject(String identifier) {
        objectMap.remove(identifier);
    }

    /**
     * Waits up to 30 seconds for the first register event; a timeout or an interrupt both surface
     * as IOException.
     */
    public String getSseIdentifier() throws IOException {
        try {
            if (!registrationCountDown.await(30, TimeUnit.SECONDS)) {
                throw new IOException("SSE Registration timed out. Try again later.");
            }
        } catch (InterruptedException e) {
            throw new IOException("SSE Registration timed out. Try again later.");
        }

        return sseIdentifier;
    }

    private void activate() {

        boolean go = true;
        // listen
        while (go) {
            try {
                // readLine returns null at end of stream, which ends the loop after this pass.
                String entry = reader.readLine();
                go = entry != null;

                if (entry != null) {

                    LOGGER.info("reading entry: " + entry);

                    // Lines that do not start with the event prefix, such as blank separators, are
                    // skipped.
                    if (entry.startsWith(EVENT)) {
                        String type = entry.substring(6).trim();
                        LOGGER.log(Level.INFO, "Type = {0}", type);
                        if (type.startsWith("register")) {
                            // Each following line is read by position, and its first six
                            // characters are dropped, so "data: abc" gives "abc".
                            String data = reader.readLine();
                            sseIdentifier = data.substring(6);

                            LOGGER.info("Register sseid: " + sseIdentifier);

                            registrationCountDown.countDown();

                        } else if (type.startsWith("add")) {

                            // An add event carries two data lines: the list identifier, then JSON
                            // with "payload" and "uid" strings.
                            String id = reader.readLine().substring(6);

                            CharmObservableListImpl list = listMap.get(id);

                            LOGGER.log(Level.INFO, "add for list {0}, list = {1}", new Object[]{id, list});
                            LOGGER.log(Level.FINER, "before adding, list = {0}", new Object[]{list});

                            // The JSON line is read even when no list is registered, so the next
                            // read still starts at an event line.
                            String line = reader.readLine();

                            if (list != null) {
                                String jsonString = line.substring(6);
                                try (JsonReader jsonReader = jsonReaderFactory.createReader(new StringReader(jsonString))) {
                                    JsonObject readObject = jsonReader.readObject();

                                    LOGGER.log(Level.INFO, "readObject = {0}", readObject);

                                    String payload = readObject.getString("payload");
                                    String uid = readObject.getString("uid");

                                    // This skeleton is built only to compare against the local
                                    // skeletons and, if it is new, to be inserted.
                                    ListDataSkel dataSkel = new ListDataSkel(list);
                                    dataSkel.setUid(uid);
                                    dataSkel.setPayload(payload);

                                    // Only add the pushed object if we don't have it locally yet.
                                    if (!list.getLocalDataSkels().contains(dataSkel)) {
                                        LOGGER.log(Level.INFO, "We don''t have remote {0} locally, add it.", dataSkel);
                                        // Deserialization runs on the reader thread; only the
                                        // insertion is posted to the JavaFX thread.
                                        Object object = list.getMetadata().deserialize(payload);
                                        dataSkel.setObject(object);
                                        Platform.runLater(() -> list.addLocalDataSkel(dataSkel));
                                        // Read-through lists also get field updates for the new
                                        // object, keyed by its uid.
                                        if (list.isObjectReadThrough()) {
                                            registerObject(dataSkel.getUid(), list);
                                        }
                                    } else {
                                        LOGGER.log(Level.INFO, "We already have remote {0} locally, don''t add it.", dataSkel);
                                    }
                                }
                            }

                        } else if (type.startsWith("remove")) {
                            // A remove event carries the list identifier and then the uid; both
                            // lines are read before the lookup so the stream stays aligned.
                            String id = reader.readLine().substring(6);

                            String uidLine = reader.readLine();

                            CharmObservableListImpl list = listMap.get(id);

                            LOGGER.log(Level.INFO, "remove for id {0}, proxy = {1}", new Object[]{id, list});
                            if (list != null) {
                                String uid = uidLine.substring(6);
                                // A skeleton carrying only the uid is what removeLocalDataSkel
                                // receives.
                                ListDataSkel dataSkelToRemove = new ListDataSkel(list);
                                dataSkelToRemove.setUid(uid);

                                Platform.runLater(() -> list.removeLocalDataSkel(dataSkelToRemove));
                                if (list.isObjectReadThrough()) {
                                    unregisterObjectFromList(uid);
                                }

                                LOGGER.info("done removing dataskel from list");
                            }

                        } else if (type.startsWith("update")) {
                            // update field in object
                            String id = reader.readLine().substring(6);

                            LOGGER.log(Level.INFO, "Update field in object with id {0}.", id);

                            String data = reader.readLine();

                            LOGGER.log(Level.INFO, "Event.update.data = {0}", data);

                            String jsonString = data.substring(6); // Todo: don't assume there will always be just 1 property

                            try (JsonReader jsonReader = jsonReaderFactory.createReader(new StringReader(jsonString))) {
                                JsonObject jsonObject = jsonReader.readObject();

                                LOGGER.log(Level.INFO, "Event.update.json = {0}", jsonObject);

                                // Only the first key is applied; an empty JSON object throws here,
                                // and the outer catch then stops the reader.
                                String propertyKey = jsonObject.keySet().iterator().next();

                                CharmConnectMetadata metadata = null;

                                DataSkel dataSkel = null;
                                // A standalone object takes precedence, and a list is consulted
                                // only when no object is found or it has no local skeleton.
                                CharmObservableObjectImpl object = objectMap.get(id);

                                LOGGER.log(Level.FINE, "Has CharmObject that listens for object changes {0}.", object);

                                if (object != null) {
                                    dataSkel = object.getLocalDataSkel();
                                    if (dataSkel != null) {
                                        metadata = object.getMetadata();
                                    }
                                }

                                if (dataSkel == null) {
                                    CharmObservableListImpl list = objectListMap.get(id);
                                    LOGGER.log(Level.FINE, "Has CharmList that listens for object changes {0}.", list);

                                    if (list != null) {
                                        dataSkel = list.getDataSkelByUid(id);
                                        if (dataSkel != null) {
                                            metadata = list.getMetadata();
                                        }
                                    }
                                }
                                // metadata is set whenever dataSkel is, so it is non-null here.
                                if (dataSkel != null) {
                                    // The proxy value is set before the object changes;
                                    // ListDataSkel's listener only stores a field when the new
                                    // value differs from proxy.get(key).
                                    dataSkel.setProxyValue(propertyKey, metadata.deserializeField(propertyKey, jsonObject));
                                    metadata.addToObject(propertyKey, jsonObject, dataSkel.getObject());
                                }
                            }

                        } else if (type.startsWith("delete")) {
                            // delete object
                            String id = reader.readLine().substring(6);

                            LOGGER.log(Level.INFO, "Delete object with id {0}.", id);
                            String data = reader.readLine();
                            LOGGER.log(Level.INFO, "Event.delete.data = {0}", data);

                            CharmObservableObjectImpl object = objectMap.get(id);

                            LOGGER.log(Level.FINE, "Has CharmObject that listens for object changes {0}.", object);

                            if (object != null) {
                                // Removed first so that later update events for this id no longer
                                // reach the object.
                                unregisterObject(id);
                                object.runLater(() -> {
                                    object.set(null);
                                    object.setState(CharmObservable.State.DELETED);
                                    object.setException(null);
                                });
                            }

                        }


                    }
                }

            } catch (Exception e) {
                // Any failure, including a malformed line, ends the loop, so no further events are
                // handled on this stream.
                LOGGER.warning("Exception in handling SSE message: " + e);
                e.printStackTrace();
                go = false;
            }
        }

        // reached once the stream has ended or handling a message has failed
        LOGGER.warning("SSE Thread STOPPED");
    }

}
