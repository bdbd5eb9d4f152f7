package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableListImpl;

public interface ListSynchronizer<E>
{
    public void storeList(CharmObservableListImpl<E> destination);

    public void retrieveList(CharmObservableListImpl<E> destination);

    public void storeField(CharmObservableListImpl<E> destination, String key, E field, String identifier);
}
