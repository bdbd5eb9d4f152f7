package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;
import com.gluonhq.impl.charm.connect.ListDataSkel;

final class GluonCloudListSynchronizerLambda4
implements Runnable {
    private final CharmObservableObject charmObservableObject;
    private final ListDataSkel listDataSkel;
    private final CharmObservableListImpl charmObservableListImpl;
    private final RestSource restSource;

    private GluonCloudListSynchronizerLambda4(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        this.charmObservableObject = charmObservableObject;
        this.listDataSkel = listDataSkel;
        this.charmObservableListImpl = charmObservableListImpl;
        this.restSource = restSource;
    }

    private static Runnable get$Lambda(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda4(charmObservableObject, listDataSkel, charmObservableListImpl, restSource);
    }

    @Override
    public void run() {
        GluonCloudListSynchronizer._lambda$addItemToList$40(this.charmObservableObject, this.listDataSkel, this.charmObservableListImpl, this.restSource);
    }

    public static Runnable lambdaFactory$(CharmObservableObject charmObservableObject, ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource) {
        return new GluonCloudListSynchronizerLambda4(charmObservableObject, listDataSkel, charmObservableListImpl, restSource);
    }
}
