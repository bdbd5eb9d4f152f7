package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.ListDataSkel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GluonCloudListSynchronizerLambda8
implements ChangeListener {
    private final ListDataSkel listDataSkel;
    private final RestSource restSource;
    private final CharmObservableObject charmObservableObject;

    private GluonCloudListSynchronizerLambda8(ListDataSkel listDataSkel, RestSource restSource, CharmObservableObject charmObservableObject) {
        this.listDataSkel = listDataSkel;
        this.restSource = restSource;
        this.charmObservableObject = charmObservableObject;
    }

    private static ChangeListener get$Lambda(ListDataSkel listDataSkel, RestSource restSource, CharmObservableObject charmObservableObject) {
        return new GluonCloudListSynchronizerLambda8(listDataSkel, restSource, charmObservableObject);
    }

    @Override
    public void changed(ObservableValue observableValue, Object object, Object object2) {
        GluonCloudListSynchronizer._lambda$null$41(this.listDataSkel, this.restSource, this.charmObservableObject, observableValue, (CharmObservable.State)object, (CharmObservable.State)object2);
    }

    public static ChangeListener lambdaFactory$(ListDataSkel listDataSkel, RestSource restSource, CharmObservableObject charmObservableObject) {
        return new GluonCloudListSynchronizerLambda8(listDataSkel, restSource, charmObservableObject);
    }
}
