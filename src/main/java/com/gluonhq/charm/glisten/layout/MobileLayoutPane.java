package com.gluonhq.charm.glisten.layout;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * The layout of a mobile screen: its content in the centre.
 */
public class MobileLayoutPane extends BorderPane {

    /**
     * Empty layout; content can be set later with setCenter.
     */
    public MobileLayoutPane() {
    }

    public MobileLayoutPane(Node content) {
        setCenter(content);
    }
}
