package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;

final class GluonCloudListSynchronizerLambda2
implements Runnable {
    private final GluonCloudListSynchronizer gluonCloudListSynchronizer;
    private final CharmObservableObject charmObservableObject;
    private final CharmObservableListImpl charmObservableListImpl;
    private final RestSource restSource;

    private GluonCloudListSynchronizerLambda2(GluonCloudListSynchronizer gluonCloudListSynchronizer, CharmObservableObject charmObservableObject, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        this.gluonCloudListSynchronizer = gluonCloudListSynchronizer;
        this.charmObservableObject = charmObservableObject;
        this.charmObservableListImpl = charmObservableListImpl;
        this.restSource = restSource;
    }

    private static Runnable get$Lambda(GluonCloudListSynchronizer gluonCloudListSynchronizer, CharmObservableObject charmObservableObject, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda2(gluonCloudListSynchronizer, charmObservableObject, charmObservableListImpl, restSource);
    }

    @Override
    public void run() {
        this.gluonCloudListSynchronizer._lambda$retrieveList$36(this.charmObservableObject, this.charmObservableListImpl, this.restSource);
    }

    public static Runnable lambdaFactory$(GluonCloudListSynchronizer gluonCloudListSynchronizer, CharmObservableObject charmObservableObject, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda2(gluonCloudListSynchronizer, charmObservableObject, charmObservableListImpl, restSource);
    }
}
