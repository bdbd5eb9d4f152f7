/*
 * Toggle button skin that keeps the standard ToggleButtonSkin look and behaviour, then passes
 * itself to SkinDecorator.decorate.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.impl.charm.ui.control.skin.support.SkinDecorator;
import javafx.scene.control.skin.ToggleButtonSkin;

import javafx.scene.control.ToggleButton;

public class CharmToggleButtonSkin extends ToggleButtonSkin {

    public CharmToggleButtonSkin(ToggleButton button) {
        super(button);

        // Runs only after the base skin constructor has finished building its children.
        SkinDecorator.decorate(this);
    }
}
