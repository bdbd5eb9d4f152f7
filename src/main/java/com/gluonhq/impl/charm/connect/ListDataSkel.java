/*
 * Data skeleton for an element of an observable list whose field change listeners push local edits
 * to the list's synchronizer.
 */
package com.gluonhq.impl.charm.connect;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class ListDataSkel<E> extends DataSkel<E, CharmObservableListImpl<E>> {

    private static final Logger LOG = NetworkLogger.getLogger();

    public ListDataSkel(CharmObservableListImpl<E> list) {
        super(list);
    }


    @Override
    public ChangeListener createChangeListener(String key, CharmObservableListImpl<E> list) {
        return (ObservableValue observable, Object oldValue, Object newValue) -> {
            try {
                Object proxyValue = proxy.get(key);
                LOG.log(Level.FINE, "Proxy: " + proxyValue + ", NewValue: " + newValue);

                    // Null-safe inequality: proxy null and new "x" stores the field, while proxy
                    // "x" and new "x" does nothing.
                    if ((proxyValue == null && newValue != null) ||
                            (proxyValue != null && !proxyValue.equals(newValue))) {
                        list.getSynchronizer().storeField(list, getUid(), getObject(), key);

                        // Recorded only after storeField returns, so a store that throws leaves
                        // the old proxy value and the next change tries again.
                        proxy.put(key, newValue);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }
}
