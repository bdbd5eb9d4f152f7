/*
 * A glass-pane layer that shows a Menu's content in a scroll pane placed next to an owner node.
 * The constructor wraps the menu in a MenuContent, adds that content's scroll pane as the layer's
 * child, adds the layer to the application's glass pane when an application instance exists, and
 * hides the layer whenever the menu stops showing. show() opens the menu and marks a pending
 * reveal. The next layoutChildren() while showing sizes and places the scroll pane, then starts
 * the fade-in once.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;
import com.gluonhq.impl.charm.listview.MenuContent;
import com.gluonhq.impl.charm.glisten.control.skin.util.popup.HeaderList;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.ScrollPane;

public class MenuPopupView extends Layer {

    private final Node ownerNode;
    private final Menu menu;
    final MenuContent menuContent;
    private final ScrollPane scrollPane;

    public MenuPopupView(Node owner, Menu menu) {

        this.ownerNode = owner;
        this.menu = menu;
        // Hide this layer when the menu closes
        menu.showingProperty().addListener(observable -> {
            // This runs whenever showing turns false, so closing the menu from anywhere also hides
            // this layer.
            if (!menu.isShowing()) {
                hide();
            }
        });
        this.menuContent = new MenuContent(menu);
        this.scrollPane = menuContent.getScrollPane();

        getChildren().add(scrollPane);

        MobileApplication app = MobileApplication.getInstance();
        if (app != null) {
            app.getGlassPane().getLayers().add(this);
        }

        // Width set on the layer is passed on to the menu content, so callers size the popup
        // through the layer.
        this.prefWidthProperty().addListener((observable, oldValue, newValue) ->
                menuContent.setPrefWidth(newValue.doubleValue()));
    }

    @Override
    public void show() {
        // Set before menu.show() and super.show(), so the first layout pass after showing sees the
        // flag.
        pendingReveal = true;
        scrollPane.setVisible(true);
        menu.show();
        super.show();
    }

    @Override
    public void hide() {
        // layoutChildren returns early while hidden, so the flag stays true until the next shown
        // layout fades in again.
        pendingReveal = true;
        super.hide();
    }

    @Override
    public void layoutChildren() {
        if (!isShowing()) {
            return;
        }
        // A width of -1 means the width is not bound by a height. The height is then computed for
        // that width.
        final double prefWidth = scrollPane.prefWidth(-1);
        final double prefHeight = scrollPane.prefHeight(prefWidth);
        scrollPane.resize(prefWidth, prefHeight);
        // Auto-fix is always on and the vertical offset is always 0 here.
        Point2D location = HeaderList.computeLocation(ownerNode, scrollPane, true, 0);
        scrollPane.relocate(location.getX(), location.getY());

        if (pendingReveal) {
            pendingReveal = false;
            scrollPane.setOpacity(0.0);
            menuContent.fadeIn();
        }
    }
    private boolean pendingReveal = false;

}
