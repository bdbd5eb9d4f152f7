package com.gluonhq.charm.glisten.control;

import javafx.scene.control.ListCell;

/**
 * A cell of a {@link CharmListView}; {@link #updateItem(Object, boolean)} is public so that
 * the list can hand its items to it.
 *
 * @param <T> the type of the items
 */
public class CharmListCell<T> extends ListCell<T> {

    @Override
    public void updateItem(T item, boolean empty) {
        // Only widens access; the behaviour is that of ListCell.
        super.updateItem(item, empty);
    }
}
