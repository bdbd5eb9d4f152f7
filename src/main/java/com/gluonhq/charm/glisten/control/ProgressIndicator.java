package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.SpinnerSkin;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.control.Skin;

/**
 * A spinning arc that shows the progress, or spins while it is indeterminate.
 */
public class ProgressIndicator extends javafx.scene.control.ProgressIndicator {

    /**
     * The radius defaults to 16. The property's bean is this control, and its name is "radius".
     */
    private final DoubleProperty radius = new SimpleDoubleProperty(this, "radius", 16);

    /**
     * The radius of the arc.
     *
     * @return the radius property
     */
    public final DoubleProperty radiusProperty() {
        return radius;
    }

    public final double getRadius() {
        return radius.get();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // The platform skin is replaced by SpinnerSkin.
        return new SpinnerSkin(this);
    }
}
