package com.gluonhq.charm.glisten.visual;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

/**
 * Icons of the Material Design set. The icon font is not part of this project, so a text glyph
 * stands for each icon.
 */
public enum MaterialDesignIcon {

    ARROW_BACK("\u2190");

    private final String glyph;

    MaterialDesignIcon(String glyph) {
        this.glyph = glyph;
    }

    /**
     * Creates a button showing this icon.
     *
     * @param onAction the handler fired when the button is pressed
     * @return the button
     */
    public Button button(EventHandler<ActionEvent> onAction) {
        // The glyph is the button's text. The "icon" class lets the stylesheet set it apart from
        // text buttons.
        final Button button = new Button(glyph);
        button.getStyleClass().add("icon");
        button.setOnAction(onAction);
        return button;
    }
}
