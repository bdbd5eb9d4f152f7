/*
 * Routes changes of a comparator property to the static comparatorChanged method of
 * CharmListViewSkin with the skin captured by create. The private constructor leaves create as the
 * only way to build one.
 */
package com.gluonhq.impl.charm.listview;

import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Forwards comparator property changes to the list view skin
final class SortComparatorListener implements ChangeListener {
    private final CharmListViewSkin owner;

    private SortComparatorListener(CharmListViewSkin owner) {
        this.owner = owner;
    }

    @Override
    public final void changed(ObservableValue value, Object oldValue, Object newValue) {
        // Both values are cast to Comparator, so a property holding another type throws
        // ClassCastException.
        CharmListViewSkin.comparatorChanged(owner, value, (Comparator) oldValue, (Comparator) newValue);
    }

    public static ChangeListener create(CharmListViewSkin skin) {
        return new SortComparatorListener(skin);
    }
}
