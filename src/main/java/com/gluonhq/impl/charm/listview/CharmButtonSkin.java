/*
 * Button skin that keeps the standard ButtonSkin look and behaviour, then passes itself to
 * SkinDecorator.decorate.
 */
package com.gluonhq.impl.charm.listview;

import com.gluonhq.impl.charm.ui.control.skin.support.SkinDecorator;
import javafx.scene.control.skin.ButtonSkin;

import javafx.scene.control.Button;

public class CharmButtonSkin extends ButtonSkin {
  public CharmButtonSkin(Button button) {
    super(button);

    // Runs only after the base skin constructor has finished building its children.
    SkinDecorator.decorate(this);
  }
}
