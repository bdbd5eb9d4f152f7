/*
 * Builds the field metadata for a class by reflecting over its own declared fields and keeping
 * only those whose type can be synchronised. A field must be non-static and of an exact listed
 * type: the primitives boolean, double, float, int and long, String, or one of the matching JavaFX
 * property types. A final field passes only if it is one of the property types. Each kept field is
 * made accessible inside a privileged action, and a field that refuses is logged and left out.
 */
package com.gluonhq.impl.charm.connect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.StringProperty;

public class CharmConnectObjectIntrospector<T> {
    
    private static final Logger LOG = Logger.getLogger(CharmConnectObjectIntrospector.class.getName());

    /**
     * Membership is tested with List.contains on the field's declared type, so only exact matches
     * count; a field declared as SimpleStringProperty or Integer is rejected.
     */
    private static final List<Class<?>> validFieldClasses = Arrays.asList(
            boolean.class, double.class, float.class, int.class, long.class, String.class,
            BooleanProperty.class, DoubleProperty.class, FloatProperty.class, IntegerProperty.class, 
            LongProperty.class, StringProperty.class);

    /**
     * A final property field can still have its value changed through the property, while a final
     * primitive or String cannot, so only property types are allowed as final.
     */
    private static final List<Class<?>> validFinalClasses = Arrays.asList(
            BooleanProperty.class, DoubleProperty.class, FloatProperty.class, IntegerProperty.class, 
            LongProperty.class, StringProperty.class);
    
    private final Class<T> klass;
    
    public CharmConnectObjectIntrospector(Class<T> klass) {
        this.klass = klass;
    }
    
    public CharmConnectMetadataClass<T> introspect() {
        CharmConnectMetadataClass<T> metadata = new CharmConnectMetadataClass<>(klass);

        // getDeclaredFields returns only fields declared on klass itself, so inherited fields are
        // never introspected.
        final Field[] fields = klass.getDeclaredFields();
        for (final Field field : fields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                Class<?> fieldType = field.getType();
                // For example, a final int field stops here, while a final IntegerProperty field
                // goes on to the type check.
                if (!Modifier.isFinal(field.getModifiers()) || validFinalClasses.contains(fieldType)) {
                    if (validFieldClasses.contains(fieldType)) {
                        if (!field.isAccessible()) {
                            // The lambda turns any exception from setAccessible into false, so a
                            // refusal becomes a skipped field instead of failing the whole
                            // introspection.
                            final boolean succeeded = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
                                try {
                                    field.setAccessible(true);
                                    return true;
                                } catch (Exception e) {
                                    return false;
                                }
                            });
                            if (!succeeded) {
                                LOG.log(Level.WARNING, "Could not make inaccessible field {0}.{1} accessible", new Object[]{klass.getName(), field.getName()});
                                continue;
                            }
                        }
                        metadata.getFields().add(field);
                    }
                }
            }
        }
        return metadata;
    }
    
}
