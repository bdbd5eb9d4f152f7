/*
 * Draws a toggle button as a switch made of a track region and a thumb region. Both are placed at
 * x 0 and centred vertically, and a translate transition slides the thumb along x. A selection
 * change animates the thumb over 150 ms. Each layout pass measures both regions again and snaps
 * the thumb in 1 ms. Releasing the mouse on the thumb flips the selection, and releasing it on the
 * track selects by which half was hit.
 */
package com.gluonhq.impl.charm.listview;

import javafx.animation.TranslateTransition;
import javafx.beans.Observable;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.util.Duration;

public class ToggleSwitchSkin extends SkinBase<ToggleButton> {

    private final Region thumb = new Region();
    private final Region track = new Region();
    /**
     * Set by layoutChildren and read by animateThumb; before the first layout they are 0, so the
     * target is 0.
     */
    private double thumbWidth;
    private double thumbHeight;
    private double trackWidth;
    private double trackHeight;
    ToggleButton toggleButton;
    
    private final TranslateTransition translateTransition = new TranslateTransition(Duration.millis(1), thumb);

    public ToggleSwitchSkin(ToggleButton toggleButton) {
        super(toggleButton);
        this.toggleButton = toggleButton;

        // The setToX call in animateThumb takes precedence over this byX value.
        translateTransition.setByX(1);
        translateTransition.setCycleCount(1);
        translateTransition.setAutoReverse(false);

        thumb.getStyleClass().setAll("thumb");
        thumb.setOnMouseReleased((MouseEvent e) -> {
            toggleButton.setSelected(!toggleButton.isSelected());
        });

        getSkinnable().selectedProperty().addListener((Observable o) -> {
            animateThumb(true);
        });

        track.getStyleClass().setAll("track");    
        track.setOnMouseReleased((MouseEvent e) -> {
            // With a track width of 40, a release at x 25 selects the button and a release at x 15
            // deselects it.
            toggleButton.setSelected(e.getX() >= track.getWidth() / 2);
        });
        
        // The track is added before the thumb so the thumb paints on top of it.
        getChildren().clear();
        getChildren().addAll(track, thumb);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        thumbWidth = snapSize(thumb.prefWidth(-1));
        thumbHeight = snapSize(thumb.prefHeight(-1));
        thumb.resizeRelocate(0, snapPosition(contentY + (contentHeight - thumbHeight) / 2),
                thumbWidth, thumbHeight);
        trackWidth = snapSize(track.prefWidth(-1));
        trackHeight = snapSize(track.prefHeight(-1));
        track.resizeRelocate(0, snapPosition(contentY + (contentHeight - trackHeight) / 2),
                trackWidth, trackHeight);

        // Passing false makes a resize snap the thumb into place instead of animating it.
        animateThumb(false);
    }

    final void animateThumb(boolean animate) {
        translateTransition.stop(); // a running transition would keep its old target
        translateTransition.setDuration(Duration.millis(animate? 150: 1));
        // With a track width of 40 and a thumb width of 20, the selected target is 20, which puts
        // the thumb flush with the track's right edge.
        translateTransition.setToX(toggleButton.isSelected() ? snapPosition(trackWidth - thumbWidth): 0);
        translateTransition.play();
    }
}
