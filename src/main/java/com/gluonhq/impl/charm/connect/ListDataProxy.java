/*
 * Holds one list read from the server: the deserialized objects in payload and, in rawList, their
 * matching ListDataSkel wrappers carrying uid and raw payload.
 */
package com.gluonhq.impl.charm.connect;

import javafx.collections.ObservableList;

public class ListDataProxy<E> {

    private ObservableList<E> payload;

    private ObservableList<ListDataSkel<E>> rawList;

    public ListDataProxy() {
        super();
    }

    public void setPayload(ObservableList payload) {
        this.payload = payload;
    }

    public ObservableList getPayload() {
        return payload;
    }

    public ObservableList<ListDataSkel<E>> getRawList() {
        return rawList;
    }

    public void setRawList(ObservableList<ListDataSkel<E>> rawList) {
        this.rawList = rawList;
    }
}
