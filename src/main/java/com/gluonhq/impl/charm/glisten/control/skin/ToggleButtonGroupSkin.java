package com.gluonhq.impl.charm.glisten.control.skin;

import com.gluonhq.charm.glisten.control.ToggleButtonGroup;

import javafx.beans.binding.Bindings;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;

/**
 * Shows the toggles of a {@link ToggleButtonGroup} in a row, following its list of toggles.
 */
public class ToggleButtonGroupSkin extends SkinBase<ToggleButtonGroup> {

    private final HBox container = new HBox();

    public ToggleButtonGroupSkin(ToggleButtonGroup control) {
        super(control);
        container.getStyleClass().add("container");
        // The row's children follow the toggles list in content and order. Change toggles through
        // the control, because direct changes to the row are not carried back.
        Bindings.bindContent(container.getChildren(), control.getToggles());
        getChildren().add(container);
    }
}
