/*
 * Responds to a new header cell factory on the view. It rebuilds the inner list's cell factory and
 * builds a fresh floating-header cell from the new factory. It then requests layout and refills
 * that cell for the current header index.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.Callback;

final class CellHeaderFactoryListener implements ChangeListener {

    private final CharmListViewSkin skin;
    private final CharmListView view;

    private CellHeaderFactoryListener(CharmListViewSkin skin, CharmListView view) {
        this.skin = skin;
        this.view = view;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        skin.listView.setCellFactory(new CellFactory(skin, view));
        // The new value is used as a Callback and called with the view, and the cell it returns
        // replaces the skin's header cell.
        skin.headerCell = (CharmListCell)((Callback)newValue).call(view);
        view.requestLayout();
        // With headerIndex at -1 no item is fed in, and only the new cell's current text, graphic
        // and gap are copied into the label.
        skin.updateHeaderCell(skin.headerIndex.get());
    }

    public static ChangeListener create(CharmListViewSkin skin, CharmListView view) {
        return new CellHeaderFactoryListener(skin, view);
    }
}
