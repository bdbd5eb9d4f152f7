/*
 * Keeps the skin's three lines in step with its styleable color. For each new non-null paint, the
 * track gets the faded variant from deriveTrackColor and both bar segments get the paint itself. A
 * null value leaves every stroke as it was.
 */
package com.gluonhq.impl.charm.listview;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

final class ColorListener implements ChangeListener {
    
    private final ProgressBarSkin skin;
    
    private ColorListener(final ProgressBarSkin skin) {
        this.skin = skin;
    }

    @Override
    public final void changed(ObservableValue observable, Object oldValue, Object newValue) {
        Paint paint = (Paint) newValue;
        if (paint != null) {
            Color trackColor = ProgressBarSkin.deriveTrackColor((Color) paint);
            skin.track.setStroke(trackColor);
            skin.barFirst.setStroke(paint);
            skin.barSecond.setStroke(paint);
        }
    }

    public static ChangeListener create(final ProgressBarSkin skin) {
        final ColorListener listener = new ColorListener(skin);
        return listener;
    }
}
