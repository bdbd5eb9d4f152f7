package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

import java.io.IOException;

final class GluonCloudObjectSynchronizerLambda4 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final IOException ioException;

    private GluonCloudObjectSynchronizerLambda4(CharmObservableObjectImpl charmObservableObjectImpl, IOException ioException) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.ioException = ioException;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl, IOException ioException) {
        return new GluonCloudObjectSynchronizerLambda4(charmObservableObjectImpl, ioException);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$retrieveObject$68(this.charmObservableObjectImpl, this.ioException);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl, IOException ioException) {
        return new GluonCloudObjectSynchronizerLambda4(charmObservableObjectImpl, ioException);
    }
}
