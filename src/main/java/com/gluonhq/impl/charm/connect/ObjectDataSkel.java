/*
 * Returns change listeners for one watched object. Each listener compares a key's new value with
 * the one last recorded in the inherited proxy. Only when they differ does it ask the object's
 * synchronizer to store that field, then record the new value.
 */
package com.gluonhq.impl.charm.connect;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ObjectDataSkel<T> extends DataSkel<T, CharmObservableObjectImpl<T>> {

    private static final Logger LOG = NetworkLogger.getLogger();

    public ObjectDataSkel(CharmObservableObjectImpl<T> object) {
        super(object);
    }

    @Override
    public ChangeListener createChangeListener(String key, CharmObservableObjectImpl<T> object) {
        return (ObservableValue observable, Object oldValue, Object newValue) -> {
            Object proxyValue = proxy.get(key);
            LOG.log(Level.FINE, "Proxy: "+proxyValue + ", NewValue: "+newValue);
            // newValue can be null or not null
            if ((proxyValue == null && newValue != null) || (proxyValue != null && !proxyValue.equals(newValue))) {
                object.getSynchronizer().storeField(object, key);
                proxy.put(key, newValue);
            }
        };
    }

}
