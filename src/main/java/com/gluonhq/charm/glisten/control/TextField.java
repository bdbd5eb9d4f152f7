package com.gluonhq.charm.glisten.control;

import com.gluonhq.impl.charm.listview.TextFieldSkin;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * A text field with a float text that moves up when the field takes focus, and a counter of
 * the characters typed against a maximum length.
 */
public class TextField extends Control {

    /**
     * Text and prompt start as "" rather than null.
     */
    private final StringProperty text = new SimpleStringProperty(this, "text", "");
    private final StringProperty promptText = new SimpleStringProperty(this, "promptText", "");
    private final StringProperty floatText = new SimpleStringProperty(this, "floatText", "") {
        @Override
        public void set(String value) {
            // Setting null stores "", so "" alone means there is no float text.
            super.set(value == null ? "" : value);
        }
    };
    /**
     * This starts at 0, so a new field shows no counter until a length is set.
     */
    private final IntegerProperty maxLength = new SimpleIntegerProperty(this, "maxLength", 0);

    public TextField() {
        // The field has its own style class, since it extends Control rather than the platform
        // text field.
        getStyleClass().add("charm-text-field");
    }

    public final StringProperty textProperty() {
        return text;
    }

    public final String getText() {
        return text.get();
    }

    public final StringProperty promptTextProperty() {
        return promptText;
    }

    public final void setPromptText(String value) {
        promptText.set(value);
    }

    /**
     * The text shown in the empty field, which moves up when the field takes focus; "" for none.
     *
     * @return the float text property
     */
    public final StringProperty floatTextProperty() {
        return floatText;
    }

    public final String getFloatText() {
        return floatText.get();
    }

    /**
     * The number of characters past which the field overflows; 0 for no counter.
     *
     * @return the maximum length property
     */
    public final IntegerProperty maxLengthProperty() {
        return maxLength;
    }

    public final int getMaxLength() {
        return maxLength.get();
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // TextFieldSkin draws the field. As this is a plain Control, none of the platform text
        // field's behaviour is inherited.
        return new TextFieldSkin(this);
    }
}
