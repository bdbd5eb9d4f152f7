package com.gluonhq.charm.glisten.control;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * The bar on top of the application: a navigation icon and a title. Each view fills it when
 * it shows.
 */
public class AppBar extends HBox {

    private final Label title = new Label();
    private Node navIcon;

    public AppBar() {
        getStyleClass().add("app-bar");
        title.getStyleClass().add("title");
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(10);
        // The title stays last; a navigation icon goes in front of it.
        getChildren().add(title);
    }

    /**
     * Removes the navigation icon and the title.
     */
    public void clear() {
        setNavIcon(null);
        setTitleText("");
    }

    public void setNavIcon(Node navIcon) {
        // Removes the previous icon, if any; removing null changes nothing.
        getChildren().remove(this.navIcon);
        this.navIcon = navIcon;
        if (navIcon != null) {
            // Index 0 keeps the icon left of the title.
            getChildren().add(0, navIcon);
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }
}
