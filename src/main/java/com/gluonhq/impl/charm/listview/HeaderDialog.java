/*
 * A bordered panel with the content in its center and an optional header on top.
 */
package com.gluonhq.impl.charm.listview;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

public class HeaderDialog extends BorderPane {

    public HeaderDialog() {
        this(null, null);
    }

    public HeaderDialog(Node header, Node content) {
        getStyleClass().add("header-dialog-panel");
        setHeader(header);
        setCenter(content);
    }

    /**
     * A null header leaves the current top untouched, and a non-null one gets the "header" style
     * class.
     */
    public final void setHeader(Node header) {
        if (header != null) {
            header.getStyleClass().add("header");
            setTop(header);
        }
    }

}
