package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda21 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;

    private GluonCloudObjectSynchronizerLambda21(CharmObservableObjectImpl charmObservableObjectImpl) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda21(charmObservableObjectImpl);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$64(this.charmObservableObjectImpl);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda21(charmObservableObjectImpl);
    }
}
