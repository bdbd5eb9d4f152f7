/*
 * Persists objects and lists as JSON files under the platform's private storage, with one file per
 * identifier in an objects or lists subdirectory. Objects pass through the caller's metadata:
 * serialize gives a JSON object whose top-level entries are written out, and instantiate gets each
 * stored top-level entry back as its own single-entry object. A list file holds only an array of
 * uids. storeList applies each item's pending flags by writing or deleting that item's object
 * file, and retrieveList loads each uid's object back into the list. storeField and retrieveField
 * read or rewrite one top-level key of an object file that already exists, and every read goes
 * through readDataFromFile.
 */
package com.gluonhq.impl.charm.connect;

import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.charm.down.common.PlatformFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonGeneratorFactory;

public class DeviceStorage {

    private static final Logger LOG = Logger.getLogger(DeviceStorage.class.getName());

    private static final String EXTENSION = ".json";
    private static final String LIST_STORE = "lists";
    private static final String OBJECT_STORE = "objects";

    private final File listDir;
    private final File objectDir;

    private final JsonReaderFactory readerFactory;
    private final JsonWriterFactory writerFactory;
    private final JsonGeneratorFactory generatorFactory;
    private final JsonBuilderFactory builderFactory;

    /**
     * mkdir creates only the last directory level, so the private storage directory must already
     * exist. Its boolean result is not checked, so a directory left by an earlier run is reused as
     * is.
     */
    public DeviceStorage() throws IOException {

        Platform platform = PlatformFactory.getPlatform();

        File privateStorageDir = platform.getPrivateStorage();
        listDir = new File(privateStorageDir, LIST_STORE);
        listDir.mkdir();

        objectDir = new File(privateStorageDir, OBJECT_STORE);
        objectDir.mkdir();

        // A null config map is accepted by the JSON-P factory methods and yields factories with
        // default settings.
        readerFactory = Json.createReaderFactory(null);
        writerFactory = Json.createWriterFactory(null);
        generatorFactory = Json.createGeneratorFactory(null);
        builderFactory = Json.createBuilderFactory(null);

    }

    /**
     * The identifier becomes the file name, so identifier "abc" is written to objects/abc.json.
     * FileWriter truncates any earlier content, and closing the generator closes the underlying
     * writer.
     */
    public <T> void storeObject(String identifier, T object, CharmConnectMetadata<T> metadata) throws IOException {
        File file = new File(objectDir, identifier + EXTENSION);
        try (JsonGenerator generator = generatorFactory.createGenerator(new BufferedWriter(new FileWriter(file)))) {
            generator.writeStartObject();
            JsonObject obj = metadata.serialize(object);
            // Only top-level entries are copied one by one; nested objects and arrays are written
            // as whole values.
            for (String key : obj.keySet()) {
                generator.write(key, obj.get(key));
            }
            generator.writeEnd();
        }
    }

    /**
     * Returns null when no file exists for the identifier, and retrieveList relies on that to skip
     * missing items.
     */
    public <T> T retrieveObject(String identifier, CharmConnectMetadata<T> metadata) throws IOException {
        File file = new File(objectDir, identifier + EXTENSION);
        T instance = null;
        if (file.exists()) {
            String jsonStr = readDataFromFile(file);
            try (JsonReader reader = readerFactory.createReader(new StringReader(jsonStr))) {
                // Each entry is wrapped on its own, so a stored {"name":"x","age":3} becomes
                // name→{"name":"x"} and age→{"age":3} in the map given to instantiate.
                Map<String, JsonObject> fields = new HashMap<>();
                JsonObject jsonObject = reader.readObject();
                for (String key : jsonObject.keySet()) {
                    try {
                        JsonValue value = jsonObject.get(key);
                        JsonObjectBuilder builder = builderFactory.createObjectBuilder();
                        JsonObject field = builder.add(key, value).build();
                        fields.put(key, field);

                    } catch (ClassCastException cce) {
                        System.out.println("[JVDBG] ERROR:  Can't get field for key = " + key +
                            ", valtype = " + jsonObject.getValueType() + ", identifier = " + identifier);
                        System.out.println("ex = " + cce);

                    }
                }
                instance = metadata.instantiate(fields);
            }
        }
        return instance;
    }

    /**
     * Returns false instead of throwing when the file is absent or cannot be removed.
     */
    public boolean deleteObject(String identifier) {
        File file = new File(objectDir, identifier + EXTENSION);
        return file.delete();
    }

    public <T> void storeList(CharmObservableListImpl<T> list) throws IOException {

        LOG.log(Level.INFO, "Storing List " + list.getIdentifier());
        // The whole list file is rewritten on each call, and uids appear in the array in the
        // iteration order of the local skels.
        File file = new File(listDir, list.getIdentifier() + EXTENSION);
        try (JsonGenerator generator = generatorFactory.createGenerator(new BufferedWriter(new FileWriter(file)))) {
            generator.writeStartArray();
            Iterator<ListDataSkel<T>> it = list.getLocalDataSkels().iterator();
            while (it.hasNext()) {
                DataSkel<T, CharmObservableListImpl<T>> dataSkel = it.next();
                // A removed item's object file is deleted, and its skel is dropped through the
                // iterator so iteration continues. Its uid is not written, so it also leaves the
                // stored list.
                if (dataSkel.isMarkedForRemoval()) {
                    this.deleteObject(dataSkel.getUid());
                    it.remove();
                } else {
                    if (dataSkel.isMarkedForAddition() || dataSkel.isMarkedForUpdate()) {
                        try {
                            this.storeObject(dataSkel.getUid(), dataSkel.getObject(), list.getMetadata());
                        } catch (IOException ex) {
                            LOG.log(Level.SEVERE, "Could not store object " + dataSkel.getUid() + " in list " + list.getIdentifier(), ex);
                            // Skipping here leaves out both the flag reset and the uid write. The
                            // item is missing from this list file but keeps its flags in memory,
                            // so a later storeList tries it again.
                            continue;
                        }
                        // Flags are cleared only after the object file was written. Unchanged
                        // items are not rewritten but still have their uid listed.
                        dataSkel.setMarkedForAddition(false);
                        dataSkel.setMarkedForUpdate(false);
                    }
                    generator.write(dataSkel.getUid());
                }
            }
            generator.writeEnd();
        }
    }

    /**
     * Loaded skels are appended to whatever the list already holds; nothing is cleared first. Uids
     * whose object file is missing give null and are skipped.
     */
    public <T> void retrieveList(CharmObservableListImpl<T> list) throws IOException {

        File file = new File(listDir, list.getIdentifier() + EXTENSION);
        if (file.exists()) {
            String jsonStr = readDataFromFile(file);
            try (JsonReader reader = readerFactory.createReader(new StringReader(jsonStr))) {
                JsonArray array = reader.readArray();
                for (int i = 0; i < array.size(); i++) {
                    String uid = array.getString(i);
                    T instance = retrieveObject(uid, list.getMetadata());
                    if (instance != null) {
                        ListDataSkel<T> dataSkel = new ListDataSkel<>(list);
                        dataSkel.setUid(uid);
                        dataSkel.setObject(instance);
                        list.addLocalDataSkel(dataSkel);
                    }
                }
            }
        }
    }

    /**
     * Only keys already in the stored object are visited, so a fieldIdentifier that is not yet
     * present is not added and the file is rewritten unchanged.
     */
    public void storeField(String objectIdentifier, String fieldIdentifier, JsonValue fieldValue) throws IOException {
        // get the storage object, modify the field, store the object
        File file = new File(objectDir, objectIdentifier + EXTENSION);
        if (file.exists()) {
            String jsonStr = readDataFromFile(file);
            try (JsonReader reader = readerFactory.createReader(new StringReader(jsonStr))) {
                JsonObject jsonObject = reader.readObject();
                JsonObjectBuilder builder = builderFactory.createObjectBuilder();
                for (String key : jsonObject.keySet()) {
                    if (fieldIdentifier.equals(key)) {
                        builder.add(fieldIdentifier, fieldValue);
                    } else {
                        builder.add(key, jsonObject.get(key));
                    }
                }
                // FileOutputStream truncates the file before the rebuilt object is written. The
                // file was fully read into a string beforehand, so overwriting it here is
                // possible.
                try (JsonWriter writer = writerFactory.createWriter(new FileOutputStream(file))) {
                    writer.writeObject(builder.build());
                }
            }
        } else {
            throw new IOException("Can't store field " + fieldIdentifier + " for object " + objectIdentifier + " since object hasn't been persisted yet.");
        }
    }

    /**
     * Returns a single-entry object in the same shape retrieveObject builds per field, or null
     * when the key is absent. It throws when the object file does not exist.
     */
    public JsonObject retrieveField(String objectIdentifier, String fieldIdentifier) throws IOException {
        File file = new File(objectDir, objectIdentifier + EXTENSION);
        if (file.exists()) {
            String jsonStr = readDataFromFile(file);
            try (JsonReader reader = readerFactory.createReader(new StringReader(jsonStr))) {
                JsonObject jsonObject = reader.readObject();
                JsonValue fieldValue = jsonObject.get(fieldIdentifier);
                if (fieldValue == null) {
                    return null;
                }
                JsonObjectBuilder builder = builderFactory.createObjectBuilder();
                builder.add(fieldIdentifier, fieldValue);
                return builder.build();
            }
        } else {
            throw new IOException("Trying to retrieve field " + fieldIdentifier + " for object " + objectIdentifier + " which doesn't exist");
        }
    }

    /**
     * Reads line by line and joins the lines with the platform separator, adding one after the
     * last line as well. JSON parsing ignores that whitespace, so the text parses the same as the
     * file.
     */
    private String readDataFromFile(File file) throws IOException {
        String data;
        StringBuilder sb;
        try (BufferedReader br = new BufferedReader(new FileReader(file), 4096)) {
            sb = new StringBuilder();
            data = br.readLine();
            while (data != null) {
                sb.append(data).append(System.lineSeparator());
                data = br.readLine();
            }
        }
        return sb.toString();
    }

}
