/*
 * Acts as one cell of the inner list and hands rendering to one of two cached CharmListCells,
 * chosen on each update. The header delegate is used when the skin's header bits mark this index,
 * and the regular delegate otherwise. Each delegate is built once, from the view's matching
 * factory or the skin's default cell. It receives the item, and its text, graphic, gap and style
 * are copied onto this cell.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.CharmListCell;
import com.gluonhq.charm.glisten.control.CharmListView;

import javafx.scene.control.ListCell;

final class FactoryCell extends ListCell {

    private CharmListCell currentCell;
    private CharmListCell regularCell;
    private CharmListCell headerCell;

    /**
     * Supplies the skin and view used to build the delegates.
     */
    private CellFactory owner;

    FactoryCell(CellFactory factory) {
        this.owner = factory;
    }

    @Override
    protected final void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        if (item != null && !empty) {
            // The header bit is read at update time, so a cell reused for another index can switch
            // roles.
            if (this.owner.skin.headerIndices.get(this.getIndex())) {
                if (headerCell == null) {
                    if(((CharmListView)owner.skin.getSkinnable()).getHeaderCellFactory() != null) {
                        headerCell = (CharmListCell) ((CharmListView)owner.skin.getSkinnable()).getHeaderCellFactory().call(owner.view);
                    } else {
                        headerCell = CharmListViewSkin.createHeaderCell(owner.skin, true);
                    }
                }
                currentCell = headerCell;
                // Removing one class and adding the other only if missing leaves exactly one of
                // header-cell or regular-cell.
                getStyleClass().removeAll("regular-cell");
                if (!getStyleClass().contains("header-cell")) {
                    getStyleClass().add("header-cell");
                }
            } else {
                if (regularCell == null) {
                    if(((CharmListView)owner.skin.getSkinnable()).getCellFactory() != null) {
                        regularCell = (CharmListCell) ((CharmListView)owner.skin.getSkinnable()).getCellFactory().call(owner.view);
                    } else {
                        // Without a view cell factory, the default cell shows items through their
                        // own toString.
                        regularCell = CharmListViewSkin.createHeaderCell(owner.skin, false);
                    }
                }
                currentCell = regularCell;

                getStyleClass().removeAll("header-cell");
                if (!getStyleClass().contains("regular-cell")) {
                    getStyleClass().add("regular-cell");
                }
            }
            currentCell.updateItem(item, empty);
            setGraphicTextGap(currentCell.getGraphicTextGap());
            setText(currentCell.getText());
            setGraphic(currentCell.getGraphic());
            setStyle(currentCell.getStyle());
        } else {
            // Empty or null items clear text, graphic and style but keep the last role's style
            // class.
            setText(null);
            setGraphic(null);
            setStyle(null);
        }
    }
}
