package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;
import com.gluonhq.impl.charm.connect.ObjectDataProxy;

final class GluonCloudObjectSynchronizerLambda16 implements Runnable {
    private final ObjectDataProxy objectDataProxy;
    private final CharmObservableObjectImpl charmObservableObjectImpl;

    private GluonCloudObjectSynchronizerLambda16(ObjectDataProxy objectDataProxy, CharmObservableObjectImpl charmObservableObjectImpl) {
        this.objectDataProxy = objectDataProxy;
        this.charmObservableObjectImpl = charmObservableObjectImpl;
    }

    private static Runnable get$Lambda(ObjectDataProxy objectDataProxy, CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda16(objectDataProxy, charmObservableObjectImpl);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$69(this.objectDataProxy, this.charmObservableObjectImpl);
    }

    public static Runnable lambdaFactory$(ObjectDataProxy objectDataProxy, CharmObservableObjectImpl charmObservableObjectImpl) {
        return new GluonCloudObjectSynchronizerLambda16(objectDataProxy, charmObservableObjectImpl);
    }
}
