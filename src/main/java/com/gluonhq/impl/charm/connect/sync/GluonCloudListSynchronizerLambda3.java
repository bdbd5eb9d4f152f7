package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;

final class GluonCloudListSynchronizerLambda3
implements Runnable {
    private final CharmObservableObject charmObservableObject;
    private final String string;
    private final RestSource restSource;

    private GluonCloudListSynchronizerLambda3(CharmObservableObject charmObservableObject, String string, RestSource restSource) {
        this.charmObservableObject = charmObservableObject;
        this.string = string;
        this.restSource = restSource;
    }

    private static Runnable get$Lambda(CharmObservableObject charmObservableObject, String string, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda3(charmObservableObject, string, restSource);
    }

    @Override
    public void run() {
        GluonCloudListSynchronizer._lambda$storeField$38(this.charmObservableObject, this.string, this.restSource);
    }

    public static Runnable lambdaFactory$(CharmObservableObject charmObservableObject, String string, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda3(charmObservableObject, string, restSource);
    }
}
