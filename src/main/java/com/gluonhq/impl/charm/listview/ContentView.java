/*
 * Shows one arbitrary node as the center of a bordered container, wrapped in a scroll pane that
 * callers take from getScrollPane and place in their scene. The content property drives the
 * container's center, and fadeIn animates the scroll pane's opacity.
 */
package com.gluonhq.impl.charm.listview;

import javafx.animation.Transition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

public class ContentView {

    private final ScrollPane scrollPane;
    private final BorderPane container;

    public ContentView() {
        container = new BorderPane();
        container.getStyleClass().setAll("container");

        scrollPane = new ScrollPane(container);
        scrollPane.getStyleClass().setAll("root-node");

        // keep the container at least as wide as the scroll pane, less 2 pixels
        container.minWidthProperty().bind(scrollPane.widthProperty().subtract(2));

    }

    /**
     * invalidated runs only when the value actually changes, and it swaps the container's center
     * at once. Setting null clears the center.
     */
    private final ObjectProperty<Node> content = new SimpleObjectProperty<Node>() {
        @Override protected final void invalidated() {
            container.setCenter(get());
        }
    };

    public final void setContent(Node value) {
        content.set(value);
    }

    public final Node getContent() {
        return content.get();
    }

    public final ObjectProperty<Node> contentProperty() {
        return content;
    }

    /**
     * Only the container's preferred width changes; the bound minimum still keeps it at least the
     * pane width less 2.
     */
    public void setPrefWidth(double width) {
        container.setPrefWidth(width);
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * Each call builds a new one-shot 250 ms transition that starts from the beginning. Opacity
     * follows frac from 0 to 1, so the pane starts fully transparent and ends fully opaque.
     */
    public void fadeIn() {
        Transition transition = new Transition() {
            { setCycleDuration(Duration.millis(250)); setCycleCount(1); }

            @Override
            protected final void interpolate(double frac) {
                scrollPane.setOpacity(frac);
                scrollPane.requestLayout();
            }
        };
        transition.playFromStart();
    }

}
