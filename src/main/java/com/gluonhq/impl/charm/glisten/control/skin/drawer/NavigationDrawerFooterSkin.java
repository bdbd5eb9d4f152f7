package com.gluonhq.impl.charm.glisten.control.skin.drawer;

import com.gluonhq.charm.glisten.control.NavigationDrawer;

import javafx.scene.control.SkinBase;

/**
 * Shows the graphic and title of a navigation drawer's footer.
 */
public class NavigationDrawerFooterSkin extends SkinBase<NavigationDrawer.Footer> {

    public NavigationDrawerFooterSkin(NavigationDrawer.Footer footer) {
        super(footer);
        // The label is built by the item skin, so footer and items share the "title" style class
        // and its bindings.
        getChildren().add(NavigationDrawerItemSkin.titleLabel(footer.titleProperty(), footer.graphicProperty()));
    }
}
