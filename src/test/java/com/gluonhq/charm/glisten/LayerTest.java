/*
 * Checks popups, dropdown menus and side menus that the application returned by showInView shows
 * in its glass pane: where they are placed relative to their owner or the edges of the scene, how
 * they are hidden, and how a menu choice reaches its MenuItem handler and the control's selection.
 * Shown menu items are found by searching the visible glass-pane layers, so the tests wait for a
 * layer to appear or to go away before they assert on it.
 */
package com.gluonhq.charm.glisten;

import com.gluonhq.FxTestSupport;
import com.gluonhq.charm.glisten.application.MobileApplication;
import com.gluonhq.charm.glisten.control.DropdownButton;
import com.gluonhq.charm.glisten.layout.layer.MenuSidePopupView;
import com.gluonhq.charm.glisten.layout.layer.PopupView;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gluonhq.FxTestSupport.click;
import static com.gluonhq.FxTestSupport.onFx;
import static com.gluonhq.FxTestSupport.showInView;
import static com.gluonhq.FxTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 9, 10 and 11: popups and side menus in the application's glass pane.
 */
public class LayerTest {

    @BeforeAll
    static void startToolkit() {
        FxTestSupport.startToolkit();
    }

    private static Bounds sceneBounds(Node node) throws Exception {
        return onFx(() -> node.localToScene(node.getLayoutBounds()));
    }

    /** The shown menu item with that text, or null; called on the JavaFX thread. */
    private static Node shownMenuItem(MobileApplication app, String text) {
        // Searches only visible layers, so a hidden layer left in the list does not match. Each
        // .menu-item node is cast to Label, so a match that is not a Label throws
        // ClassCastException. The result is the first match, or null, which the waits use to mean
        // that no such item is shown.
        return app.getGlassPane().getLayers().stream().filter(Node::isVisible)
                .flatMap(layer -> layer.lookupAll(".menu-item").stream())
                .filter(node -> ((Label) node).getText().equals(text)).findFirst().orElse(null);
    }

    private static Node menuItem(MobileApplication app, String text) throws Exception {
        // Runs the search through onFx for callers that are not on the JavaFX thread.
        return onFx(() -> shownMenuItem(app, text));
    }

    @Test
    void popupShowsUnderItsOwnerAndStaysInTheScene() throws Exception {
        Button top = new Button("top");
        Button bottom = new Button("bottom");
        Pane pane = new Pane(top, bottom);
        top.relocate(20, 30);
        // The bottom button sits at y 500, so a popup placed under it would run past the bottom of
        // the scene unless it is moved.
        bottom.relocate(20, 500);
        MobileApplication app = showInView(pane);
        Label content = new Label("popup content");

        PopupView popup = onFx(() -> new PopupView(top, content));
        onFx(() -> {
            popup.setVerticalOffset(10);
            // The vertical offset of 10 puts the top of the popup 10 pixels below its owner; for
            // example, an owner ending at y 55 gives a top near 65, within 5 pixels.
            popup.show();
        });
        // The content gets its size and scene only after the popup is added to the glass pane and
        // laid out.
        waitUntil("popup laid out", () -> content.getLayoutBounds().getHeight() > 0 && content.getScene() != null);
        Bounds owner = sceneBounds(top);
        waitUntil("popup under its owner", () -> {
            Bounds shown = content.localToScene(content.getLayoutBounds());
            return shown.getMinX() >= owner.getMinX() && Math.abs(shown.getMinY() - owner.getMaxY() - 10) < 5;
        });
        onFx(popup::hide);
        assertFalse(popup.isShowing());
        // hide clears both isShowing and isVisible.
        assertFalse(popup.isVisible());
        onFx(() -> {
            popup.setId("popup");
            popup.show();
            // hideLayer finds the popup by the id set above. Showing it and hiding it inside one
            // FX call checks that the hide holds even with no pulse in between.
            app.hideLayer("popup");
        });
        assertFalse(popup.isShowing(), "hidden by the application");
        onFx(popup::show);
        // A popup hidden by the application must still show again.
        assertTrue(onFx(popup::isVisible), "shown again after hideLayer");

        Label tall = new Label("tall\n\n\n\n\n\n\n\n\n\n\n\n\nend");
        PopupView fixed = onFx(() -> new PopupView(bottom, tall));
        onFx(fixed::show);
        double sceneHeight = onFx(() -> app.getGlassPane().getScene().getHeight());
        waitUntil("auto-fixed popup inside the scene", () -> tall.getLayoutBounds().getHeight() > 0
                && tall.localToScene(tall.getLayoutBounds()).getMaxY() <= sceneHeight);
    }

    @Test
    void dropdownChoiceFiresSelectsAndHides() throws Exception {
        MenuItem newest = new MenuItem("Newest");
        MenuItem rating = new MenuItem("Rating");
        List<String> fired = new ArrayList<>();
        rating.setOnAction(e -> fired.add("Rating"));
        DropdownButton dropdown = new DropdownButton();
        dropdown.getItems().addAll(newest, new MenuItem("Oldest"), rating);
        dropdown.setSelectedItem(newest);
        MobileApplication app = showInView(dropdown);
        HBox container = (HBox) onFx(() -> dropdown.lookup(".container"));
        // The first child of the container is the label showing the selected item's text, Newest
        // at first.
        assertEquals("Newest", onFx(() -> ((Label) container.getChildren().get(0)).getText()));

        click(container);
        waitUntil("menu shown", () -> shownMenuItem(app, "Rating") != null);
        Node item = menuItem(app, "Rating");
        // The item's .text node must hold the whole text, not a shortened one.
        assertEquals("Rating", onFx(() -> ((Text) item.lookup(".text")).getText()), "the item shows whole");
        click(item);

        assertEquals(List.of("Rating"), fired);
        assertSame(rating, dropdown.getSelectedItem());
        assertEquals("Rating", onFx(() -> ((Label) container.getChildren().get(0)).getText()));
        // After a choice the handler fires once, the selection and the label follow the item, and
        // the menu hides.
        waitUntil("menu hidden", () -> shownMenuItem(app, "Rating") == null);
        // Selecting a MenuItem that is not in the items list throws a RuntimeException.
        assertThrows(RuntimeException.class, () -> dropdown.setSelectedItem(new MenuItem("Other")));

        MenuItem attachments = new MenuItem("With attachments");
        onFx(() -> dropdown.getItems().add(attachments));
        click(container);
        waitUntil("added item shown", () -> shownMenuItem(app, "With attachments") != null);
        click(menuItem(app, "With attachments"));
        // An item added after the menu was first built must still appear on the next opening and
        // be selectable, so the dropdown has to follow changes to its items list.
        assertSame(attachments, dropdown.getSelectedItem(), "an item added while shown is selected");
        assertEquals("With attachments", onFx(() -> ((Label) container.getChildren().get(0)).getText()));
    }

    @Test
    void sideMenuShowsAlongItsSideAndHidesOnChoice() throws Exception {
        MobileApplication app = showInView(new Label("home"));
        Menu menu = new Menu();
        MenuItem settings = new MenuItem("Settings");
        List<String> fired = new ArrayList<>();
        settings.setOnAction(e -> fired.add("Settings"));
        menu.getItems().add(settings);

        MenuSidePopupView side = onFx(() -> new MenuSidePopupView(menu));
        onFx(side::show);
        waitUntil("menu shown", () -> shownMenuItem(app, "Settings") != null);
        Node item = menuItem(app, "Settings");
        assertEquals("Settings", onFx(() -> ((Text) item.lookup(".text")).getText()), "the item shows whole");
        double sceneHeight = onFx(() -> app.getGlassPane().getScene().getHeight());
        double sceneWidth = onFx(() -> app.getGlassPane().getScene().getWidth());
        waitUntil("menu along the bottom side", () -> {
            Node menuPane = side.getChildrenUnmodifiable().get(0);
            Bounds menuBounds = menuPane.localToScene(menuPane.getLayoutBounds());
            // The menu pane, the side popup's first child, must end at the bottom of the scene and
            // span its full width, within 1 pixel.
            return Math.abs(menuBounds.getMaxY() - sceneHeight) < 1 && Math.abs(menuBounds.getWidth() - sceneWidth) < 1;
        });

        click(item);
        assertEquals(List.of("Settings"), fired);
        assertFalse(side.isShowing());
        // Choosing an item fires its handler and hides the side popup.
        assertFalse(onFx(side::isVisible));
    }
}
