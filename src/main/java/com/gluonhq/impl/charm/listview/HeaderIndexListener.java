/*
 * Refills the floating header whenever the skin's header index moves to a valid position. The -1
 * set by resets is ignored, so the label keeps its last content.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class HeaderIndexListener implements ChangeListener {

    private final CharmListViewSkin skin;

    private HeaderIndexListener(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        if (((Number)newValue).intValue() >= 0) {
            skin.updateHeaderCell(((Number)newValue).intValue());
        }
    }

    public static ChangeListener create(CharmListViewSkin skin) {
        return new HeaderIndexListener(skin);
    }
}
