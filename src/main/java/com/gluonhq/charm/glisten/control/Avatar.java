/*
 * Scales an image to 32 by 32 and clips it to the circle of radius 16 inside that square.
 */
package com.gluonhq.charm.glisten.control;

import javafx.scene.image.ImageView;
import javafx.scene.shape.Circle;

/**
 * An image shown in a circle.
 */
public class Avatar extends ImageView {

    private static final double RADIUS = 16;

    public Avatar() {
        getStyleClass().add("avatar");
        setFitWidth(2 * RADIUS);
        setFitHeight(2 * RADIUS);
        setClip(new Circle(RADIUS, RADIUS, RADIUS));
    }
}
