package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GluonCloudObjectSynchronizerLambda20 implements ChangeListener {
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final CharmObservableObject charmObservableObject;
    private final RestSource restSource;

    private GluonCloudObjectSynchronizerLambda20(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject, RestSource restSource) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.charmObservableObject = charmObservableObject;
        this.restSource = restSource;
    }

    private static ChangeListener get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda20(charmObservableObjectImpl, charmObservableObject, restSource);
    }

    @Override
    public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
        GluonCloudObjectSynchronizer._lambda$null$66(this.charmObservableObjectImpl, this.charmObservableObject, this.restSource, observableValue, (CharmObservable.State) oldValue, (CharmObservable.State) newValue);
    }

    public static ChangeListener lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl, CharmObservableObject charmObservableObject, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda20(charmObservableObjectImpl, charmObservableObject, restSource);
    }
}
