/*
 * Data skeleton that simply holds one deserialized value and creates no change listener.
 */
package com.gluonhq.impl.charm.connect;

import javafx.beans.value.ChangeListener;

public class ObjectDataProxy<T> extends DataSkel<T, CharmObservableImpl<T>> {

    private final T value;

    public ObjectDataProxy(T value) {
        this.value = value;
    }

    @Override
    public T getObject() {
        return value;
    }

    @Override
    public ChangeListener createChangeListener(String key, CharmObservableImpl<T> charmObservable) {
        return null;
    }

}
