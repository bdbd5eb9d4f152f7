/*
 * Tests StorageService against a CloudServer started once for the whole class. Each helper call
 * builds a fresh service and client, so separate calls act as separate clients of one server. The
 * tests store, retrieve, sync and delete objects across clients, and push changes through
 * write-through and read-through flags and through lists synced both ways. They also check that
 * bad credentials fail and that a client's event reader thread ends when its server stops.
 */
package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.DeviceStorageTest.Note;
import com.gluonhq.charm.connect.DeviceStorageTest.Task;
import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageService;
import com.gluonhq.charm.connect.service.StorageWhere;
import com.gluonhq.charm.connect.service.SyncFlag;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.stub.cloud.CloudServer;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.startToolkit;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Jobs 4 and 5: objects and lists in the Gluon Cloud stand-in, shared by two clients.
 */
public class CloudStorageTest {

    /**
     * The server is started with this key and secret, and the clients send them; any other secret
     * is refused.
     */
    static final String KEY = "app-key";
    static final String SECRET = "app-secret";

    private static CloudServer cloud;

    /**
     * A static temporary directory exists before the BeforeAll method runs, so its path can be set
     * there.
     */
    @TempDir
    static Path storage;

    @BeforeAll
    static void startCloud() throws Exception {
        // The toolkit starts first because every wait polls state on the JavaFX thread.
        startToolkit();
        // This points the private storage property at the temporary directory before any service
        // is created.
        System.setProperty(Platform.PRIVATE_STORAGE, storage.toString());
        cloud = new CloudServer(0, KEY, SECRET, "PASSWORD");
        cloud.start();
    }

    @AfterAll
    static void stopCloud() {
        cloud.stop();
    }

    /**
     * The secret is a parameter so a test can build a client that sends a wrong one.
     */
    private static StorageService storage(String secret) {
        return new StorageService(new GluonClient(cloud.getHost(), new GluonCredentials(KEY, secret)));
    }

    /**
     * This polls until the state is SUCCEEDED; a retrieval that ends FAILED keeps the loop waiting
     * until the 20-second limit fails the test.
     */
    private static <T> CharmObservableObject<T> retrieve(String id, Class<T> type, SyncFlag... flags) throws Exception {
        CharmObservableObject<T> object = storage(SECRET).retrieveObject(id, type, StorageWhere.GLUONCLOUD, flags);
        waitUntil("retrieved " + id, () -> object.getState() == State.SUCCEEDED);
        return object;
    }

    private static <T> CharmObservableObject<T> store(String id, T value, SyncFlag... flags) throws Exception {
        CharmObservableObject<T> object = storage(SECRET).storeObject(id, value, StorageWhere.GLUONCLOUD, flags);
        waitUntil("stored " + id, () -> object.getState() == State.SUCCEEDED);
        return object;
    }

    @Test
    void objectIsStoredSyncedAndDeletedForAnotherClient() throws Exception {
        Note note = new Note();
        note.title = "cloud";
        note.count = 2;
        // The note is stored through one client and read back through another.
        CharmObservableObject<Note> stored = store("note", note);
        assertEquals("cloud", retrieve("note", Note.class).get().title);

        onFx(() -> {
            // The field is changed on the JavaFX thread, and sync() then sends the stored object
            // to the server.
            stored.get().count = 7;
            stored.sync();
        });
        waitUntil("synced", () -> stored.getState() == State.SUCCEEDED);
        assertEquals(7, retrieve("note", Note.class).get().count);

        CharmObservableObject<Note> deleted = storage(SECRET).deleteObject("note", StorageWhere.GLUONCLOUD);
        waitUntil("deleted", () -> deleted.getState() == State.DELETED);
        // Once the object is deleted, a later retrieval still succeeds, but with a null value.
        assertNull(retrieve("note", Note.class).get());
    }

    @Test
    void writeThroughChangeReachesReadThroughClient() throws Exception {
        // The writer pushes each change and the reader takes pushed changes, so no explicit sync
        // is needed.
        CharmObservableObject<Task> writer = store("task", new Task("plan", 1), SyncFlag.OBJECT_WRITE_THROUGH);
        CharmObservableObject<Task> reader = retrieve("task", Task.class, SyncFlag.OBJECT_READ_THROUGH);
        assertEquals(1, reader.get().priority.get());

        onFx(() -> writer.get().priority.set(4));
        waitUntil("pushed change", () -> reader.get().priority.get() == 4);
    }

    @Test
    void cloudNeedsValidCredentials() throws Exception {
        // Without credentials, storeObject throws at once instead of returning an object that ends
        // FAILED.
        assertThrows(IllegalArgumentException.class,
                () -> new StorageService(new GluonClient()).storeObject("note", new Note(), StorageWhere.GLUONCLOUD));

        // A wrong secret does not throw; the returned object ends FAILED and carries the
        // exception.
        CharmObservableObject<Note> refused = storage("wrong-secret").storeObject("note", new Note(), StorageWhere.GLUONCLOUD);
        waitUntil("failed", () -> refused.getState() == State.FAILED);
        assertNotNull(refused.getException());
    }

    @Test
    void listChangesReachTheOtherClient() throws Exception {
        // All sync flags are set, so list membership and item fields are pushed in both
        // directions.
        SyncFlag[] flags = SyncFlag.values();
        CharmObservableList<Task> first = storage(SECRET).retrieveList("tasks", Task.class, StorageWhere.GLUONCLOUD, flags);
        CharmObservableList<Task> second = storage(SECRET).retrieveList("tasks", Task.class, StorageWhere.GLUONCLOUD, flags);
        waitUntil("lists retrieved", () -> first.getState() == State.SUCCEEDED && second.getState() == State.SUCCEEDED);

        onFx(() -> first.add(new Task("shop", 1)));
        waitUntil("added item pushed", () -> second.size() == 1 && "shop".equals(second.get(0).name.get()));

        onFx(() -> first.get(0).priority.set(3));
        waitUntil("changed field pushed", () -> second.get(0).priority.get() == 3);

        // The removal is made on the second list, to show that changes also flow from the second
        // client to the first.
        onFx(() -> second.remove(0));
        waitUntil("removal pushed", first::isEmpty);
        // A third retrieval, with no flags, confirms the server's list is empty too.
        CharmObservableList<Task> third = storage(SECRET).retrieveList("tasks", Task.class, StorageWhere.GLUONCLOUD);
        waitUntil("list retrieved", () -> third.getState() == State.SUCCEEDED);
        assertEquals(0, third.size());
    }

    @Test
    void eventReaderStopsWhenTheCloudEndsTheStream() throws Exception {
        // This test uses its own server so that stopping it leaves the shared one running.
        CloudServer ending = new CloudServer(0, KEY, SECRET);
        ending.start();
        // Reader threads are captured before and after the service is built; the difference is the
        // threads the new client started. If there are none, the later iterator().next() throws
        // and the test fails.
        Set<Thread> before = eventReaders();
        StorageService service = new StorageService(new GluonClient(ending.getHost(), new GluonCredentials(KEY, SECRET)));
        Set<Thread> started = eventReaders();
        started.removeAll(before);
        CharmObservableList<Task> list = service.retrieveList("tasks", Task.class, StorageWhere.GLUONCLOUD);
        waitUntil("list retrieved over a registered stream", () -> list.getState() == State.SUCCEEDED);

        ending.stop();
        Thread reader = started.iterator().next();
        // Joining for up to 10 seconds gives the reader time to notice the ended stream and exit.
        reader.join(10_000);
        assertFalse(reader.isAlive(), "the reader of an ended stream stops");
    }

    private static Set<Thread> eventReaders() {
        // Reader threads are found by exact name among all live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Gluon Charm Up SSE Thread")).collect(Collectors.toSet());
    }
}
