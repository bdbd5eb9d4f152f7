package com.gluonhq.impl.charm.glisten.control.skin.drawer;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;

/**
 * Shows the graphic and title of a navigation drawer's item.
 */
public class NavigationDrawerItemSkin extends SkinBase<NavigationDrawer.Item> {

    public NavigationDrawerItemSkin(NavigationDrawer.Item item) {
        super(item);
        final Label title = new Label();
        title.getStyleClass().add("title");
        title.textProperty().bind(item.titleProperty());
        title.graphicProperty().bind(item.graphicProperty());
        getChildren().add(title);
    }
}
