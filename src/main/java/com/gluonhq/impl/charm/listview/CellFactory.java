package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListView;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

// The cell factory of the inner list view: each cell shows a header or a regular cell
final class CellFactory<T> implements Callback<ListView<T>, ListCell<T>> {

    /**
     * Package-visible, so classes in this package can read them through the factory.
     */
    final CharmListViewSkin skin;
    final CharmListView view;

    CellFactory(CharmListViewSkin skin, CharmListView view) {
        this.skin = skin;
        this.view = view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final ListCell<T> call(ListView<T> listView) {
        // A new cell is made on every call, and each one is given this factory.
        return new FactoryCell(this);
    }
}
