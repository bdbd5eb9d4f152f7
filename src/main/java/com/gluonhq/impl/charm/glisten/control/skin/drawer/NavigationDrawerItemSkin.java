package com.gluonhq.impl.charm.glisten.control.skin.drawer;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;

/**
 * Shows the graphic and title of a navigation drawer's item.
 */
public class NavigationDrawerItemSkin extends SkinBase<NavigationDrawer.Item> {

    public NavigationDrawerItemSkin(NavigationDrawer.Item item) {
        super(item);
        getChildren().add(titleLabel(item.titleProperty(), item.graphicProperty()));
    }

    // the label that shows a drawer part's graphic and title
    static Label titleLabel(StringProperty title, ObjectProperty<Node> graphic) {
        final Label label = new Label();
        label.getStyleClass().add("title");
        // The bindings are one-way: the label follows the properties, and its text and graphic
        // cannot be set directly while bound.
        label.textProperty().bind(title);
        label.graphicProperty().bind(graphic);
        return label;
    }
}
