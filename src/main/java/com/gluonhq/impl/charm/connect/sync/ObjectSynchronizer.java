/*
 * Contract for syncing one CharmObservableObjectImpl: storing, updating, retrieving or deleting
 * the whole object, or storing just one of its fields by name.
 */
package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

public interface ObjectSynchronizer<T>
{
    public void storeObject(CharmObservableObjectImpl<T> object);

    public void updateObject(CharmObservableObjectImpl<T> object);

    public void retrieveObject(CharmObservableObjectImpl<T> object);

    public void deleteObject(CharmObservableObjectImpl<T> object);

    public void storeField(CharmObservableObjectImpl<T> object, String fieldName);
}
