/*
 * Reacts to the control switching between indeterminate and determinate mode. It halts any running
 * timeline, clears the skin's laidOut flag and requests a layout, so layoutChildren rebuilds the
 * geometry for the new mode straight away.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class IndeterminateListener implements ChangeListener {
    
    private final ProgressBarSkin skin;
    
    private IndeterminateListener(final ProgressBarSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        if (skin.timeline != null) {
            skin.timeline.stop();
        }
        skin.laidOut = false;
        skin.getSkinnable().requestLayout();
    }

    public static ChangeListener create(final ProgressBarSkin skin) {
        final IndeterminateListener listener = new IndeterminateListener(skin);
        return listener;
    }
}
