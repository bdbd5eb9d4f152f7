package com.gluonhq.impl.charm.glisten.control.skin.util.popup;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;

/**
 * Places popups relative to the node they belong to.
 */
public class HeaderList {

    private HeaderList() {
    }

    /**
     * Returns where a popup goes, in its parent's coordinates: under its owner, moved down by
     * the vertical offset and, with auto-fix, kept inside the scene.
     *
     * @param owner the node the popup belongs to
     * @param popup the popup, already sized
     * @param autoFix whether the popup is kept inside the scene
     * @param verticalOffset how far below the owner the popup goes
     * @return the location of the popup
     */
    public static Point2D computeLocation(Node owner, Node popup, boolean autoFix, double verticalOffset) {
        // Converting to scene coordinates takes the transforms of the owner and its ancestors into
        // account.
        final Bounds ownerBounds = owner.localToScene(owner.getLayoutBounds());
        double x = ownerBounds.getMinX();
        double y = ownerBounds.getMaxY() + verticalOffset;
        final Scene scene = owner.getScene();
        // With no scene there is nothing to fix against, so the point under the owner is used as
        // is.
        if (autoFix && scene != null) {
            final Bounds popupBounds = popup.getLayoutBounds();
            // The popup's right edge is kept inside the scene. With a scene 400 wide, a popup 150
            // wide and an owner at x 300, x becomes 250. A popup wider than the scene is pinned at
            // 0.
            x = Math.max(0, Math.min(x, scene.getWidth() - popupBounds.getWidth()));
            y = Math.max(0, Math.min(y, scene.getHeight() - popupBounds.getHeight()));
        }
        final Point2D location = new Point2D(x, y);
        // A popup with no parent gets the scene point unchanged.
        return popup.getParent() == null ? location : popup.getParent().sceneToLocal(location);
    }
}
