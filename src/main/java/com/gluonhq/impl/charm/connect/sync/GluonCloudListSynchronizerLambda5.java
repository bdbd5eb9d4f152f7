package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.ListDataSkel;

final class GluonCloudListSynchronizerLambda5
implements Runnable {
    private final CharmObservableObject charmObservableObject;
    private final ListDataSkel listDataSkel;
    private final RestSource restSource;

    private GluonCloudListSynchronizerLambda5(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, RestSource restSource) {
        this.charmObservableObject = charmObservableObject;
        this.listDataSkel = listDataSkel;
        this.restSource = restSource;
    }

    private static Runnable get$Lambda(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda5(charmObservableObject, listDataSkel, restSource);
    }

    @Override
    public void run() {
        GluonCloudListSynchronizer._lambda$updateItem$42(this.charmObservableObject, this.listDataSkel, this.restSource);
    }

    public static Runnable lambdaFactory$(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda5(charmObservableObject, listDataSkel, restSource);
    }
}
