package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda7 implements Runnable {
    private final CharmObservableObject object;
    private final CharmObservableObjectImpl impl;
    private final RestSource source;

    private GluonCloudObjectSynchronizerLambda7(CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        this.object = object;
        this.impl = impl;
        this.source = source;
    }

    private static Runnable create(CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda7(object, impl, source);
    }

    @Override
    public void run()
    {
        GluonCloudObjectSynchronizer.storeFieldLambda(object, impl, source);
    }

    public static Runnable lambdaFactory(CharmObservableObject object, CharmObservableObjectImpl impl, RestSource source)
    {
        return new GluonCloudObjectSynchronizerLambda7(object, impl, source);
    }
}
