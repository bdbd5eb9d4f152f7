/*
 * Treats a plain Map as the serialized type, with each key standing for a field name. Reading
 * passes a JSON object and a new HashMap to SerializationUtils.serializeJsonObjectToMap, and
 * writing calls SerializationUtils.writeProperty once for each key. There is no reflection and no
 * field list, so any key present in the map or the JSON takes part.
 */
package com.gluonhq.impl.charm.connect;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.value.ObservableValue;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class CharmConnectMetadataMap implements CharmConnectMetadata<Map> {
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;

    public CharmConnectMetadataMap() {
        readerFactory = Json.createReaderFactory(null);
        builderFactory = Json.createBuilderFactory(null);
    }

    /**
     * Keeps only entries whose value is an ObservableValue, and casts their keys to String, so
     * such an entry with a key of another type throws ClassCastException.
     */
    @Override
    public Map<String, ObservableValue> getObservables(Map object) {
        Map<String, ObservableValue> observables = new HashMap<>();
        for (Object entryObject : object.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            if (entry.getValue() instanceof ObservableValue) {
                observables.put((String) entry.getKey(), (ObservableValue) entry.getValue());
            }
        }
        return observables;
    }

    /**
     * The JsonObject values are merged into one HashMap, and the keys of the given map are not
     * used.
     */
    @Override
    public Map instantiate(final Map<String, JsonObject> map) {
        Map<String, Object> object = new HashMap<>();
        for (JsonObject jsonObject : map.values()) {
            SerializationUtils.serializeJsonObjectToMap(jsonObject, object);
        }
        return object;
    }

    @Override
    public Object deserializeField(String field, JsonObject object) {
        return SerializationUtils.deserializeMapInfo(object.getJsonObject(field));
    }

    /**
     * A key that is absent or holds null yields null rather than an empty JSON object.
     */
    @Override
    public JsonObject serializeField(String field, Map object) {
        Object fieldObject = object.get(field);
        if (fieldObject != null) {
            JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
            SerializationUtils.writeProperty(jsonObjectBuilder, field, fieldObject);
            return jsonObjectBuilder.build();
        }
        return null;
    }

    /**
     * Only a key that already holds a non-null value is updated, re-read as that value's runtime
     * class; unlike the class-based variant, the update happens at once on the calling thread.
     */
    @Override
    public void addToObject(String field, JsonObject object, Map target) {
        Object fieldObject = target.get(field);
        if (fieldObject != null) {
            fieldObject = SerializationUtils.readObject(object, field, fieldObject.getClass());
            target.put(field, fieldObject);
        }
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String field, Map object) {
        Object objectField = object.get(field);
        if (objectField != null) {
            SerializationUtils.writeProperty(jsonObjectBuilder, field, objectField);
        }
    }

    /**
     * Builds a fresh HashMap on each call, so no state is kept between calls.
     */
    @Override
    public Map deserialize(JsonObject jsonObject) {
        Map object = new HashMap();
        SerializationUtils.serializeJsonObjectToMap(jsonObject, object);
        return object;
    }

    @Override
    public Map deserialize(String serialized) {
        Map object = new HashMap();
        // The reader is closed even when readObject throws on text that is not a JSON object.
        try (JsonReader jsonReader = readerFactory.createReader(new StringReader(serialized))) {
            JsonObject jsonObject = jsonReader.readObject();
            SerializationUtils.serializeJsonObjectToMap(jsonObject, object);
        }
        return object;
    }

    /**
     * Each key is written under its toString form, so keys of any type end up as JSON names.
     */
    @Override
    public JsonObject serialize(Map object) {
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        for (Object key : object.keySet()) {
            SerializationUtils.writeProperty(jsonObjectBuilder, key.toString(), object.get(key));
        }
        return jsonObjectBuilder.build();
    }
}
