package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda17 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;

    private GluonCloudObjectSynchronizerLambda17(CharmObservableObjectImpl charmObservableObjectImpl) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda17(charmObservableObjectImpl);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$70(this.charmObservableObjectImpl);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda17(charmObservableObjectImpl);
    }
}
