package com.gluonhq.charm.glisten.animation;

import javafx.animation.Transition;
import javafx.util.Duration;

/**
 * A transition that does nothing: the view shows at once.
 */
public class NoTransition extends Transition {

    public NoTransition() {
        // With zero duration, play() ends at once and its onFinished handler still runs.
        setCycleDuration(Duration.ZERO);
    }

    @Override
    protected void interpolate(double frac) {
        // nothing to animate
    }
}
