/*
 * Maps objects of one class to and from JSON by reflection over a list of Field objects. Every
 * name lookup, read and write goes through that list, which getFields returns directly, so only
 * fields placed in it take part and JSON keys with no matching field are skipped. Objects are
 * built with the class's no-argument constructor, and the value of each field is read or written
 * by SerializationUtils. Reflection failures are logged as warnings and that field is left out
 * instead of failing the whole call.
 */
package com.gluonhq.impl.charm.connect;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

public class CharmConnectMetadataClass<T> implements CharmConnectMetadata<T> {
    private static final Logger LOG = Logger.getLogger(CharmConnectMetadataClass.class.getName());

    private final Class<T> targetClass;
    /**
     * The list starts empty.
     */
    private final List<Field> fields = new ArrayList<>();
    private final JsonReaderFactory readerFactory;
    private final JsonBuilderFactory builderFactory;

    public CharmConnectMetadataClass(final Class<T> targetClass) {
        this.targetClass = targetClass;
        this.readerFactory = Json.createReaderFactory(null);
        this.builderFactory = Json.createBuilderFactory(null);
    }

    /**
     * Returns null when newInstance throws InstantiationException or IllegalAccessException, for
     * example when the class has no accessible no-argument constructor; exceptions thrown by the
     * constructor itself are not caught here.
     */
    private T instantiateObject() {
        T object = null;
        try {
            object = getTargetClass().newInstance();
        } catch (InstantiationException e) {
            LOG.log(Level.WARNING, "Failed to construct an instance of class " + getTargetClass(), e);
        } catch (IllegalAccessException e) {
            LOG.log(Level.WARNING, "Failed to construct an instance of class " + getTargetClass(), e);
        }
        return object;
    }

    public Class<T> getTargetClass() {
        return targetClass;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Matches the declared type exactly with equals, so a field declared as a subtype or a
     * supertype of the given type is not included.
     */
    public List<Field> getFields(final Class<?> type) {
        List<Field> fieldsByType = new ArrayList<>();
        for (Field field : fields) {
            if (type.equals(field.getType())) {
                fieldsByType.add(field);
            }
        }
        return fieldsByType;
    }

    /**
     * Linear search returning the first field with this name, or null; the name-based methods
     * below treat null as an unknown field and do nothing.
     */
    public Field getFieldByName(final String name) {
        for (Field field : fields) {
            if (name.equals(field.getName())) {
                return field;
            }
        }
        return null;
    }

    /**
     * Collects only the fields whose declared type is an ObservableValue, keyed by field name; a
     * field that holds null is still put into the map, with a null value.
     */
    @Override
    public Map<String, ObservableValue> getObservables(T object) {
        Map<String, ObservableValue> observables = new HashMap<>();
        for (Field field : fields) {
            if (ObservableValue.class.isAssignableFrom(field.getType())) {
                try {
                    observables.put(field.getName(), (ObservableValue) field.get(object));
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to get field " + field + " from object " + object, e);
                }
            }
        }
        return observables;
    }

    /**
     * Each map key selects a field by name, and that key's JsonObject is the source handed to
     * readProperty; keys naming no field are skipped.
     */
    @Override
    public T instantiate(final Map<String, JsonObject> map) {
        T object = instantiateObject();
        for (String key : map.keySet()) {
            Field field = getFieldByName(key);
            if (field != null) {
                try {
                    SerializationUtils.readProperty(map.get(key), field, object);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to set field " + field + " on object " + object, e);
                }
            }
        }
        return object;
    }

    /**
     * Reads the value stored under the field's name as the field's declared type; an unknown name
     * gives null.
     */
    @Override
    public Object deserializeField(String field, JsonObject object) {
        Field fieldObject = getFieldByName(field);
        if (fieldObject != null) {
            return SerializationUtils.readObject(object, fieldObject.getName(), fieldObject.getType());
        }
        return null;
    }

    /**
     * Wraps one field's value in a new JSON object through addToJson; an unknown name gives null,
     * not an empty object.
     */
    @Override
    public JsonObject serializeField(String field, T object) {
        Field fieldObject = getFieldByName(field);
        if (fieldObject != null) {
            JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
            addToJson(jsonObjectBuilder, field, object);
            return jsonObjectBuilder.build();
        }
        return null;
    }

    @Override
    public void addToObject(String field, JsonObject object, T target) {
        Field fieldObject = getFieldByName(field);
        if (fieldObject != null) {
            // The write is posted to the JavaFX application thread, so when this method returns
            // the target does not yet hold the new value.
            Platform.runLater(() -> {
                try {
                    SerializationUtils.readProperty(object, fieldObject, target);
                } catch (IllegalAccessException e) {
                    LOG.log(Level.WARNING, "Failed to set field " + fieldObject + " on object " + target, e);
                }
            });
        }
    }

    @Override
    public void addToJson(JsonObjectBuilder jsonObjectBuilder, String field, T object) {
        Field objectField = getFieldByName(field);
        if (objectField != null) {
            try {
                SerializationUtils.writeProperty(jsonObjectBuilder, objectField, object);
            } catch (IllegalAccessException e) {
                LOG.log(Level.WARNING, "Failed to get field " + objectField + " from object " + object, e);
            }
        }
    }

    /**
     * Only keys that name a known field are read; when instantiateObject returns null, null is
     * returned without reading anything.
     */
    @Override
    public T deserialize(JsonObject jsonObject) {
        T object = instantiateObject();
        if (object != null) {
            for (String key : jsonObject.keySet()) {
                Field field = getFieldByName(key);
                if (field != null) {
                    try {
                        SerializationUtils.readProperty(jsonObject, field, object);
                    } catch (IllegalAccessException e) {
                        LOG.log(Level.WARNING, "Failed to set field " + field + " on object " + object, e);
                    }
                }
            }
        }
        return object;
    }

    @Override
    public T deserialize(String serialized) {
        // This instance only tests that the class can be constructed: when it can, it is replaced
        // by the one built by deserialize(JsonObject), and when it cannot, the string is never
        // parsed and null is returned.
        T object = instantiateObject();
        if (object != null) {
            // The reader is closed even when readObject throws on text that is not a JSON object.
            try (JsonReader jsonReader = readerFactory.createReader(new StringReader(serialized))) {
                JsonObject jsonObject = jsonReader.readObject();
                object = deserialize(jsonObject);
            }
        }
        return object;
    }


    /**
     * Writes every field in the list regardless of its type; a field whose read fails is logged
     * and left out of the result.
     */
    @Override
    public JsonObject serialize(T object) {
        JsonObjectBuilder jsonObjectBuilder = builderFactory.createObjectBuilder();
        for (Field field : getFields()) {
            try {
                SerializationUtils.writeProperty(jsonObjectBuilder, field, object);
            } catch (IllegalAccessException e) {
                LOG.log(Level.WARNING, "Failed to get field " + field + " from object " + object, e);
            }
        }
        return jsonObjectBuilder.build();
    }
}
