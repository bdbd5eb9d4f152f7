package com.gluonhq.impl.charm.connect;

import java.util.Map;

import javafx.beans.value.ObservableValue;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * Holds information and methods to manipulate, serialize and deserialize instances of a given type.
 *
 * @param <T> the type whose instances are handled
 */
public interface CharmConnectMetadata<T> {
    Map<String, ObservableValue> getObservables(T object);
    /**
     * Builds an instance from per-field JSON objects keyed by field name.
     */
    T instantiate(Map<String, JsonObject> map);
    Object deserializeField(String field, JsonObject object);
    /**
     * Wraps a single field in a JSON object, or gives null when the field is unknown.
     */
    JsonObject serializeField(String field, T object);
    void addToObject(String field, JsonObject object, T target);
    void addToJson(JsonObjectBuilder jsonObjectBuilder, String field, T object);
    T deserialize(JsonObject object);
    T deserialize(String serialized);
    JsonObject serialize(T object);
}
