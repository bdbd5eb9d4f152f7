package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda6 implements Runnable {
    private final GluonCloudObjectSynchronizer synchronizer;
    private final CharmObservableObject object;
    private final CharmObservableObjectImpl impl;
    private final RestSource source;

    private GluonCloudObjectSynchronizerLambda6(GluonCloudObjectSynchronizer synchronizer, CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        this.synchronizer = synchronizer;
        this.object = object;
        this.impl = impl;
        this.source = source;
    }

    private static Runnable create(GluonCloudObjectSynchronizer synchronizer, CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda6(synchronizer, object, impl, source);
    }

    @Override
    public void run()
    {
        synchronizer.deleteObjectLambda(object, impl, source);
    }

    public static Runnable lambdaFactory(GluonCloudObjectSynchronizer synchronizer, CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda6(synchronizer, object, impl, source);
    }
}
