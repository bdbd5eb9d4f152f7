/*
 * Routes changes of a function property to the static headersFunctionChanged method of
 * CharmListViewSkin with the skin captured by create. The private constructor leaves create as the
 * only way to build one.
 */
package com.gluonhq.impl.charm.listview;

import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Forwards function property changes to the list view skin
final class FunctionValueListener implements ChangeListener {
    private final CharmListViewSkin owner;

    private FunctionValueListener(CharmListViewSkin owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue value, Object oldValue, Object newValue) {
        // Both values are cast to Function, so a property holding another type throws
        // ClassCastException here.
        CharmListViewSkin.headersFunctionChanged(owner, value, (Function) oldValue, (Function) newValue);
    }

    public static ChangeListener create(CharmListViewSkin skin) {
        return new FunctionValueListener(skin);
    }
}
