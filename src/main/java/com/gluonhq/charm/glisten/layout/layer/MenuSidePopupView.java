/*
 * Shows a Menu's content as a side popup, on the bottom side unless another is given. Any menu
 * action hides it. hide() closes the menu, asks the application to hide the layer with this node's
 * id, then runs the base hide.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.impl.charm.listview.MenuContent;

import javafx.geometry.Side;
import javafx.scene.control.Menu;

public class MenuSidePopupView extends SidePopupView {

    private Menu menu;

    public MenuSidePopupView(Menu menu) {
        this(menu, Side.BOTTOM);
    }

    public MenuSidePopupView(Menu menu, Side side) {
        super(new MenuContent(menu).getScrollPane(), side, true);
        this.menu = menu;
        this.menu.setOnAction(event -> hide());
    }

    @Override
    public void hide() {
        menu.hide();
        MobileApplication.getInstance().hideLayer(getId());
        super.hide();
    }
}
