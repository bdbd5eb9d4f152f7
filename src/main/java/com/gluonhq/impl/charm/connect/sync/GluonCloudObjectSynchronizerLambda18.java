package com.gluonhq.impl.charm.connect.sync;

import com.gluonhq.impl.charm.connect.CharmObservableObjectImpl;

final class GluonCloudObjectSynchronizerLambda18 implements Runnable {
    private final CharmObservableObjectImpl charmObservableObjectImpl;
    private final Exception exception;

    private GluonCloudObjectSynchronizerLambda18(CharmObservableObjectImpl charmObservableObjectImpl, Exception exception) {
        this.charmObservableObjectImpl = charmObservableObjectImpl;
        this.exception = exception;
    }

    private static Runnable get$Lambda(CharmObservableObjectImpl charmObservableObjectImpl, Exception exception) {
        return new GluonCloudObjectSynchronizerLambda18(charmObservableObjectImpl, exception);
    }

    @Override
    public void run() {
        GluonCloudObjectSynchronizer._lambda$null$71(this.charmObservableObjectImpl, this.exception);
    }

    public static Runnable lambdaFactory$(CharmObservableObjectImpl charmObservableObjectImpl, Exception exception) {
        return new GluonCloudObjectSynchronizerLambda18(charmObservableObjectImpl, exception);
    }
}
