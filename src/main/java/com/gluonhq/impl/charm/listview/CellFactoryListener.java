/*
 * Adapts a raw change listener into a call to the static cellFactoryChanged method of
 * CharmListViewSkin. The skin and list view captured by create are passed along, so one static
 * handler can serve every skin instance.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListView;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.Callback;

// Forwards callback property changes of a list view to the list view skin
final class CellFactoryListener implements ChangeListener {
    private final CharmListViewSkin owner;
    private final CharmListView control;

    private CellFactoryListener(CharmListViewSkin owner, CharmListView view) {
        this.owner = owner;
        control = view;
    }

    @Override
    public final void changed(ObservableValue value, Object oldValue, Object newValue) {
        // Both values are cast to Callback, so a property holding another type throws
        // ClassCastException here.
        CharmListViewSkin.cellFactoryChanged(owner, control, value, (Callback) oldValue, (Callback) newValue);
    }

    public static ChangeListener create(CharmListViewSkin skin, CharmListView view) {
        return new CellFactoryListener(skin, view);
    }
}
