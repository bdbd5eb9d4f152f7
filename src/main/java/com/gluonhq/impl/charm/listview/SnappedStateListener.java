/*
 * Turns the given pseudo-class on the floating header on while its translateY is negative, meaning
 * the label is pushed up by an incoming header, and off at 0. For example, -25 sets the
 * pseudo-class.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;

final class SnappedStateListener implements ChangeListener {

    private final CharmListViewSkin skin;
    private final PseudoClass pseudoClass;

    private SnappedStateListener(CharmListViewSkin skin, PseudoClass pseudoClass) {
        this.skin = skin;
        this.pseudoClass = pseudoClass;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        skin.floatingHeader.pseudoClassStateChanged(pseudoClass, ((Number)newValue).doubleValue() < 0.0);
    }

    public static ChangeListener create(CharmListViewSkin skin, PseudoClass pseudoClass) {
        return new SnappedStateListener(skin, pseudoClass);
    }
}
