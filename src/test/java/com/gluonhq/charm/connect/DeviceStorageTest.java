/*
 * Stores and retrieves objects and lists in device storage through StorageService, then checks
 * each result by reading it back through a new StorageService and GluonClient. Setup starts the
 * JavaFX toolkit and points the private storage property at a temporary directory that is new for
 * each test, so tests share no stored ids. Every call returns an observable that completes
 * asynchronously, so each step waits on its state before reading. List writes are polled through
 * awaitStored until a new reader sees the expected contents. Changes to stored items are made on
 * the JavaFX thread through onFx.
 */
package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableList;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageService;
import com.gluonhq.charm.connect.service.StorageWhere;
import com.gluonhq.charm.connect.service.SyncFlag;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.startToolkit;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Jobs 2 and 3: objects and lists stored on the device, read back by a new client.
 */
public class DeviceStorageTest {

    /** An object with plain fields. */
    public static class Note {
        /**
         * Four plain field kinds, a string, an int, a double and a boolean, so one round trip
         * checks that each kind is written and read back.
         */
        String title;
        int count;
        double weight;
        boolean done;
    }

    /** An object with JavaFX properties. */
    public static class Task {
        /**
         * JavaFX properties rather than plain fields, so object write-through has a change to
         * observe when priority is set.
         */
        final StringProperty name = new SimpleStringProperty();
        final IntegerProperty priority = new SimpleIntegerProperty();

        public Task() {
        }

        Task(String name, int priority) {
            this.name.set(name);
            this.priority.set(priority);
        }
    }

    /**
     * JUnit gives each test its own directory, so an id such as note stored in one test is not
     * seen by the next.
     */
    @TempDir
    Path storage;

    @BeforeEach
    void pointPrivateStorageAtTempDir() {
        startToolkit();
        // Each test builds its clients after this point, so they resolve device storage here;
        // writeThroughWithoutPrivateStorageFails overrides the property again before building its
        // own client.
        System.setProperty(Platform.PRIVATE_STORAGE, storage.toString());
    }

    /**
     * Blocks until the retrieval reaches SUCCEEDED, so a retrieval that ends FAILED is never
     * returned from here.
     */
    private static <T> CharmObservableObject<T> retrieve(String id, Class<T> type, SyncFlag... flags) throws Exception {
        CharmObservableObject<T> object = new StorageService(new GluonClient()).retrieveObject(id, type, StorageWhere.DEVICE, flags);
        waitUntil("retrieved " + id, () -> object.getState() == State.SUCCEEDED);
        return object;
    }

    private static <T> CharmObservableList<T> retrieveList(String id, Class<T> type, SyncFlag... flags) throws Exception {
        CharmObservableList<T> list = new StorageService(new GluonClient()).retrieveList(id, type, StorageWhere.DEVICE, flags);
        waitUntil("retrieved " + id, () -> list.getState() == State.SUCCEEDED);
        return list;
    }

    /** Retrieves the list with new clients until what they read passes the check. */
    private static <T, R> void awaitStored(String id, Class<T> type, Function<T, R> value, Predicate<List<R>> check) throws Exception {
        // Holds the values of the last read, so the failure message can show what the list held.
        List<R> values = null;
        // Up to 100 reads spaced 50 ms apart, roughly five seconds plus the time each retrieval
        // takes, before the test fails.
        for (int i = 0; i < 100; i++) {
            // Unlike retrieveList, no location or flags are given here, so this read uses whatever
            // the service defaults to.
            CharmObservableList<T> list = new StorageService(new GluonClient()).retrieveList(id, type);
            // a read while the other client writes the list may fail: then read again
            waitUntil("retrieved " + id, () -> list.getState() == State.SUCCEEDED || list.getState() == State.FAILED);
            values = new ArrayList<>();
            // Copied inside onFx so the items are read on the JavaFX thread, and the loop then
            // walks that snapshot.
            for (T item : onFx(() -> new ArrayList<>(list))) {
                values.add(value.apply(item));
            }
            // A FAILED read still ran the mapping above, but only a SUCCEEDED read whose values
            // pass the check ends the wait; for example, Arrays.asList("red")::equals passes only
            // for a list holding exactly the one element red.
            if (list.getState() == State.SUCCEEDED && check.test(values)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("The stored list " + id + " holds " + values);
    }

    @Test
    void storedObjectIsRetrievedByNewClient() throws Exception {
        Note note = new Note();
        note.title = "groceries";
        note.count = 3;
        note.weight = 1.5;
        note.done = true;
        // Stored with the default location and flags, while the read below asks for DEVICE, so the
        // default store has to land where a device retrieval reads.
        CharmObservableObject<Note> stored = new StorageService(new GluonClient()).storeObject("note", note);
        waitUntil("stored", () -> stored.getState() == State.SUCCEEDED);

        Note retrieved = retrieve("note", Note.class).get();
        // Each field kind is compared; 1.5 is exact in binary, so the double comparison needs no
        // tolerance.
        assertEquals("groceries", retrieved.title);
        assertEquals(3, retrieved.count);
        assertEquals(1.5, retrieved.weight);
        assertEquals(true, retrieved.done);
    }

    @Test
    void deletedObjectIsGone() throws Exception {
        CharmObservableObject<Note> stored = new StorageService(new GluonClient()).storeObject("note", new Note());
        waitUntil("stored", () -> stored.getState() == State.SUCCEEDED);

        // A delete completes in DELETED rather than SUCCEEDED; a later retrieval still succeeds,
        // but it holds null.
        CharmObservableObject<Note> deleted = new StorageService(new GluonClient()).deleteObject("note");
        waitUntil("deleted", () -> deleted.getState() == State.DELETED);
        assertNull(retrieve("note", Note.class).get());
    }

    @Test
    void writeThroughSavesPropertyChangeAndSyncSavesWholeObject() throws Exception {
        // OBJECT_WRITE_THROUGH saves a property change on the stored Task without an explicit
        // sync.
        CharmObservableObject<Task> task = new StorageService(new GluonClient())
                .storeObject("task", new Task("write", 1), StorageWhere.DEVICE, SyncFlag.OBJECT_WRITE_THROUGH);
        waitUntil("stored", () -> task.getState() == State.SUCCEEDED);
        onFx(() -> task.get().priority.set(5));
        // No wait comes between the set and this read, so the test expects the write to be visible
        // to the very next retrieval.
        assertEquals(5, retrieve("task", Task.class).get().priority.get());

        // Note has plain fields that nothing can observe, so its change is saved only through the
        // explicit sync call.
        CharmObservableObject<Note> note = new StorageService(new GluonClient()).storeObject("note", new Note());
        waitUntil("stored", () -> note.getState() == State.SUCCEEDED);
        onFx(() -> {
            note.get().title = "synced";
            note.sync();
        });
        waitUntil("synced", () -> note.getState() == State.SUCCEEDED);
        assertEquals("synced", retrieve("note", Note.class).get().title);
    }

    @Test
    void listAddsAndRemovesAreWrittenThrough() throws Exception {
        // The list starts empty because each test has a new storage directory.
        CharmObservableList<String> tags = retrieveList("tags", String.class, SyncFlag.LIST_WRITE_THROUGH);
        onFx(() -> tags.add("red"));
        // Each add is confirmed by a new reader before the next add, so the expected order, red
        // then green, shows that appends land in sequence.
        awaitStored("tags", String.class, s -> s, Arrays.asList("red")::equals);
        onFx(() -> tags.add("green"));
        awaitStored("tags", String.class, s -> s, Arrays.asList("red", "green")::equals);

        // A second retrieval of the same id gets the stored list, and a remove made through it
        // must also write through.
        CharmObservableList<String> again = retrieveList("tags", String.class, SyncFlag.LIST_WRITE_THROUGH);
        onFx(() -> again.remove("red"));
        awaitStored("tags", String.class, s -> s, Arrays.asList("green")::equals);

        // a list whose synchronizer is not set yet, as while a sign-in is pending, takes a remove
        CharmObservableListImpl<String> pending = new CharmObservableListImpl<>("pending", String.class, StorageWhere.DEVICE, SyncFlag.LIST_WRITE_THROUGH);
        List<Throwable> thrown = onFx(() -> {
            List<Throwable> caught = new ArrayList<>();
            // JavaFX hands exceptions thrown by list listeners to the current thread's uncaught
            // exception handler instead of letting them propagate, so the handler is swapped to
            // collect them and then restored for later code on this thread.
            Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> caught.add(e));
            pending.add("blue");
            pending.remove("blue");
            Thread.currentThread().setUncaughtExceptionHandler(handler);
            return caught;
        });
        // An empty list means neither the add nor the remove raised anything through a listener.
        assertEquals(List.of(), thrown);
    }

    @Test
    void writeThroughWithoutPrivateStorageFails() throws Exception {
        // Storage is pointed at a path beneath a regular file, so no directory can be made there
        // and device storage cannot be used.
        Path file = Files.createFile(storage.resolve("file"));
        System.setProperty(Platform.PRIVATE_STORAGE, file.resolve("storage").toString());
        // called on the JavaFX thread, as an application calls it
        CharmObservableObject<Task> task = onFx(() -> new StorageService(new GluonClient())
                .storeObject("task", new Task("write", 1), StorageWhere.DEVICE, SyncFlag.OBJECT_WRITE_THROUGH));
        waitUntil("store failed", () -> task.getState() == State.FAILED);
        // The store's own exception is kept, so a later failure can be told apart from it.
        Throwable storeFailure = task.getException();

        onFx(() -> task.get().priority.set(5));
        // The state reads FAILED both before and after the set, so only a new exception object
        // shows that the property write was attempted and failed again.
        waitUntil("field write failed", () -> task.getException() != storeFailure);
        assertEquals(State.FAILED, task.getState());
    }

    @Test
    void listItemPropertyChangesAndMapsAreStored() throws Exception {
        // LIST_WRITE_THROUGH saves adds and removes, and OBJECT_WRITE_THROUGH saves property
        // changes on items already in the list.
        CharmObservableList<Task> tasks = retrieveList("tasks", Task.class, SyncFlag.LIST_WRITE_THROUGH, SyncFlag.OBJECT_WRITE_THROUGH);
        onFx(() -> tasks.add(new Task("read", 1)));
        // Only priority is compared, taken from each item through the function passed to
        // awaitStored.
        awaitStored("tasks", Task.class, t -> t.priority.get(), Arrays.asList(1)::equals);

        CharmObservableList<Task> again = retrieveList("tasks", Task.class, SyncFlag.LIST_WRITE_THROUGH, SyncFlag.OBJECT_WRITE_THROUGH);
        onFx(() -> again.get(0).priority.set(9));
        awaitStored("tasks", Task.class, t -> t.priority.get(), Arrays.asList(9)::equals);

        // Raw Map items check that an entry holding a string and an integer comes back equal as a
        // whole map.
        CharmObservableList<Map> maps = retrieveList("maps", Map.class, SyncFlag.LIST_WRITE_THROUGH);
        Map<String, Object> entry = new HashMap<>();
        entry.put("name", "Ada");
        entry.put("age", 36);
        onFx(() -> maps.add(entry));
        awaitStored("maps", Map.class, m -> m, Arrays.asList(entry)::equals);
    }
}
