package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.charm.connect.data.source.RestSource;
import com.gluonhq.charm.connect.service.CharmObservable;
import com.gluonhq.charm.connect.service.CharmObservableObject;
import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class GluonCloudObjectSynchronizerLambda15 implements ChangeListener {
    private final CharmObservableObject charmObservableObject;
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final RestSource restSource;

    private GluonCloudObjectSynchronizerLambda15(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        this.charmObservableObject = charmObservableObject;
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.restSource = restSource;
    }

    private static ChangeListener get$Lambda(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda15(charmObservableObject, charmObservableObjectImpl, restSource);
    }

    @Override
    public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
        GluonCloudObjectSynchronizer._lambda$null$73(this.charmObservableObject, this.charmObservableObjectImpl, this.restSource, observableValue, (CharmObservable.State) oldValue, (CharmObservable.State) newValue);
    }

    public static ChangeListener lambdaFactory$(CharmObservableObject charmObservableObject, CharmObservableObjectImpl charmObservableObjectImpl, RestSource restSource) {
        return new GluonCloudObjectSynchronizerLambda15(charmObservableObject, charmObservableObjectImpl, restSource);
    }
}
