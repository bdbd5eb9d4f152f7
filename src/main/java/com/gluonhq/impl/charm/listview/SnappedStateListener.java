package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;

final class SnappedStateListener implements ChangeListener {

    private final CharmListViewSkin skin;
    private final PseudoClass pseudoClass;

    private SnappedStateListener(CharmListViewSkin skin, PseudoClass ps) {
        this.skin = skin;
        this.pseudoClass = ps;
    }

    @Override
    public final void changed(ObservableValue o, Object vold, Object vnew) {
        skin.floatingHeader.pseudoClassStateChanged(pseudoClass, ((Number)vnew).doubleValue() < 0.0);
    }

    public static ChangeListener create(CharmListViewSkin skin, PseudoClass ps) {
        return new SnappedStateListener(skin, ps);
    }
}
