/*
 * Shows a Menu's items as a vertical list of labeled controls in a scroll pane and keeps that list
 * in step with the menu's item list. Check items become check boxes, radio items become radio
 * buttons, and all others become labels. Each control's text, graphic and disabled state follow
 * its item. Clicking a control fires its item and hides the menu, and fadeIn fades the pane in
 * over 250 ms.
 */
package com.gluonhq.impl.charm.listview;

import java.util.HashMap;

import javafx.animation.Transition;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class MenuContent {

    private final ScrollPane scrollPane;
    final VBox container;

    /**
     * Lets the list listener find the node built for a removed item. If the same item is put
     * twice, only its latest node stays mapped.
     */
    final HashMap<MenuItem,Node> nodeMap = new HashMap();

    public MenuContent(Menu menu) {
        container = new VBox();
        container.setFillWidth(true);
        container.getStyleClass().setAll("container");

        for (MenuItem item : menu.getItems()) {
            Node node = createNode(menu, item);
            nodeMap.put(item, node);
            container.getChildren().add(node);
        }

        ObservableList<MenuItem> items = menu.getItems();
        // Each change can hold several added and removed runs, so next() is looped. Added items
        // are appended after the existing nodes in order.
        ListChangeListener<MenuItem> listChangeListener = change -> {
            while (change.next()) {
                if (change.wasAdded()) {
                    for (MenuItem item : change.getAddedSubList()) {
                        Node node = createNode(menu, item);
                        nodeMap.put(item, node);
                        container.getChildren().add(node);
                    }
                }
                if (change.wasRemoved()) {
                    for (MenuItem removed : change.getRemoved()) {
                        // An item with no mapped node gives null here, and removing null from the
                        // children removes nothing.
                        container.getChildren().remove(nodeMap.get(removed));
                        nodeMap.remove(removed);
                    }
                }
            }
        };
        items.addListener(listChangeListener);

        scrollPane = new ScrollPane(container);
        scrollPane.getStyleClass().setAll("menu");

        // keep the container at least as wide as the scroll pane, less 2 pixels
        container.minWidthProperty().bind(scrollPane.widthProperty().subtract(2));

    }

    public void setPrefWidth(double width) {
        container.setPrefWidth(width);
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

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

    /**
     * CheckMenuItem and RadioMenuItem are tested before falling back to a plain label. Their
     * selected state is bound both ways, so ticking the box changes the item and changing the item
     * updates the box.
     */
    static Node createNode(Menu menu, MenuItem item) {
        if (item instanceof CheckMenuItem) {
            CheckBox box = configureLabeled(menu, item, new CheckBox());
            box.selectedProperty().bindBidirectional(((CheckMenuItem)item).selectedProperty());
            return box;
        } else if (item instanceof RadioMenuItem) {
            RadioButton radioButton = configureLabeled(menu, item, new RadioButton());
            radioButton.selectedProperty().bindBidirectional(((RadioMenuItem)item).selectedProperty());
            return radioButton;
        } else {
            return configureLabeled(menu, item, new Label());
        }
    }

    /**
     * One-way bindings make the control follow the item's disable, text and graphic. It cannot set
     * these itself while bound.
     */
    private static <T extends Labeled> T configureLabeled(Menu menu, MenuItem item, T labeled) {
        labeled.getStyleClass().addAll("menu-item");
        labeled.disableProperty().bind(item.disableProperty());
        labeled.textProperty().bind(item.textProperty());
        labeled.graphicProperty().bind(item.graphicProperty());
        // An unbounded max width lets the fill-width VBox stretch every control across the full
        // row.
        labeled.setMaxWidth(Double.MAX_VALUE);
        // The item is fired before the menu is hidden. Clicking a disabled control does nothing,
        // because disabled nodes receive no mouse events.
        labeled.addEventHandler(MouseEvent.MOUSE_CLICKED, t -> {
            item.fire();
            menu.hide();
        });
        return labeled;
    }

}
