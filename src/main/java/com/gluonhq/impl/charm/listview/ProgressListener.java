package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class ProgressListener implements ChangeListener {
    
    private final ProgressBarSkin skin;
    
    private ProgressListener(final ProgressBarSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue ov, Object t, Object t1) {
        Number value = (Number) t1;
        if (!skin.indeterminate) {
            int index = (int) skin.trackLength << 1;
            double progress = Math.min(1, Math.max(0, value.doubleValue()));
            double barLength = (index * progress) / 2;
            skin.barFirst.setEndX(skin.track.getStartX() + barLength);
        }
    }

    public static ChangeListener create(final ProgressBarSkin skin) {
        final ProgressListener listener = new ProgressListener(skin);
        return listener;
    }
}
