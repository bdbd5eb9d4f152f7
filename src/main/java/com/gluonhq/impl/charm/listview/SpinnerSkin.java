/*
 * Draws a ProgressIndicator as one stroked Arc whose colour comes from the styleable -fx-color
 * property. In indeterminate mode a looping Timeline sweeps the arc's start angle and length. In
 * determinate mode the arc length follows the progress value, after a one-time intro rotation of
 * the start angle. The constructor wires listeners for radius, colour, mode and progress.
 * layoutChildren centres the arc and, while animationStarted is false, starts the animation the
 * current mode needs, so a mode switch takes effect on the next layout pass.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.ProgressIndicator;
import javafx.css.converter.PaintConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Arc;
import javafx.util.Duration;

public class SpinnerSkin extends SkinBase<ProgressIndicator> {

    /**
     * Stroke colour of the arc, exposed to CSS through colorMetaData; the listener below copies
     * each non-null value onto the arc.
     */
    private StyleableObjectProperty<Paint> color;
    /**
     * Follows the skinnable's indeterminate flag through a one-way binding, so it is only read
     * here, never set.
     */
    final BooleanProperty indeterminate;
    /**
     * False until layoutChildren has started the animation for the current mode; the mode listener
     * resets it so the next layout restarts it.
     */
    boolean animationStarted;
    /**
     * Set once the intro rotation has been started; from then on updateProgress only resizes the
     * arc.
     */
    private boolean introPlayed;
    Arc arc;
    /**
     * Created lazily by startIndeterminate and reused afterwards; stopped on mode changes and when
     * the determinate intro begins.
     */
    Timeline spinTimeline;

    public SpinnerSkin(ProgressIndicator progressIndicator) {
        super(progressIndicator);
        this.color = new SimpleStyleableObjectProperty<>(colorMetaData, this, "color", Paint.valueOf("#3C87EE"));
        this.indeterminate = new SimpleBooleanProperty(false);
        indeterminate.bind(getSkinnable().indeterminateProperty());
        final ProgressIndicator indicator = getSkinnable();

        final double radius = indicator.getRadius();
        arc = new Arc(0, 0, radius, radius, 90.0, 360.0);
        arc.setStrokeWidth(3.0D);
        arc.setFill(Color.TRANSPARENT);
        arc.getStyleClass().setAll("spinner");
        arc.strokeProperty().set(color.get());

        // A radius change resizes the arc and requests layout, because the preferred, minimum and
        // maximum sizes all derive from the radius.
        indicator.radiusProperty().addListener(new InvalidationListener() {
            @Override public void invalidated(Observable observable) {
                arc.setRadiusX(indicator.getRadius());
                arc.setRadiusY(indicator.getRadius());
                indicator.requestLayout();
            }
        });

        color.addListener(new ChangeListener<Paint>() {
            @Override
            public void changed(ObservableValue<? extends Paint> observable, Paint oldValue, Paint newValue) {
                // A null colour is ignored, leaving the previous stroke in place.
                if (newValue != null) {
                    arc.strokeProperty().set(newValue);
                }
            }
        });

        getChildren().setAll(arc);

        // Switching mode only stops the spin and clears animationStarted; layoutChildren then
        // starts the animation for the new mode.
        getSkinnable().indeterminateProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> value, Boolean wasIndeterminate, Boolean isIndeterminate) {
                if (spinTimeline != null) {
                    spinTimeline.stop();
                }
                animationStarted = false;
                getSkinnable().requestLayout();
            }
        });

        getSkinnable().progressProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldProgress, Number progress) {
                if (!indeterminate.get()) {
                    updateProgress(progress.doubleValue());
                }
            }
        });

        // The animation is started here as well, and the first layout pass starts it again because
        // animationStarted is still false.
        if(indeterminate.get()) {
            startIndeterminate();
        }
        else {
            updateProgress(getSkinnable().getProgress());
        }


        indicator.requestLayout();
    }

    /**
     * Builds a 5.6 second looping spin from four 1.4 second segments; in each, the arc length
     * grows from -5 to -250 and shrinks back while the start angle moves clockwise. A reused
     * timeline is stopped and its frames cleared first so old key frames do not mix with the new
     * ones.
     */
    private void startIndeterminate() {

        if(spinTimeline == null) {
            spinTimeline = new Timeline();
            spinTimeline.setCycleCount(Animation.INDEFINITE);
            spinTimeline.setRate(1.0D);
            spinTimeline.setDelay(Duration.ZERO);
        }
        else {
            spinTimeline.stop();
            spinTimeline.getKeyFrames().clear();
        }

        ObservableList<KeyFrame> keyFrames = FXCollections.observableArrayList();
        for(int i = 0; i <= 3; i++) {
            // Each segment starts 450 degrees further back, and angle is decremented in place as
            // the frames are built: for i = 0 the start angles are -45, -90, -135 and -435 at 0,
            // 0.4, 0.7 and 1.1 seconds; for i = 3 they run from -1395 to -1785 between 4.2 and 5.3
            // seconds.
            int angle = -(i * 450);
            double speedStartMod = 1.4d * i;
            ObservableList<KeyFrame> keyFramesRotate = FXCollections.observableArrayList(
                    new KeyFrame(Duration.seconds(speedStartMod), new KeyValue[] { 
                    new KeyValue(arc.lengthProperty(), -5), 
                    new KeyValue(arc.startAngleProperty(),angle -=45) }),
                    new KeyFrame(Duration.seconds(speedStartMod + 0.4), new KeyValue[] { 
                    new KeyValue(arc.lengthProperty(), -250), 
                    new KeyValue(arc.startAngleProperty(), angle -=45) }),
                    new KeyFrame(Duration.seconds(speedStartMod + 0.7), new KeyValue[] { 
                    new KeyValue(arc.lengthProperty(), -250), 
                    new KeyValue(arc.startAngleProperty(), angle -=45) }),
                    new KeyFrame(Duration.seconds(speedStartMod + 1.1), new KeyValue[] {
                    new KeyValue(arc.lengthProperty(), -5),
                    new KeyValue(arc.startAngleProperty(), angle -=300),
                    new KeyValue(arc.strokeProperty(), color.getValue(), Interpolator.EASE_BOTH)
            }));
            keyFrames.addAll(keyFramesRotate);
        }

        // The closing frame at -1845 degrees equals -45 modulo 360 and has length -5, matching the
        // first frame, so the jump back to the start of the cycle does not show.
        keyFrames.add(new KeyFrame(Duration.seconds(5.6), new KeyValue[]{ 
                    new KeyValue(arc.lengthProperty(), -5), 
                    new KeyValue(arc.startAngleProperty(), -1845) }));
        spinTimeline.getKeyFrames().setAll(keyFrames);
        spinTimeline.playFromStart();
    }

    /**
     * The first call plays a two second rotation of the start angle to -90, -180 and then -270.
     * Only when that rotation ends does it apply the progress captured at call time, by calling
     * itself again. Every later call, including that one, sets the arc length directly, and a
     * negative length draws clockwise: progress 0.25 gives -90, and 0.333 gives -119 because the
     * int cast truncates.
     */
    final void updateProgress(final double progress) {
        if(!introPlayed) {
            if (spinTimeline != null) {
                spinTimeline.stop();
            }

            final double targetProgress = progress;

            // a one-time intro rotation runs before the determinate progress is shown
            Timeline introLoading = new Timeline();
            introLoading.getKeyFrames().addAll(
                    new KeyFrame(Duration.seconds(1), new KeyValue[] {
                            new KeyValue(arc.startAngleProperty(), -90)
                    }),
                    new KeyFrame(Duration.seconds(1.5), new KeyValue[] {
                            new KeyValue(arc.startAngleProperty(), -180)
                    }),
                    new KeyFrame(Duration.seconds(2), new KeyValue[] {
                            new KeyValue(arc.startAngleProperty(), -270)
                    })
            );
            introLoading.setCycleCount(1);
            introLoading.play();
            introLoading.setOnFinished(new EventHandler<ActionEvent>() {
                @Override public void handle(ActionEvent event) {
                    getSkinnable().requestLayout();
                    updateProgress(targetProgress);
                }
            });
            // Set before the intro finishes, so progress updates that arrive meanwhile resize the
            // arc at once instead of starting another intro.
            introPlayed = true;
        } else {
            arc.setLength(-(int) (progress * 360.0));
            getSkinnable().requestLayout();
        }
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The centre is offset by radius plus stroke width from the layout origin.
        arc.setCenterX(snapSize(x + getSkinnable().getRadius() + arc.getStrokeWidth()));
        arc.setCenterY(snapSize(y + getSkinnable().getRadius() + arc.getStrokeWidth()));

        if (!animationStarted) {
            if (indeterminate.get()) {
                startIndeterminate();
            }
            if (!indeterminate.get()) {
                updateProgress(getSkinnable().getProgress());
            }
            animationStarted = true;
        }
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        // Width is the diameter plus stroke width plus 5: radius 16 with the 3 pixel stroke gives
        // 40 plus insets. Height uses the same formula, and minimum and maximum return the
        // preferred values, so the control has a fixed size.
        return leftInset + getSkinnable().getRadius() * 2 + arc.getStrokeWidth() + 5D + rightInset;
    }

    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefWidth(height, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + getSkinnable().getRadius() * 2 + arc.getStrokeWidth() + 5D + bottomInset;
    }

    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }

    /**
     * Maps the CSS property -fx-color to the skin's color property; both callbacks cast the node's
     * skin to SpinnerSkin, so they assume this skin is installed.
     */
    private static final CssMetaData<ProgressIndicator, Paint> colorMetaData = 
        new CssMetaData<ProgressIndicator, Paint>("-fx-color", PaintConverter.getInstance(), Paint.valueOf("#3C87EE")) {

            @Override
            public StyleableProperty getStyleableProperty(ProgressIndicator node) {
                final SpinnerSkin skin = (SpinnerSkin) node.getSkin();
                return skin.color;
            }

            @Override
            public boolean isSettable(ProgressIndicator node) {
                final SpinnerSkin skin = (SpinnerSkin) node.getSkin();
                // CSS may set the colour only while the property is not bound.
                return skin.color == null || !skin.color.isBound();
            }
        };

    private static final List<CssMetaData<? extends Styleable, ?>> styleableMetaData;

    static {
        // The styleable list is Control's class metadata plus -fx-color, built once and made
        // unmodifiable.
        final List<CssMetaData<? extends Styleable, ?>> metaDataList = new ArrayList<>(Control.getClassCssMetaData());
        metaDataList.add(colorMetaData);
        styleableMetaData = Collections.unmodifiableList(metaDataList);
    }

    public static List<CssMetaData<? extends Styleable, ?>> cssMetaDataList() {
        return styleableMetaData;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return cssMetaDataList();
    }
}
