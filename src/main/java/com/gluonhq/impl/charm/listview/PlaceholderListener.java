/*
 * Passes each new placeholder node of the view straight to the inner list, which shows it while it
 * has no items; a null value passes through as-is.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

final class PlaceholderListener implements ChangeListener {

    private final CharmListViewSkin skin;

    private PlaceholderListener(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue ov, Object oldValue, Object newValue) {
        skin.listView.setPlaceholder((Node) newValue);
    }

    public static ChangeListener create(CharmListViewSkin skin) {
        return new PlaceholderListener(skin);
    }
}
