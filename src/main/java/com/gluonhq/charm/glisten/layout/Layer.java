package com.gluonhq.charm.glisten.layout;

import javafx.scene.layout.Region;

/**
 * A layer laid over the whole scene, in the application's glass pane, while it shows.
 */
public class Layer extends Region {

    private boolean showing;

    public Layer() {
        setVisible(false);
        setPickOnBounds(false);
    }

    public void show() {
        showing = true;
        setVisible(true);
        toFront();
        requestLayout();
    }

    public void hide() {
        showing = false;
        setVisible(false);
    }

    public boolean isShowing() {
        return showing;
    }
}
