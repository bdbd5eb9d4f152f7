package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda9 implements Runnable {
    private final CharmObservableObjectImpl impl;

    private GluonCloudObjectSynchronizerLambda9(CharmObservableObjectImpl impl)
    {
        this.impl = impl;
    }

    private static Runnable create(CharmObservableObjectImpl impl)
    {
        return new GluonCloudObjectSynchronizerLambda9(impl);
    }

    @Override
    public void run()
    {
        GluonCloudObjectSynchronizer.finishDeleteLambda(impl);
    }

    public static Runnable lambdaFactory(CharmObservableObjectImpl impl)
    {
        return new GluonCloudObjectSynchronizerLambda9(impl);
    }
}
