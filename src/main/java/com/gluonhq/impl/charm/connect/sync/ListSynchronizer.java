/*
 * Contract for persisting a CharmObservableListImpl, either the whole list in either direction or
 * one named field of one element identified by a string.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableListImpl;

public interface ListSynchronizer<E>
{
    public void storeList(CharmObservableListImpl<E> list);

    public void retrieveList(CharmObservableListImpl<E> list);

    public void storeField(CharmObservableListImpl<E> list, String objectIdentifier, E object, String fieldName);
}
