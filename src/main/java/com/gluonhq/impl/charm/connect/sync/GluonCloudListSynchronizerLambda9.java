package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableListImpl;
import com.gluonhq.impl.charm.connect.ListDataSkel;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GluonCloudListSynchronizerLambda9
implements ChangeListener {
    private final ListDataSkel listDataSkel;
    private final CharmObservableListImpl charmObservableListImpl;
    private final RestSource restSource;
    private final CharmObservableObject charmObservableObject;

    private GluonCloudListSynchronizerLambda9(ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource, CharmObservableObject charmObservableObject) {
        this.listDataSkel = listDataSkel;
        this.charmObservableListImpl = charmObservableListImpl;
        this.restSource = restSource;
        this.charmObservableObject = charmObservableObject;
    }

    private static ChangeListener get$Lambda(ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource, CharmObservableObject charmObservableObject) {
        return new GluonCloudListSynchronizerLambda9(listDataSkel, charmObservableListImpl, restSource, charmObservableObject);
    }

    @Override
    public void changed(ObservableValue observableValue, Object object, Object object2) {
        GluonCloudListSynchronizer._lambda$null$39(this.listDataSkel, this.charmObservableListImpl, this.restSource, this.charmObservableObject, observableValue, (CharmObservable.State)object, (CharmObservable.State)object2);
    }

    public static ChangeListener lambdaFactory$(ListDataSkel listDataSkel, CharmObservableListImpl charmObservableListImpl, RestSource restSource, CharmObservableObject charmObservableObject) {
        return new GluonCloudListSynchronizerLambda9(listDataSkel, charmObservableListImpl, restSource, charmObservableObject);
    }
}
