/*
 * Renders the custom TextField as a standard JavaFX text field, plus a length counter below it and
 * a floating label that shrinks above the field on focus when those are configured.
 * rebuildChildren replaces every child node and runs again whenever the maximum length or float
 * text changes. The inner field's text is bound both ways to the control's text, and its prompt
 * follows the control's prompt. layoutChildren and computePrefHeight depend on which optional
 * labels exist, so rebuildChildren must run first, and the constructor calls it before anything
 * else.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.charm.glisten.control.TextField;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.util.Duration;

public class TextFieldSkin extends SkinBase<TextField> {

    /**
     * Active on the control while the text is longer than a positive maximum length.
     */
    static final PseudoClass overflowPseudoClass = PseudoClass.getPseudoClass("overflow");
    public static final Duration floatDuration = Duration.seconds(0.23);
    final TextField textField;
    protected javafx.scene.control.TextField innerField;
    private Label counterLabel;
    Label floatLabel;
    Timeline floatTimeline;

    public TextFieldSkin(TextField textField) {
        super(textField);
        // The wrapper itself is taken out of focus traversal; the floating label reacts to the
        // inner field's focus instead.
        textField.setFocusTraversable(false);
        this.textField = textField;
        rebuildChildren();
        textField.maxLengthProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                rebuildChildren();
            }
        });
        textField.floatTextProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                rebuildChildren();
            }
        });
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        // The inner field spans the full width including both insets and sits at x 0; with a
        // floating label it is pushed down 10 to leave room above it.
        final double cellWidth = w + snappedLeftInset() + snappedRightInset();
        final double counterWidth = counterLabel == null ? 0 : counterLabel.prefWidth(-1);
        final double counterHeight = counterLabel == null ? 0 : counterLabel.prefHeight(-1);
        double innerFieldY = floatLabel == null ? snapPosition(y) : snapPosition(y) + 10;
        final double innerFieldHeight = innerField.prefHeight(w);
        innerField.resizeRelocate(0, innerFieldY, cellWidth, innerFieldHeight);
        if (counterLabel != null) {
            // The counter is right-aligned and placed 5 below the inner field.
            double counterX = w - counterWidth + snappedRightInset();
            counterLabel.resizeRelocate(counterX, innerFieldY + innerFieldHeight + 5, cellWidth, counterHeight);
        }
        if (floatLabel != null) {
            // The float label rests inside the field, 5 from the left and a 2.5th of the field
            // height down, e.g. 12 for a field 30 high.
            floatLabel.resizeRelocate(5, innerFieldHeight / 2.5, floatLabel.prefWidth(-1), floatLabel.prefHeight(-1));
        }
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        // The 10 here matches the offset layoutChildren applies when a floating label exists.
        final double paddingFloatText = floatLabel == null ? 0 : 10;
        final double counterHeight = counterLabel == null ? 0 : counterLabel.prefHeight(-1);

        final double height = topInset + paddingFloatText + innerField.prefHeight(width) + counterHeight + bottomInset;
        return height;
    }

    /**
     * The previous inner field is unbound before it is replaced, otherwise it would keep syncing
     * text and prompt with the control alongside the new one. The new field starts with the
     * control's current text.
     */
    final void rebuildChildren() {
        getChildren().clear();
        if(innerField != null) {
            if (innerField.promptTextProperty().isBound()) {
                innerField.promptTextProperty().unbind();
            }
            innerField.textProperty().unbindBidirectional(textField.textProperty());
        }
        innerField = new javafx.scene.control.TextField(textField.getText());
        innerField.promptTextProperty().bind(textField.promptTextProperty());
        innerField.textProperty().bindBidirectional(textField.textProperty());
        innerField.lengthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Overflow applies only with a positive limit: with maxLength 10, a length of 11
                // sets it and 10 clears it, and maxLength 0 never sets it.
                textField.pseudoClassStateChanged(overflowPseudoClass, textField.getMaxLength() > 0 && newValue.intValue() > textField.getMaxLength());
            }
        });
        getChildren().add(innerField);
        if (textField.getMaxLength() > 0) {
            // The old counter is unbound so it stops tracking the old inner field's length.
            if (counterLabel != null) {
                if (counterLabel.textProperty().isBound()) {
                    counterLabel.textProperty().unbind();
                }
            }
            counterLabel = new Label();
            counterLabel.setFocusTraversable(false);
            counterLabel.getStyleClass().setAll("counter");
            // Shows the current length over the limit, e.g. 3/10, updating as either changes.
            counterLabel.textProperty().bind(innerField.lengthProperty().asString().concat("/").concat(textField.maxLengthProperty()));
            getChildren().add(counterLabel);
        } else {
            counterLabel = null;
        }

        if(!textField.getFloatText().isEmpty()) {
            floatLabel = new Label(textField.getFloatText());
            floatLabel.getStyleClass().setAll("float");
            floatLabel.setFocusTraversable(false);
            floatLabel.setMouseTransparent(true);
            floatLabel.fontProperty().bind(innerField.fontProperty());
            // Clearing the control's prompt also clears the inner field's through the binding, so
            // the floating label takes the prompt's place.
            textField.setPromptText("");
            innerField.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    // The label moves only while the field is empty; with text it stays where it
                    // is, floated if it was floated.
                    if (innerField.getText().isEmpty()) {
                        if (newValue) {
                            final Label label = floatLabel;
                            // Over 0.23 seconds the label scales to 0.65, moves up by the field
                            // height / 2.5 + 7, and moves left by the text length × 1.56. For a
                            // field 30 high and a four letter label, that is 19 up and 6.24 left.
                            floatTimeline = new Timeline(
                                    new KeyFrame(Duration.ZERO,
                                            new KeyValue(label.translateYProperty(), 0),
                                            new KeyValue(label.translateXProperty(), 0),
                                            new KeyValue(label.scaleXProperty(), 1),
                                            new KeyValue(label.scaleYProperty(), 1)
                                    ),
                                    new KeyFrame(floatDuration,
                                            new KeyValue(label.translateYProperty(), -(innerField.prefHeight(-1)/2.5 + 7)),
                                            new KeyValue(label.translateXProperty(), -(label.getText().length() * .65 * 2.4)),
                                            new KeyValue(label.scaleXProperty(), .65),
                                            new KeyValue(label.scaleYProperty(), .65)
                                    )
                            );
                            floatTimeline.play();
                        } else {
                            // Losing focus while empty stops any running animation and puts the
                            // label straight back at its resting position.
                            if (floatTimeline != null) {
                                floatTimeline.stop();
                                floatTimeline = null;
                            }
                            final Label label = floatLabel;
                            label.setScaleX(1);
                            label.setScaleY(1);
                            label.setTranslateX(0);
                            label.setTranslateY(0);
                        }
                    }
                }
            });
            getChildren().add(floatLabel);
        } else {
            floatLabel = null;
        }
    }
}
