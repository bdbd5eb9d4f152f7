package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda22 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final CharmObservableObject charmObservableObject;

    private GluonCloudObjectSynchronizerLambda22(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.charmObservableObject = charmObservableObject;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject) {
        return new GluonCloudObjectSynchronizerLambda22(charmObservableObjectImpl, charmObservableObject);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$65(this.charmObservableObjectImpl, this.charmObservableObject);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject) {
        return new GluonCloudObjectSynchronizerLambda22(charmObservableObjectImpl, charmObservableObject);
    }
}
