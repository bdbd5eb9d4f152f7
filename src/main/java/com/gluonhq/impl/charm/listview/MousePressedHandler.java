/*
 * Stores the screen Y of each press on the inner list in the skin, where MouseFilterHandler
 * compares it with the later release and click.
 */
package com.gluonhq.impl.charm.listview;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class MousePressedHandler implements EventHandler {

    private final CharmListViewSkin skin;

    private MousePressedHandler(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void handle(Event t) {
        skin.pressedScreenY = ((MouseEvent)t).getScreenY();
    }

    public static EventHandler create(CharmListViewSkin skin) {
        return new MousePressedHandler(skin);
    }
}
