package com.gluonhq.impl.charm.connect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

/**
 * Maps a JSON object onto a new instance of a class: each field is set from the JSON value
 * with the same name. Fields of type String, the primitive types and List are mapped.
 *
 * @param <T> the class to map onto
 */
public class ObjectMapper<T> {

    private final Class<T> clazz;

    public ObjectMapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Creates a new instance of the class with its fields read from the JSON object.
     *
     * @param jsonObject the JSON object
     * @return the new instance
     */
    public T read(JsonObject jsonObject) {
        try {
            // The class needs a no-argument constructor of any visibility. Without one,
            // NoSuchMethodException ends up wrapped in the IllegalStateException below.
            final Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T object = constructor.newInstance();
            // Only fields declared by this class are read, so fields inherited from a superclass
            // are never set.
            for (Field field : clazz.getDeclaredFields()) {
                final JsonValue value = jsonObject.get(field.getName());
                // Static fields, missing keys and JSON null all leave the field at the value the
                // constructor gave it.
                if (Modifier.isStatic(field.getModifiers()) || value == null || value.getValueType() == JsonValue.ValueType.NULL) {
                    continue;
                }
                // A JSON value that does not fit the field type gives null here, so the field
                // keeps its value. For example, a JSON string for an int field.
                final Object fieldValue = toFieldValue(value, field.getType());
                if (fieldValue != null) {
                    field.setAccessible(true);
                    field.set(object, fieldValue);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not map JSON onto " + clazz.getName(), e);
        }
    }

    private static Object toFieldValue(JsonValue value, Class<?> type) {
        if (type == String.class) {
            // A non-string value is stored as its JSON text, so 36 becomes "36".
            return value instanceof JsonString ? ((JsonString) value).getString() : value.toString();
        } else if (value instanceof JsonNumber) {
            final JsonNumber number = (JsonNumber) value;
            if (type == int.class || type == Integer.class) {
                // The fraction is dropped, so 36.9 becomes 36.
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                // The value is read as a double and narrowed, so digits beyond float precision are
                // rounded.
                return (float) number.doubleValue();
            }
        } else if (type == boolean.class || type == Boolean.class) {
            // Only JSON true gives true, and the string "true" gives false. A number for a boolean
            // field is taken by the number branch and leaves the field unchanged.
            return value == JsonValue.TRUE;
        } else if (List.class.isAssignableFrom(type) && value instanceof JsonArray) {
            // Items are always strings, whatever the list's declared element type. Non-string
            // items become their JSON text.
            final List<String> list = new ArrayList<>();
            for (JsonValue item : (JsonArray) value) {
                list.add(item instanceof JsonString ? ((JsonString) item).getString() : item.toString());
            }
            return list;
        }
        return null;
    }
}
