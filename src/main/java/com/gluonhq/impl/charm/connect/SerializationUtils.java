/*
 * Converts between Java values and JSON in two layouts. Object fields are written reflectively as
 * plain name/value pairs. Map entries are written as nested objects holding "value" and "type", so
 * the reader knows which Java type to rebuild. A static cache maps classes to metadata, with
 * String and Map preset and other classes introspected on first request. Field readers and writers
 * branch on the declared type: primitives, String, and the JavaFX boolean, number and string
 * property types. Floats travel as JSON doubles and are narrowed back on read.
 */
package com.gluonhq.impl.charm.connect;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.json.Json;
import javax.json.JsonBuilderFactory;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;
import javax.json.JsonWriter;
import javax.json.JsonWriterFactory;

public class SerializationUtils {

    /**
     * Created with no configuration, so every writer and builder uses default settings.
     */
    private final static JsonWriterFactory writerFactory = Json.createWriterFactory(null);
    private final static JsonBuilderFactory builderFactory = Json.createBuilderFactory(null);

    /**
     * Keyed by class, filled in the static block and by getOrCreateObjectMetadata, and never
     * cleared, so each class is introspected at most once per entry added.
     */
    private final static Map<Class<?>, CharmConnectMetadata> objectMap = new HashMap<>();

    static {
        objectMap.put(String.class, new CharmConnectMetadataString());
        objectMap.put(Map.class, new CharmConnectMetadataMap());
    }

    public static <T> CharmConnectMetadata<T> getOrCreateObjectMetadata(Class<T> clazz) {
        // Checked before the cache lookup, so any Map implementation, such as HashMap or TreeMap,
        // shares the one preset Map metadata instead of being introspected and cached under its
        // own class.
        if (Map.class.isAssignableFrom(clazz)) {
            return objectMap.get(Map.class);
        }
        // Exact-class lookup: String hits the preset entry, and a class missing from the cache is
        // introspected once and its metadata stored for later calls.
        CharmConnectMetadata<T> metadata = objectMap.get(clazz);
        if (metadata == null) {
            CharmConnectObjectIntrospector<T> introspector = new CharmConnectObjectIntrospector<>(clazz);
            metadata = introspector.introspect();
            objectMap.put(clazz, metadata);
        }
        return metadata;
    }

    public static String serializeToString(JsonObject jsonObject) {
        StringWriter writer = new StringWriter();
        // Try-with-resources closes the JsonWriter, which flushes the output into the StringWriter
        // before its text is read below.
        try (JsonWriter jsonWriter = writerFactory.createWriter(writer)) {
            jsonWriter.write(jsonObject);
        }
        return writer.toString();
    }

    /**
     * Writes one field under its own name, so the field must already be accessible or
     * IllegalAccessException is thrown. Primitives are always written. A null String or a null
     * property reference leaves the key out. A field of any other declared type writes nothing.
     */
    public static <T> void writeProperty(JsonObjectBuilder jsonObjectBuilder, Field field, T target)
            throws IllegalAccessException {
        if (boolean.class.equals(field.getType())) {
            jsonObjectBuilder.add(field.getName(), field.getBoolean(target));
        } else if (double.class.equals(field.getType())) {
            jsonObjectBuilder.add(field.getName(), field.getDouble(target));
        } else if (float.class.equals(field.getType())) {
            // The builder has no float overload, so the float is widened to double; for example,
            // 0.1f is written as 0.10000000149011612.
            jsonObjectBuilder.add(field.getName(), new Float(field.getFloat(target)).doubleValue());
        } else if (int.class.equals(field.getType())) {
            jsonObjectBuilder.add(field.getName(), field.getInt(target));
        } else if (long.class.equals(field.getType())) {
            jsonObjectBuilder.add(field.getName(), field.getLong(target));
        } else if (String.class.equals(field.getType())) {
            String value = (String) field.get(target);
            if (value != null) {
                jsonObjectBuilder.add(field.getName(), (String) field.get(target));
            }
        } else if (BooleanProperty.class.equals(field.getType())) {
            BooleanProperty property = (BooleanProperty) field.get(target);
            if (property != null) {
                jsonObjectBuilder.add(field.getName(), property.get());
            }
        } else if (DoubleProperty.class.equals(field.getType())) {
            DoubleProperty property = (DoubleProperty) field.get(target);
            if (property != null) {
                jsonObjectBuilder.add(field.getName(), property.get());
            }
        } else if (FloatProperty.class.equals(field.getType())) {
            FloatProperty property = (FloatProperty) field.get(target);
            if (property != null) {
                jsonObjectBuilder.add(field.getName(), new Float(property.get()).doubleValue());
            }
        } else if (IntegerProperty.class.equals(field.getType())) {
            IntegerProperty property = (IntegerProperty) field.get(target);
            if (property != null) {
                jsonObjectBuilder.add(field.getName(), property.get());
            }
        } else if (LongProperty.class.equals(field.getType())) {
            LongProperty property = (LongProperty) field.get(target);
            if (property != null) {
                jsonObjectBuilder.add(field.getName(), property.get());
            }
        } else if (StringProperty.class.equals(field.getType())) {
            StringProperty property = (StringProperty) field.get(target);
            if (property != null) {
                String value = property.get();
                if (value != null) {
                    jsonObjectBuilder.add(field.getName(), (String) property.get());
                } else {
                    // Unlike a null property reference, an existing but empty property is written
                    // as an explicit JSON null, which readProperty turns back into a null value.
                    jsonObjectBuilder.addNull(field.getName());
                }
            }
        }
    }

    /**
     * Map-entry form: the entry becomes key -> {"value": v, "type": class name}. For example, key
     * "count" with Integer 5 gives {"count":{"value":5,"type":"java.lang.Integer"}}. The
     * instanceof tests run on the runtime class, so a SimpleIntegerProperty matches
     * IntegerProperty, and the abstract property name is what gets recorded.
     */
    public static void writeProperty(JsonObjectBuilder jsonObjectBuilder, String key, Object value) {
        JsonObjectBuilder jsonInfoBuilder = builderFactory.createObjectBuilder();
        if (value instanceof Boolean) {
            jsonInfoBuilder
                    .add("value", ((Boolean) value).booleanValue())
                    .add("type", Boolean.class.getName());
        } else if (value instanceof Double) {
            jsonInfoBuilder
                    .add("value", ((Double) value).doubleValue())
                    .add("type", Double.class.getName());
        } else if (value instanceof Float) {
            // The float is widened to a JSON double here as well; the recorded Float type tells
            // the readers to narrow it back.
            jsonInfoBuilder
                    .add("value", ((Float) value).floatValue())
                    .add("type", Float.class.getName());
        } else if (value instanceof Integer) {
            jsonInfoBuilder
                    .add("value", ((Integer) value).intValue())
                    .add("type", Integer.class.getName());
        } else if (value instanceof Long) {
            jsonInfoBuilder
                    .add("value", ((Long) value).longValue())
                    .add("type", Long.class.getName());
        } else if (value instanceof String) {
            jsonInfoBuilder
                    .add("value", (String) value)
                    .add("type", String.class.getName());
        } else if (value instanceof BooleanProperty) {
            jsonInfoBuilder
                    .add("value", ((BooleanProperty) value).get())
                    .add("type", BooleanProperty.class.getName());
        } else if (value instanceof DoubleProperty) {
            jsonInfoBuilder
                    .add("value", ((DoubleProperty) value).get())
                    .add("type", DoubleProperty.class.getName());
        } else if (value instanceof FloatProperty) {
            jsonInfoBuilder
                    .add("value", new Float(((FloatProperty) value).get()).doubleValue())
                    .add("type", FloatProperty.class.getName());
        } else if (value instanceof IntegerProperty) {
            jsonInfoBuilder
                    .add("value", ((IntegerProperty) value).get())
                    .add("type", IntegerProperty.class.getName());
        } else if (value instanceof LongProperty) {
            jsonInfoBuilder
                    .add("value", ((LongProperty) value).get())
                    .add("type", LongProperty.class.getName());
        } else if (value instanceof StringProperty && ((StringProperty) value).get() == null) {
            jsonInfoBuilder
                    .addNull("value")
                    .add("type", StringProperty.class.getName());
        } else if (value instanceof StringProperty) {
            jsonInfoBuilder
                    .add("value", (String) ((StringProperty) value).get())
                    .add("type", StringProperty.class.getName());
        } else {
            // null, or a type that can't be written: leave the key out, as the metadata's callers do for null
            return;
        }
        // The nested info object is only attached once a supported type has filled both "value"
        // and "type".
        jsonObjectBuilder.add(key, jsonInfoBuilder.build());
    }

    /**
     * Returns the boxed value for the declared type and sets nothing. For property types, it
     * returns the plain value rather than a property, leaving the caller to apply it. A missing
     * key ends in a NullPointerException, and an unlisted type returns null.
     */
    public static Object readObject(JsonObject json, String fieldName, Class fieldType) {
        if (boolean.class.equals(fieldType)) {
            return json.getBoolean(fieldName);
        }
        if (double.class.equals(fieldType)) {
            return json.getJsonNumber(fieldName).doubleValue();
        }
        if (float.class.equals(fieldType)) {
            // Narrowing through Double.floatValue restores what writeProperty widened; for
            // example, 0.10000000149011612 becomes 0.1f again.
            return new Double(json.getJsonNumber(fieldName).doubleValue()).floatValue();
        }
        if (int.class.equals(fieldType)) {
            // JsonNumber.intValue drops any fraction, so a stored 3.9 reads back as 3.
            return json.getJsonNumber(fieldName).intValue();
        }
        if (long.class.equals(fieldType)) {
            return json.getJsonNumber(fieldName).longValue();
        }
        if (String.class.equals(fieldType)) {
            return json.getString(fieldName);
        }
        if (BooleanProperty.class.equals(fieldType)) {
            return json.getBoolean(fieldName);
        }
        if (DoubleProperty.class.equals(fieldType)) {
            return json.getJsonNumber(fieldName).doubleValue();
        }
        if (FloatProperty.class.equals(fieldType)) {
            return new Double(json.getJsonNumber(fieldName).doubleValue()).floatValue();
        }
        if (IntegerProperty.class.equals(fieldType)) {
            return json.getJsonNumber(fieldName).intValue();
        }
        if (LongProperty.class.equals(fieldType)) {
            return json.getJsonNumber(fieldName).longValue();
        }
        if (StringProperty.class.equals(fieldType)) {
            return json.getString(fieldName);
        }
        return null;
    }

    /**
     * Extracts a property with given type from a JsonObject and stores it
     * in the given target instance.
     */
    public static <T> void readProperty(JsonObject json, Field field, T target)
            throws IllegalAccessException {
        // Primitive and String fields are assigned through reflection. For property fields, the
        // existing property object in the target is updated in place rather than replaced, so
        // anything bound to it sees the change. Such a field must already hold a non-null
        // property, or set fails with a NullPointerException. A missing key also ends in a
        // NullPointerException.
        if (boolean.class.equals(field.getType())) {
            field.setBoolean(target, json.getBoolean(field.getName()));
        } else if (double.class.equals(field.getType())) {
            field.setDouble(target, json.getJsonNumber(field.getName()).doubleValue());
        } else if (float.class.equals(field.getType())) {
            field.setFloat(target, new Double(json.getJsonNumber(field.getName()).doubleValue()).floatValue());
        } else if (int.class.equals(field.getType())) {
            field.setInt(target, json.getJsonNumber(field.getName()).intValue());
        } else if (long.class.equals(field.getType())) {
            field.setLong(target, json.getJsonNumber(field.getName()).longValue());
        } else if (String.class.equals(field.getType())) {
            // writeProperty leaves a null String out, so reading that JSON back finds no key and
            // getString throws; a String field needs the key present with a string value.
            field.set(target, json.getString(field.getName()));
        } else if (BooleanProperty.class.equals(field.getType())) {
            boolean value = json.getBoolean(field.getName());
            BooleanProperty property = (BooleanProperty) field.get(target);
            property.set(value);
        } else if (DoubleProperty.class.equals(field.getType())) {
            double value = json.getJsonNumber(field.getName()).doubleValue();
            DoubleProperty property = (DoubleProperty) field.get(target);
            property.set(value);
        } else if (FloatProperty.class.equals(field.getType())) {
            float value = new Double(json.getJsonNumber(field.getName()).doubleValue()).floatValue();
            FloatProperty property = (FloatProperty) field.get(target);
            property.set(value);
        } else if (IntegerProperty.class.equals(field.getType())) {
            int value = json.getJsonNumber(field.getName()).intValue();
            IntegerProperty property = (IntegerProperty) field.get(target);
            property.set(value);
        } else if (LongProperty.class.equals(field.getType())) {
            long value = json.getJsonNumber(field.getName()).longValue();
            LongProperty property = (LongProperty) field.get(target);
            property.set(value);
        } else if (StringProperty.class.equals(field.getType())) {
            // Handled through the raw JsonValue to accept the explicit null that writeProperty
            // emits for an empty property. Any other value type leaves the property unchanged, and
            // a missing key makes jsonValue null.
            JsonValue jsonValue = (JsonValue) json.get(field.getName());
            if (jsonValue.getValueType() == JsonValue.ValueType.NULL) {
                StringProperty property = (StringProperty) field.get(target);
                property.set(null);
            } else 
            if (jsonValue.getValueType() == JsonValue.ValueType.STRING) {
                String value = json.getString(field.getName());
                StringProperty property = (StringProperty) field.get(target);
                property.set(value);
            }
        }
    }

    /**
     * Reverses the map-entry form of writeProperty. Every top-level value must be a nested object
     * with a "type" string. An unrecognised type skips that key, and an existing target entry with
     * the same key is overwritten. Property types come back as new Simple* instances, separate
     * from any originals.
     */
    public static void serializeJsonObjectToMap(JsonObject json, Map<String, Object> target) {
        for (String key : json.keySet()) {
            JsonObject jsonInfo = json.getJsonObject(key);
            String jsonType = jsonInfo.getString("type");
            if (jsonType.equals(Boolean.class.getName())) {
                target.put(key, jsonInfo.getBoolean("value"));
            } else if (jsonType.equals(Double.class.getName())) {
                target.put(key, jsonInfo.getJsonNumber("value").doubleValue());
            } else if (jsonType.equals(Float.class.getName())) {
                target.put(key, new Double(jsonInfo.getJsonNumber("value").doubleValue()).floatValue());
            } else if (jsonType.equals(Integer.class.getName())) {
                target.put(key, jsonInfo.getJsonNumber("value").intValue());
            } else if (jsonType.equals(Long.class.getName())) {
                target.put (key, jsonInfo.getJsonNumber("value").longValue());
            } else if (jsonType.equals(String.class.getName())) {
                target.put(key, jsonInfo.getString("value"));
            } else if (jsonType.equals(BooleanProperty.class.getName())) {
                target.put(key, new SimpleBooleanProperty(jsonInfo.getBoolean("value")));
            } else if (jsonType.equals(DoubleProperty.class.getName())) {
                target.put(key, new SimpleDoubleProperty(jsonInfo.getJsonNumber("value").doubleValue()));
            } else if (jsonType.equals(FloatProperty.class.getName())) {
                target.put(key, new SimpleFloatProperty(new Double(jsonInfo.getJsonNumber("value").doubleValue()).floatValue()));
            } else if (jsonType.equals(IntegerProperty.class.getName())) {
                target.put(key, new SimpleIntegerProperty(jsonInfo.getJsonNumber("value").intValue()));
            } else if (jsonType.equals(LongProperty.class.getName())) {
                target.put(key, new SimpleLongProperty(jsonInfo.getJsonNumber("value").longValue()));
            } else if (jsonType.equals(StringProperty.class.getName())) {
                // The default of null turns a JSON null value back into an empty property,
                // matching the addNull written for an empty StringProperty.
                target.put(key, new SimpleStringProperty(jsonInfo.getString("value", null)));
            }
        }
    }

    /**
     * Decodes one info object with the same type table as serializeJsonObjectToMap. It returns
     * null for an unrecognised type, and a missing "type" ends in a NullPointerException.
     */
    public static Object deserializeMapInfo(JsonObject info) {
        String jsonType = info.getString("type");
        if (jsonType.equals(Boolean.class.getName())) {
            return info.getBoolean("value");
        } else if (jsonType.equals(Double.class.getName())) {
            return info.getJsonNumber("value").doubleValue();
        } else if (jsonType.equals(Float.class.getName())) {
            return new Double(info.getJsonNumber("value").doubleValue()).floatValue();
        } else if (jsonType.equals(Integer.class.getName())) {
            return info.getJsonNumber("value").intValue();
        } else if (jsonType.equals(Long.class.getName())) {
            return info.getJsonNumber("value").longValue();
        } else if (jsonType.equals(String.class.getName())) {
            return info.getString("value");
        } else if (jsonType.equals(BooleanProperty.class.getName())) {
            return new SimpleBooleanProperty(info.getBoolean("value"));
        } else if (jsonType.equals(DoubleProperty.class.getName())) {
            return new SimpleDoubleProperty(info.getJsonNumber("value").doubleValue());
        } else if (jsonType.equals(FloatProperty.class.getName())) {
            // The float is rebuilt from its widened double, then wrapped in a new
            // SimpleFloatProperty that is separate from the one originally written.
            return new SimpleFloatProperty(new Double(info.getJsonNumber("value").doubleValue()).floatValue());
        } else if (jsonType.equals(IntegerProperty.class.getName())) {
            return new SimpleIntegerProperty(info.getJsonNumber("value").intValue());
        } else if (jsonType.equals(LongProperty.class.getName())) {
            return new SimpleLongProperty(info.getJsonNumber("value").longValue());
        } else if (jsonType.equals(StringProperty.class.getName())) {
            return new SimpleStringProperty(info.getString("value", null));
        }
        return null;
    }

}
