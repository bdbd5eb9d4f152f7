/*
 * Builds the header's content as a vertical box of a title label and a subtitle label, both bound
 * to the header's properties, and turns each mouse click on the header into an action event for
 * its onAction handler.
 */
package com.gluonhq.impl.charm.glisten.control.skin.drawer;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

/**
 * Shows the graphic, title and subtitle of a navigation drawer's header; a click on it fires
 * the header's {@code onAction}.
 */
public class NavigationDrawerHeaderSkin extends SkinBase<NavigationDrawer.Header> {

    public NavigationDrawerHeaderSkin(NavigationDrawer.Header header) {
        super(header);
        // This is the same helper that items and the footer use, so the header title gets the same
        // title style class and bindings.
        final Label title = NavigationDrawerItemSkin.titleLabel(header.titleProperty(), header.graphicProperty());
        final Label subtitle = new Label();
        subtitle.getStyleClass().add("subtitle");
        subtitle.textProperty().bind(header.subtitleProperty());
        getChildren().add(new VBox(title, subtitle));

        header.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
            // The handler is read on each click, so one set or cleared after the skin is built is
            // honoured; with none set, a click does nothing.
            final EventHandler<ActionEvent> onAction = header.getOnAction();
            if (onAction != null) {
                onAction.handle(new ActionEvent(header, header));
            }
        });
    }
}
