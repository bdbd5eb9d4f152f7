/*
 * Routes invalidations to the static scrollValueInvalidated method of SkinListener with the owner
 * captured by create. Invalidation listeners receive only the observable, with no old or new
 * value.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

// Updates the floating header as the list scrolls
final class ObservableInvalidationListener implements InvalidationListener {
    private final SkinListener owner;

    private ObservableInvalidationListener(SkinListener owner) {
        this.owner = owner;
    }

    @Override
    public final void invalidated(Observable observable) {
        SkinListener.scrollValueInvalidated(owner, observable);
    }

    public static InvalidationListener create(SkinListener skinListener) {
        return new ObservableInvalidationListener(skinListener);
    }
}
