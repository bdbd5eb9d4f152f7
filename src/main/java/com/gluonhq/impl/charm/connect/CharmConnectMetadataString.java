/*
 * Stores a bare String under the single JSON key v: for example abc becomes {"v":"abc"}, and
 * deserializes back to abc. The field-level methods use the given field name instead of v. A
 * String has no observables and cannot be updated in place.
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

public class CharmConnectMetadataString implements CharmConnectMetadata<String> {
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;

    public CharmConnectMetadataString () {
        readerFactory = Json.createReaderFactory(null);
        builderFactory = Json.createBuilderFactory(null);
    }

    /**
     * A String has no observable parts, so a new empty map is returned.
     */
    @Override
    public Map<String, ObservableValue> getObservables(String object) {
        return new HashMap<>();
    }

    @Override
    public String instantiate(final Map<String, JsonObject> map) {
        return map.get("v").getString("v");
    }

    @Override
    public Object deserializeField(String field, JsonObject object) {
        return object.getString(field);
    }

    @Override
    public JsonObject serializeField(String field, String object) {
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        return jsonObjectBuilder.add(field, object).build();
    }

    /**
     * Strings are immutable and the caller's reference cannot be replaced from here, so there is
     * nothing to update.
     */
    @Override
    public void addToObject(String field, JsonObject object, String target) {
        // does nothing
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String field, String object) {
        jsonObjectBuilder.add(field, object);
    }

    @Override
    public String deserialize(JsonObject jsonObject) {
        return jsonObject.getString("v");
    }

    @Override
    public String deserialize(String serialized) {
        try (JsonReader jsonReader = readerFactory.createReader(new StringReader(serialized))) {
            JsonObject jsonObject = jsonReader.readObject();
            return jsonObject.getString("v");
        }
    }

    @Override
    public JsonObject serialize(String object) {
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        return jsonObjectBuilder
            .add("v", object)
            .build();
    }
}
