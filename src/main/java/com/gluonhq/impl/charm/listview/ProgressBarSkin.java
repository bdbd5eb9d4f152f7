/*
 * Draws a thin progress bar as three JavaFX lines: a faint track and two bar segments stroked with
 * a CSS-styleable color. The constructor registers listeners that either restyle the lines
 * directly or clear the laidOut flag. layoutChildren does real work only while that flag is false.
 * It places the lines, then either sets the first bar's end from the clamped progress or starts a
 * looping timeline that sweeps both segments across the track. The listeners read and write this
 * class's package-private fields, which form their shared state.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.ProgressBar;
import javafx.css.converter.PaintConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.util.Duration;

public class ProgressBarSkin extends SkinBase<ProgressBar> {

    /**
     * Styleable through -fx-color as described by colorCssMetaData, and starts at the same default
     * paint that metadata declares.
     */
    private StyleableObjectProperty<Paint> color = new SimpleStyleableObjectProperty<>(colorCssMetaData, this, "color", Paint.valueOf("#3C87EE"));
    
    /**
     * Usable track width in pixels, set by layoutChildren and reused by the progress listener, so
     * both compute the same bar length.
     */
    double trackLength;
    boolean indeterminate = true;
    /**
     * Guards layoutChildren: while true, layout passes leave the lines alone, and the mode and
     * preferred-width listeners reset it to force a rebuild.
     */
    boolean laidOut;
    Line track = new Line();
    Line barFirst;
    Line barSecond;
    Timeline timeline;

    public ProgressBarSkin(ProgressBar control) {
        super(control);
        
        // Both bars bind their stroke width to this one, and the control's maxHeight binds to it
        // too, so this single value drives line thickness and control height.
        track.setStrokeWidth(3);
        track.getStyleClass().setAll("track");
        Color trackColor = null;
        Color color = (Color) this.color.get();
        if (color != null) {
            trackColor = deriveTrackColor(color);
        }
        track.setStroke(trackColor);
        
        barFirst = new Line();
        barFirst.strokeWidthProperty().bind(track.strokeWidthProperty());
        barFirst.getStyleClass().setAll("bar");
        barFirst.setStroke(color);
        
        barSecond = new Line();
        barSecond.strokeWidthProperty().bind(track.strokeWidthProperty());
        barSecond.getStyleClass().setAll("bar");
        barSecond.setStroke(color);
        
        // Registered after the initial strokes are set, so later changes, such as a CSS-applied
        // -fx-color, restyle all three lines.
        this.color.addListener(ColorListener.create(this));
        
        getChildren().addAll(track, barFirst, barSecond);
        
        getSkinnable().indeterminateProperty().addListener(IndeterminateListener.create(this));
        
        getSkinnable().progressProperty().addListener(ProgressListener.create(this));
        
        getSkinnable().prefWidthProperty().addListener(PrefWidthListener.create(this));
        
        getSkinnable().maxHeightProperty().bind(track.strokeWidthProperty());
        control.requestLayout();

    }
    
    /**
     * Keeps hue and saturation, multiplies brightness by 10 and opacity by 0.25, so the opaque
     * default blue yields a brightened track at a quarter of its opacity.
     */
    static Color deriveTrackColor(Color value) {
        return value.deriveColor(0, 1.0, 10.0, .25);
    }

    /**
     * Does nothing unless laidOut is false, so a resize alone leaves the lines where they are
     * until a listener clears the flag.
     */
    @Override protected void layoutChildren(double x, double y, double w, double h) {
        if (!laidOut) {
            indeterminate = getSkinnable().isIndeterminate();
            // Content width minus the stroke width and both horizontal insets, snapped to pixels;
            // for w 210, stroke 3 and insets of 2 per side this gives 203.
            trackLength = snapSize(w - track.getStrokeWidth() - snappedLeftInset() - snappedRightInset());
            // All lines lie on one horizontal at y starting at x. barSecond collapses to a
            // zero-length point, so only barFirst shows in determinate mode.
            track.setStartX(x);
            track.setEndX(x + trackLength);
            track.setStartY(y);
            track.setEndY(y);
            
            barFirst.setStartX(x);
            barFirst.setStartY(y);
            barFirst.setEndY(y);

            barSecond.setStartX(x);
            barSecond.setEndX(x);
            barSecond.setStartY(y);
            barSecond.setEndY(y);

            if (!indeterminate) {
                // The cast to int happens before the shift, so a 200.7 track doubles to 400, and
                // progress 0.5 gives 400 * 0.5 / 2 = 100 pixels. Clamping turns a negative
                // progress into an empty bar.
                int doubledLength = (int) trackLength << 1;
                double progress = Math.min(1, Math.max(0, getSkinnable().getProgress()));
                double barLength = (doubledLength * progress) / 2;
                barFirst.setEndX(x + barLength);
            } 

            if (indeterminate) {
                // Waypoints for the keyframes below; for a 300 pixel track they are 60, 100, 200
                // and 240.
                double fifth = (trackLength / 5.0);
                double third = (trackLength / 3.0);
                double twoThirds = (2.0 * trackLength / 3.0);
                double fourFifths = (4.0 * trackLength / 5.0);
                
                // Stopping the previous timeline before replacing it keeps two animations from
                // writing the same line coordinates.
                if (timeline != null) {
                    timeline.stop();
                }
                // One 1.7 second cycle. barFirst's start leads its end from 0 to trackLength,
                // growing then shrinking until both meet at the far end by 1.2 s. barSecond
                // follows from 1.0 s and collapses there by 1.7 s. Positions are absolute values
                // from 0 to trackLength.
                timeline = new Timeline(new KeyFrame[]{
                        new KeyFrame(Duration.ZERO, new KeyValue[] {
                            new KeyValue(barFirst.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR) }),
                        new KeyFrame(Duration.seconds(0.25), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), fifth, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR) }),
                        new KeyFrame(Duration.seconds(0.5), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), twoThirds, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), fifth, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR)}),
                        new KeyFrame(Duration.seconds(0.75), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), third, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR)}),
                        new KeyFrame(Duration.seconds(1.0), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), twoThirds, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), 0, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR)}),
                        new KeyFrame(Duration.seconds(1.2), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), third, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR)}),
                        new KeyFrame(Duration.seconds(1.35), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), twoThirds, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), 0, Interpolator.LINEAR),}),
                        new KeyFrame(Duration.seconds(1.5), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), fourFifths, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), fifth, Interpolator.LINEAR)}),
                        new KeyFrame(Duration.seconds(1.7), new KeyValue[]{
                            new KeyValue(barFirst.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barFirst.endXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barSecond.startXProperty(), trackLength, Interpolator.LINEAR),
                            new KeyValue(barSecond.endXProperty(), trackLength, Interpolator.LINEAR),}),});
                // Loops until the indeterminate listener or the next rebuild here stops it.
                timeline.setCycleCount(javafx.animation.Animation.INDEFINITE);
                timeline.setRate(1.0);
                timeline.play();
            }

            laidOut = true;
        }
    }

    /**
     * The stroke width plus 5 pixels between the vertical insets; with stroke 3 and no insets this
     * is 8.
     */
    @Override protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + track.getStrokeWidth() + 5 + bottomInset;
    }

    /**
     * Same formula as the preferred height, so the control never reports a smaller minimum.
     */
    @Override protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + track.getStrokeWidth() + 5 + bottomInset;
    }
    
    /**
     * Maps -fx-color to the skin's color property; both lookups reach it through the control's
     * current skin, cast to this class.
     */
    private static final CssMetaData<ProgressBar, Paint> colorCssMetaData
            = new CssMetaData<ProgressBar, Paint>("-fx-color",
                    PaintConverter.getInstance(), Paint.valueOf("#3C87EE")) {

        @Override
        public boolean isSettable(ProgressBar item) {
            final ProgressBarSkin skin = (ProgressBarSkin) item.getSkin();
            // CSS may set the color only while the property is unbound, so a binding made in code
            // wins over the stylesheet.
            return skin.color == null || !skin.color.isBound();
        }

        @Override
        public StyleableProperty<Paint> getStyleableProperty(ProgressBar item) {
            final ProgressBarSkin skin = (ProgressBarSkin) item.getSkin();
            return skin.color;
        }
    };
    private static final List<CssMetaData<? extends Styleable, ?>> styleableMetaData;
    static {
        // Control's own CSS properties come first, followed by -fx-color; the list is built once
        // and shared, unmodifiable, by every skin.
        final List<CssMetaData<? extends Styleable, ?>> list = new ArrayList<>(Control.getClassCssMetaData());
        list.add(colorCssMetaData);
        styleableMetaData = Collections.unmodifiableList(list);
    }
    
    public static List<CssMetaData<? extends Styleable, ?>> getStyleableMetaData() {
        return styleableMetaData;
    }

    @Override 
    public List<CssMetaData<? extends Styleable, ?>> getCssMetaData() {
        return getStyleableMetaData();
    }
}
