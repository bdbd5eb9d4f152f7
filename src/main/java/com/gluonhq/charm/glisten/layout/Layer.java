package com.gluonhq.charm.glisten.layout;

import javafx.scene.layout.Region;

/**
 * A layer laid over the whole scene, in the application's glass pane, while it shows.
 */
public class Layer extends Region {

    public Layer() {
        // The layer is hidden until show(), and clicks outside its content pass through.
        setVisible(false);
        setPickOnBounds(false);
    }

    public void show() {
        setVisible(true);
        // toFront raises it above the other layers; requestLayout has it sized again.
        toFront();
        requestLayout();
    }

    public void hide() {
        setVisible(false);
    }

    /** Whether the layer shows: {@link #hide()} and the application's hideLayer make it invisible. */
    public boolean isShowing() {
        return isVisible();
    }
}
