package com.gluonhq.charm.connect.service;

import javafx.collections.ObservableList;

/**
 * A list that is related to asynchronous persistence operations, such as 
 * would be performed when synchronizing with a server.
 */
public interface CharmObservableList<E> extends CharmObservable, ObservableList<E> {
}
