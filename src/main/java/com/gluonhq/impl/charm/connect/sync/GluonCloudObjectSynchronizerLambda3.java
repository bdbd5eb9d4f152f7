package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda3 implements Runnable {
    private final CharmObservableObject charmObservableObject;
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final RestSource restSource;

    private GluonCloudObjectSynchronizerLambda3(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        this.charmObservableObject = charmObservableObject;
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.restSource = restSource;
    }

    private static Runnable get$Lambda(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda3(charmObservableObject, charmObservableObjectImpl, restSource);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$updateObject$67(this.charmObservableObject, this.charmObservableObjectImpl, this.restSource);
    }

    public static Runnable lambdaFactory$(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda3(charmObservableObject, charmObservableObjectImpl, restSource);
    }
}
