/*
 * Routes changes of a list property to the static itemsChanged method of CharmListViewSkin with
 * the skin captured by create. The private constructor leaves create as the only way to build one.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

// Forwards list property changes to the list view skin
final class ListValueListener implements ChangeListener {
    private final CharmListViewSkin owner;

    private ListValueListener(CharmListViewSkin owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue value, Object oldValue, Object newValue) {
        // Both values are cast to ObservableList, so a property holding another type throws
        // ClassCastException.
        CharmListViewSkin.itemsChanged(owner, value, (ObservableList) oldValue, (ObservableList) newValue);
    }

    public static ChangeListener create(CharmListViewSkin skin) {
        return new ListValueListener(skin);
    }
}
