/*
 * Clears the skin's laidOut flag whenever the control's preferred width changes, so the next
 * layoutChildren pass recomputes the track length and bar positions; it does not request that
 * layout itself.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class PrefWidthListener implements ChangeListener {
    
    private final ProgressBarSkin skin;
    
    private PrefWidthListener(final ProgressBarSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        skin.laidOut = false;
    }

    public static ChangeListener create(final ProgressBarSkin skin) {
        final PrefWidthListener listener = new PrefWidthListener(skin);
        return listener;
    }
}
