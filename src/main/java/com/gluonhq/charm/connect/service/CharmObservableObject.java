package com.gluonhq.charm.connect.service;

import javafx.beans.value.ObservableObjectValue;

/**
 * A value that is related to asynchronous persistence operations, such as 
 * would be performed when synchronizing with a server.
 */
public interface CharmObservableObject<T> extends CharmObservable, ObservableObjectValue<T> {
}
