/*
 * Adds a press ripple to a control's skin. An unmanaged, mouse-transparent pane clipped to the
 * control's size is placed behind the skin's other children on a press if it is not already there.
 * Each press then adds a circle at the press point that grows and fades out, and the circle is
 * removed when its animation ends.
 */
package com.gluonhq.impl.charm.ui.control.skin.support;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Adds Glisten's press feedback to a skin: a ripple that grows from the press point, clipped
 * to the control.
 */
public class SkinDecorator {

    /**
     * The growth and the fade both run this long, side by side.
     */
    private static final Duration RIPPLE_DURATION = Duration.millis(400);

    private SkinDecorator() {
    }

    /**
     * Decorates the skin with the ripple.
     *
     * @param skin the skin to decorate
     */
    public static void decorate(SkinBase<? extends Control> skin) {
        final Control control = skin.getSkinnable();
        final Pane rippleLayer = new Pane();
        // The pane is unmanaged so the skin's layout neither sizes nor places it, and
        // mouse-transparent so presses still reach the control.
        rippleLayer.setManaged(false);
        rippleLayer.setMouseTransparent(true);
        final Rectangle clip = new Rectangle();
        // The clip follows the control's size, so a ripple larger than the control is cut off at
        // its edges.
        clip.widthProperty().bind(control.widthProperty());
        clip.heightProperty().bind(control.heightProperty());
        rippleLayer.setClip(clip);

        control.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            // the skin may have replaced its children since the last press
            if (!skin.getChildren().contains(rippleLayer)) {
                // Index 0 keeps the ripple behind the skin's own nodes.
                skin.getChildren().add(0, rippleLayer);
            }
            // The larger side sets the radius; for example, a 100 by 40 control gives a radius of
            // 100.
            final double radius = Math.max(control.getWidth(), control.getHeight());
            final Circle ripple = new Circle(event.getX(), event.getY(), radius);
            ripple.getStyleClass().add("ripple");
            ripple.setOpacity(0.3);
            rippleLayer.getChildren().add(ripple);

            // The circle scales from nothing to its full radius while its opacity falls from 0.3
            // to 0.
            final ScaleTransition grow = new ScaleTransition(RIPPLE_DURATION, ripple);
            grow.setFromX(0);
            grow.setFromY(0);
            grow.setToX(1);
            grow.setToY(1);
            final FadeTransition fade = new FadeTransition(RIPPLE_DURATION, ripple);
            fade.setToValue(0);
            final ParallelTransition transition = new ParallelTransition(grow, fade);
            // Removing each finished circle keeps circles from piling up in the layer.
            transition.setOnFinished(e -> rippleLayer.getChildren().remove(ripple));
            transition.play();
        });
    }
}
