/*
 * Event filter on the inner list that uses the press position recorded by MousePressedHandler, so
 * that a vertical drag is not delivered as a release or click.
 */
package com.gluonhq.impl.charm.listview;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

final class MouseFilterHandler implements EventHandler {

    private final CharmListViewSkin skin;

    private MouseFilterHandler(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void handle(Event t) {
        MouseEvent event = (MouseEvent)t;
        if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED) || event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
            // swallow releases and clicks that end a vertical drag of 10 px or more
            if (skin.pressedScreenY != -1) {
                if (Math.abs(event.getScreenY() - skin.pressedScreenY) >= 10) {
                    event.consume();
                    // The release returns early without clearing the press, so the click that
                    // follows is also measured and swallowed. For example, a press at 300 and a
                    // click at 289 is 11 px, so the click is consumed and the press is then
                    // cleared.
                    if (!event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                        return;
                    }
                }
            }
            skin.pressedScreenY = -1;
        }
    }

    public static EventHandler create(CharmListViewSkin skin) {
        return new MouseFilterHandler(skin);
    }
}
