/*
 * A layer that places its content against one side of the scene. When an application is running,
 * the layer adds itself to that application's glass pane, which sizes it to the scene. As a Layer
 * it stays invisible until shown.
 */
package com.gluonhq.charm.glisten.layout.layer;

import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.layout.Layer;

import javafx.geometry.Side;
import javafx.scene.Node;

/**
 * A layer that shows its content along one side of the scene. A modal one hides when the
 * scene beside its content is clicked.
 */
public class SidePopupView extends Layer {

    private final Node content;
    private final Side side;

    public SidePopupView(Node content, Side side, boolean modal) {
        this.content = content;
        this.side = side;
        getChildren().add(content);
        getStyleClass().add("side-popup-view");
        if (modal) {
            // Picking on bounds lets clicks on the empty area hit the layer itself; clicks on the
            // content target the content, so they leave the popup open.
            setPickOnBounds(true);
            setOnMouseClicked(event -> {
                if (event.getTarget() == this) {
                    hide();
                }
            });
        }
        MobileApplication app = MobileApplication.getInstance();
        if (app != null) {
            app.getGlassPane().getLayers().add(this);
        }
    }

    @Override
    protected void layoutChildren() {
        // LEFT and RIGHT are vertical sides: for RIGHT on a 350 by 600 layer whose content prefers
        // width 280, the content gets 280 by 600 at x 70, y 0.
        final double width = side.isVertical() ? Math.min(content.prefWidth(-1), getWidth()) : getWidth();
        final double height = side.isVertical() ? getHeight() : Math.min(content.prefHeight(width), getHeight());
        final double x = side == Side.RIGHT ? getWidth() - width : 0;
        final double y = side == Side.BOTTOM ? getHeight() - height : 0;
        content.resizeRelocate(x, y, width, height);
    }
}
