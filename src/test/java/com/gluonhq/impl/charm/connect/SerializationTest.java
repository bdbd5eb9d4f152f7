/*
 * Pins which fields CharmConnectObjectIntrospector keeps, and checks that the metadata from
 * SerializationUtils round-trips values through serialize, serializeToString and deserialize, both
 * for a plain class and for a Map. AllFields holds one field of each kind: the first test compares
 * only the set of kept names, and the second fills each kept field with its own value and compares
 * the copy.
 */
package com.gluonhq.impl.charm.connect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The field rules of the introspector and the types that the metadata classes serialize.
 */
public class SerializationTest {

    /** Every kind of field the introspector meets. */
    public static class AllFields {
        /**
         * Static fields, final non-property fields and unsupported types such as List are expected
         * to be dropped.
         */
        static int ignoredStatic;
        final int ignoredFinal = 1;
        List<String> ignoredType = new ArrayList<>();
        /**
         * A final property field is still expected to be kept, since its value changes through set
         * and the field itself is never assigned.
         */
        final StringProperty finalProperty = new SimpleStringProperty();
        boolean aBoolean;
        double aDouble;
        float aFloat;
        int anInt;
        long aLong;
        String aString;
        BooleanProperty booleanProperty = new SimpleBooleanProperty();
        DoubleProperty doubleProperty = new SimpleDoubleProperty();
        FloatProperty floatProperty = new SimpleFloatProperty();
        IntegerProperty integerProperty = new SimpleIntegerProperty();
        LongProperty longProperty = new SimpleLongProperty();
    }

    @Test
    void introspectorKeepsSupportedNonStaticFieldsAndFinalProperties() {
        Set<String> names = new HashSet<>();
        // Only names are gathered into a Set, so field order and duplicate names are not checked.
        new CharmConnectObjectIntrospector<>(AllFields.class).introspect().getFields().forEach(f -> names.add(f.getName()));
        assertEquals(Set.of("finalProperty", "aBoolean", "aDouble", "aFloat", "anInt", "aLong", "aString",
                "booleanProperty", "doubleProperty", "floatProperty", "integerProperty", "longProperty"), names);
    }

    @Test
    void classMetadataRoundTripsEveryFieldType() {
        AllFields source = new AllFields();
        source.aBoolean = true;
        source.aDouble = 1.25;
        source.aFloat = 2.5f;
        source.anInt = 3;
        // 4,000,000,000 is above the int maximum of 2,147,483,647, so a long written or read as an
        // int would fail here.
        source.aLong = 4_000_000_000L;
        source.aString = "text";
        source.booleanProperty.set(true);
        source.doubleProperty.set(5.5);
        source.floatProperty.set(6.5f);
        source.integerProperty.set(7);
        source.longProperty.set(8L);
        CharmConnectMetadata<AllFields> metadata = SerializationUtils.getOrCreateObjectMetadata(AllFields.class);

        AllFields copy = metadata.deserialize(SerializationUtils.serializeToString(metadata.serialize(source)));
        assertEquals(List.of(true, 1.25, 2.5f, 3, 4_000_000_000L, "text", true, 5.5, 6.5f, 7, 8L),
                List.of(copy.aBoolean, copy.aDouble, copy.aFloat, copy.anInt, copy.aLong, copy.aString,
                        copy.booleanProperty.get(), copy.doubleProperty.get(), copy.floatProperty.get(),
                        copy.integerProperty.get(), copy.longProperty.get()));
        // finalProperty is never set, so it holds null; it must come back as null, not as the text
        // null or an empty string.
        assertNull(copy.finalProperty.get(), "a null StringProperty is written as JSON null");
    }

    @Test
    void mapMetadataKeepsEachValueType() {
        Map<String, Object> source = new HashMap<>();
        source.put("boolean", true);
        source.put("double", 1.5);
        source.put("float", 2.5f);
        source.put("int", 3);
        source.put("long", 4L);
        source.put("string", "s");
        source.put("stringProperty", new SimpleStringProperty("p"));
        source.put("integerProperty", new SimpleIntegerProperty(5));
        source.put("emptyStringProperty", new SimpleStringProperty());
        source.put("nothing", null);
        // The raw Map class selects the metadata for maps, which must keep the type of each value.
        CharmConnectMetadata<Map> metadata = SerializationUtils.getOrCreateObjectMetadata(Map.class);

        Map copy = metadata.deserialize(SerializationUtils.serializeToString(metadata.serialize(source)));
        // List equality compares boxed types, so a Float read back as Double, or a Long as
        // Integer, fails even though the numbers are equal.
        assertEquals(List.of(true, 1.5, 2.5f, 3, 4L, "s"), List.of(copy.get("boolean"), copy.get("double"),
                copy.get("float"), copy.get("int"), copy.get("long"), copy.get("string")));
        // Property values must come back as property objects holding the value, not as the bare
        // value.
        assertEquals("p", ((StringProperty) copy.get("stringProperty")).get());
        assertEquals(5, ((IntegerProperty) copy.get("integerProperty")).get());
        // deserializeField reads one key straight from the serialized form, without the string
        // step.
        assertEquals(5, ((IntegerProperty) metadata.deserializeField("integerProperty", metadata.serialize(source))).get());
        assertNull(((StringProperty) copy.get("emptyStringProperty")).get());
        // An empty StringProperty comes back as a property holding null, from both the full round
        // trip and deserializeField.
        assertNull(((StringProperty) metadata.deserializeField("emptyStringProperty", metadata.serialize(source))).get());
        // A missing key and a null value both give null here, so either way passes.
        assertNull(copy.get("nothing"));
    }
}
