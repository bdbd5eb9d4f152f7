/*
 * Skin for NavigationDrawer that puts the header above a scrolling column of the items followed by
 * the footer. Any change to the header, the item list or the footer rebuilds the whole layout.
 * Clicking an item makes it the control's selected item. Among nodes that are Items, only the
 * clicked one is then marked selected.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.NavigationDrawer;
import com.gluonhq.charm.glisten.control.NavigationDrawer.Item;

import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class NavigationDrawerSkin extends SkinBase<NavigationDrawer> {

    private final BorderPane root;
    private final ScrollPane scrollPane;
    private VBox itemContainer = new VBox();

    public NavigationDrawerSkin(NavigationDrawer control) {
        super(control);
        scrollPane = new ScrollPane(itemContainer);
        scrollPane.setFitToWidth(true);
        root = new BorderPane();
        root.setCenter(scrollPane);
        // The control must already be in a scene, because getScene() is dereferenced here. For
        // example, a 360-pixel-wide scene gives a preferred width of 304, which the max width then
        // caps at 280.
        root.setPrefWidth(control.getScene().getWidth() - 56);
        root.setMaxWidth(280);
        getChildren().add(root);
        rebuild();
        getSkinnable().headerProperty().addListener(observable -> rebuild());
        getSkinnable().getItems().addListener((Observable observable) -> rebuild());
        getSkinnable().footerProperty().addListener(observable -> rebuild());
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        root.resizeRelocate(x, y, w, h);
    }

    /**
     * Called once at construction and again on every header, item or footer change, so it rebuilds
     * the column from the control's current state each time.
     */
    final void rebuild() {
        itemContainer.getStyleClass().add("container");

        Node header = getSkinnable().getHeader();
        ObservableList<Node> items = getSkinnable().getItems();
        Node footer = getSkinnable().getFooter();

        root.setTop(header);
        itemContainer.getChildren().clear();

        if (items != null) {
            itemContainer.getChildren().setAll(items);
            for (Node node : items) {
                // Setting onMouseClicked replaces any click handler the node already had, so
                // rebuilding does not stack handlers.
                node.setOnMouseClicked(event -> {
                    getSkinnable().setSelectedItem(node);
                    // Every Item is cleared before the clicked one is marked, so at most one Item
                    // ends up selected. A node that is not an Item still becomes the selected
                    // item.
                    for (Node sibling : getSkinnable().getItems()) {
                        if (sibling instanceof Item) {
                            ((Item)sibling).setSelected(false);
                        }
                    }
                    if (node instanceof Item) {
                        ((Item) node).setSelected(true);
                    }
                });
            }
        }
        if (footer != null) {
            // The footer goes inside the scrolling column after the items, so it scrolls with them
            // rather than staying pinned.
            itemContainer.getChildren().add(footer);
        }
        scrollPane.setContent(itemContainer);
    }

}
