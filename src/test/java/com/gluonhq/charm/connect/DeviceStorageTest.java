package com.gluonhq.charm.connect;

import com.gluonhq.charm.connect.service.CharmObservable.State;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.charm.connect.service.StorageService;
import com.gluonhq.charm.down.common.Platform;

import java.nio.file.Path;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.gluonhq.FxTestSupport.startToolkit;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Job 2: objects stored on the device, read back by a new client.
 */
public class DeviceStorageTest {

    /** An object with plain fields. */
    public static class Note {
        String title;
        int count;
        double weight;
        boolean done;
    }

    /** An object with JavaFX properties. */
    public static class Task {
        final StringProperty name = new SimpleStringProperty();
        final IntegerProperty priority = new SimpleIntegerProperty();
    }

    @TempDir
    Path storage;

    @BeforeEach
    void pointPrivateStorageAtTempDir() {
        startToolkit();
        System.setProperty(Platform.PRIVATE_STORAGE, storage.toString());
    }

    @Test
    void storedObjectIsRetrievedByNewClient() throws Exception {
        Note note = new Note();
        note.title = "groceries";
        note.count = 3;
        note.weight = 1.5;
        note.done = true;
        CharmObservableObject<Note> stored = new StorageService(new GluonClient()).storeObject("note", note);
        waitUntil("stored", () -> stored.getState() == State.SUCCEEDED);

        CharmObservableObject<Note> retrieved = new StorageService(new GluonClient()).retrieveObject("note", Note.class);
        waitUntil("retrieved", () -> retrieved.getState() == State.SUCCEEDED);
        assertEquals("groceries", retrieved.get().title);
        assertEquals(3, retrieved.get().count);
        assertEquals(1.5, retrieved.get().weight);
        assertEquals(true, retrieved.get().done);
    }
}
