/*
 * Resets the floating-header state and reloads the list from the view whenever the skin's header
 * list changes, whatever the change.
 */
package com.gluonhq.impl.charm.listview;

import javafx.collections.ListChangeListener;

final class HeadersChangeListener implements ListChangeListener {

    private final CharmListViewSkin skin;

    private HeadersChangeListener(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void onChanged(Change change) {
        skin.resetState();
        skin.reloadHeaders();
    }

    public static ListChangeListener create(CharmListViewSkin skin) {
        return new HeadersChangeListener(skin);
    }
}
