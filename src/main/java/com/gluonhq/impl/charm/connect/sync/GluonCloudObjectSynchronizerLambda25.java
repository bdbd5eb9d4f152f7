package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda25 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;

    private GluonCloudObjectSynchronizerLambda25(CharmObservableObjectImpl charmObservableObjectImpl) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda25(charmObservableObjectImpl);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$60(this.charmObservableObjectImpl);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda25(charmObservableObjectImpl);
    }
}
