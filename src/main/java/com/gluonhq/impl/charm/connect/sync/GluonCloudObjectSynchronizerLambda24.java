package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;
import com.gluonhq.impl.charm.connect.ObjectDataProxy;

final class GluonCloudObjectSynchronizerLambda24 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final ObjectDataProxy objectDataProxy;

    private GluonCloudObjectSynchronizerLambda24(CharmObservableObjectImpl charmObservableObjectImpl, ObjectDataProxy objectDataProxy) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.objectDataProxy = objectDataProxy;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl, ObjectDataProxy objectDataProxy) {
        return new GluonCloudObjectSynchronizerLambda24(charmObservableObjectImpl, objectDataProxy);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$59(this.charmObservableObjectImpl, this.objectDataProxy);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl, ObjectDataProxy objectDataProxy) {
        return new GluonCloudObjectSynchronizerLambda24(charmObservableObjectImpl, objectDataProxy);
    }
}
