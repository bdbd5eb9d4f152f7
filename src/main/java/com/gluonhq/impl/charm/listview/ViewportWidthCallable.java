/*
 * Gives the floating header's clip width as list width minus scroll bar width and both horizontal
 * paddings, e.g. 400 - 12 - 8 - 8 = 372.
 */
package com.gluonhq.impl.charm.listview;

import java.util.concurrent.Callable;

final class ViewportWidthCallable implements Callable {

    private final CharmListViewSkin skin;

    private ViewportWidthCallable(CharmListViewSkin skin) {
        this.skin = skin;
    }

    @Override
    public final Object call() {
        return skin.listView.getWidth() - skin.scrollBarWidth.get() - skin.listView.getPadding().getLeft() - skin.listView.getPadding().getRight();
    }

    public static Callable create(CharmListViewSkin skin) {
        return new ViewportWidthCallable(skin);
    }
}
