package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GluonCloudObjectSynchronizerLambda8 implements ChangeListener {
    private final CharmObservableObjectImpl impl;
    private final CharmObservableObject object;
    private final RestSource source;

    private GluonCloudObjectSynchronizerLambda8(CharmObservableObjectImpl impl, CharmObservableObject object, RestSource source)
    {
        this.impl = impl;
        this.object = object;
        this.source = source;
    }

    private static ChangeListener create(CharmObservableObjectImpl impl, CharmObservableObject object, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda8(impl, object, source);
    }

    @Override
    public void changed(ObservableValue value, Object oldValue, Object newValue)
    {
        GluonCloudObjectSynchronizer.storeFieldChangeLambda(impl, object, source, value, (CharmObservable.State) oldValue, (CharmObservable.State) newValue);
    }

    public static ChangeListener lambdaFactory(CharmObservableObjectImpl impl, CharmObservableObject object, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda8(impl, object, source);
    }
}
