/*
 * Updates the first bar's end directly on each progress change in determinate mode, matching the
 * length layoutChildren would compute; in indeterminate mode the timeline owns the bars, so the
 * change is ignored.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class ProgressListener implements ChangeListener {
    
    private final ProgressBarSkin skin;
    
    private ProgressListener(final ProgressBarSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        Number value = (Number) newValue;
        if (!skin.indeterminate) {
            // As in layoutChildren, trackLength is truncated before doubling: 200.7 at progress
            // 0.5 gives 400 * 0.5 / 2 = 100, and values outside 0..1 are clamped.
            int doubledLength = (int) skin.trackLength << 1;
            double progress = Math.min(1, Math.max(0, value.doubleValue()));
            double barLength = (doubledLength * progress) / 2;
            skin.barFirst.setEndX(skin.track.getStartX() + barLength);
        }
    }

    public static ChangeListener create(final ProgressBarSkin skin) {
        final ProgressListener listener = new ProgressListener(skin);
        return listener;
    }
}
