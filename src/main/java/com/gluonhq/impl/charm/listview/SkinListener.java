/*
 * Waits for the inner list to receive its skin, then finds the VirtualFlow and scroll bar by CSS
 * lookup. It binds the scroll bar width into the skin and listens to the scroll value.
 */
package com.gluonhq.impl.charm.listview;

import javafx.scene.control.skin.VirtualFlow;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.scene.control.ScrollBar;

final class SkinListener implements InvalidationListener {

    CharmListViewSkin skin;

    SkinListener(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void invalidated(Observable o) {
        if (skin.listView.skinProperty() != null) {
            // Detaches itself first, so the lookups and binding run only on the first
            // invalidation.
            skin.listView.skinProperty().removeListener(this);
            skin.flow = (VirtualFlow) skin.listView.lookup(".virtual-flow");
            skin.scrollBar = (ScrollBar) skin.listView.lookup(".scroll-bar");
            skin.scrollBarWidth.bind(skin.scrollBar.widthProperty());
            skin.scrollBar.valueProperty().addListener(ObservableInvalidationListener.create(this));
        }
    }

    static void scrollValueInvalidated(SkinListener listener, Observable observable) {
        // Recomputes the first visible cell and stores whether the label should show.
        listener.skin.floatingHeaderShown.set(listener.skin.updateFloatingHeader());
    }
}
